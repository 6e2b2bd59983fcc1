package dan.stammdaten.businessObjects.util;

import dan.exceptionHandling.DanValidationException;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.util.DanDate;

/**
 * Ab wann der Mandant mit der neuen Kostenaufteilung (Premium-Abrechnung, ID 47370) abrechnet.
 * Gespeichert als Datum im Systemparameter ABRECHNUNG_KOSTENAUFTEILUNG_SI47370_GUELTIG_VON;
 * ohne Parameter ist die Kostenaufteilung nicht aktiv.
 */
public class KostenaufteilungID47370_GueltigVon extends MandantSystemParameter
{
	public static final String BEZEICHNUNG = "ABRECHNUNG_KOSTENAUFTEILUNG_SI47370_GUELTIG_VON";

	private final DanDate iGueltigVon;

	/** Einstellung des aktuellen Mandanten */
	public KostenaufteilungID47370_GueltigVon() throws Exception
	{
		this(null);
	}

	public KostenaufteilungID47370_GueltigVon(Mandant pMandant) throws Exception
	{
		super(null, pMandant, BEZEICHNUNG);
		SystemParameter lParameter = getSystemParameter();
		iGueltigVon = lParameter == null ? null : lParameter.getWertDanDate();
	}

	/** Beginn der Kostenaufteilung; null, wenn sie nicht aktiv ist. */
	public DanDate getGueltigVon()
	{
		return iGueltigVon;
	}

	/** Gilt die Kostenaufteilung am Datum? */
	public boolean isActive(DanDate pDatum)
	{
		return iGueltigVon != null && pDatum != null && !pDatum.getStartOfDay().isSmallerThan(iGueltigVon.getStartOfDay());
	}

	/**
	 * Abgerechnet wird monatsweise: beginnt die Kostenaufteilung bis zum Ende der Abrechnung, muss
	 * sie an einem Monatsanfang beginnen.
	 */
	public void checkForAbrechnung(DanDate pAbrechnungBis) throws Exception
	{
		if (iGueltigVon != null && !DanDate.BEGINN_DER_ZEITRECHNUNG.equals(iGueltigVon) && isActive(pAbrechnungBis)
				&& !iGueltigVon.getStartOfDay().equals(iGueltigVon.getMonatsanfang().getStartOfDay()))
		{
			throw new DanValidationException("Die Kostenaufteilung beginnt am " + iGueltigVon.toDateString()
					+ ". Sie kann nur zu einem Monatsanfang beginnen; bitte das Datum in den Leistungsoptionen des Mandanten korrigieren.");
		}
	}
}
