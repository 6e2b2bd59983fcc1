package dan.database.batch.abrechnung;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.RechnungsPruefZeitraum;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Abrechnungszeitraum eines Bewohners in einem Abrechnungslauf mit seinem gespeicherten Pruefzeitraum; sammelt die Monate,
 * in denen Differenzrechnungen entstanden, und den Zeitraum fehlerhafter Rechnungen.
 */
public class RechnungsPruefung
{
	private final Bewohner iBewohner;
	private final RechnungsPruefZeitraum iRechnungsPruefZeitraum;
	private final DanDate iAbrechnungVon;
	private final DanDate iAbrechnungBis;
	private final TreeSet<DanDate> iMonateMitDifferenzrechnungen = new TreeSet<DanDate>();
	private DanDate iFehlerhaftVon;
	private DanDate iFehlerhaftBis;

	public RechnungsPruefung(Bewohner pBewohner, RechnungsPruefZeitraum pRechnungsPruefZeitraum, DanDate pAbrechnungVon, DanDate pAbrechnungBis)
	{
		iBewohner = pBewohner;
		iRechnungsPruefZeitraum = pRechnungsPruefZeitraum;
		iAbrechnungVon = pAbrechnungVon;
		iAbrechnungBis = pAbrechnungBis;
	}

	public Bewohner getBewohner()
	{
		return iBewohner;
	}

	/** Der gespeicherte Pruefzeitraum des Bewohners; null, wenn es keinen gibt. */
	public RechnungsPruefZeitraum getRechnungsPruefZeitraum()
	{
		return iRechnungsPruefZeitraum;
	}

	public DanDate getAbrechnungVon()
	{
		return iAbrechnungVon;
	}

	public DanDate getAbrechnungBis()
	{
		return iAbrechnungBis;
	}

	/** Beginn des abgerechneten Zeitraums (fuer die Abrechnungssperre) */
	public DanDate getVon()
	{
		return iAbrechnungVon;
	}

	/** Ende des abgerechneten Zeitraums (fuer die Abrechnungssperre) */
	public DanDate getBis()
	{
		return iAbrechnungBis;
	}

	public void addMonatMitDifferenzrechnung(DanDate pMonat)
	{
		iMonateMitDifferenzrechnungen.add(pMonat.getMonatsanfang());
	}

	/** @return die Monatsanfaenge der Monate mit Differenzrechnungen, aufsteigend */
	public ArrayList<DanDate> getMonateMitDifferenzrechnungen()
	{
		return new ArrayList<DanDate>(iMonateMitDifferenzrechnungen);
	}

	/** Merkt den Zeitraum einer fehlerhaften Rechnung vor; mehrere Zeitraeume werden zusammengefasst. */
	public void setFehlerhaft(DanDate pVon, DanDate pBis)
	{
		if (iFehlerhaftVon == null || pVon.isSmallerThan(iFehlerhaftVon))
		{
			iFehlerhaftVon = pVon;
		}
		if (iFehlerhaftBis == null || pBis.isGreaterThan(iFehlerhaftBis))
		{
			iFehlerhaftBis = pBis;
		}
	}

	/** Beginn der fehlerhaften Rechnungen; null, wenn keine fehlerhaft war. */
	public DanDate getFehlerhaftVon()
	{
		return iFehlerhaftVon;
	}

	public DanDate getFehlerhaftBis()
	{
		return iFehlerhaftBis;
	}
}
