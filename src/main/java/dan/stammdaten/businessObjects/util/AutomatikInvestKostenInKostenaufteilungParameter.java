package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.Mandant;

/**
 * Investitionskosten werden automatisch in die Kostenaufteilung uebernommen.
 * Gespeichert als Systemparameter MANDANT_AUTOMATIK_INVESTKOSTEN_KA des Mandanten; ohne Mandant (neuer Mandant) nicht gesetzt.
 */
public class AutomatikInvestKostenInKostenaufteilungParameter extends MandantSystemParameter
{
	public static final String BEZEICHNUNG = "MANDANT_AUTOMATIK_INVESTKOSTEN_KA";

	private final Mandant iMandant;

	public AutomatikInvestKostenInKostenaufteilungParameter(Mandant pMandant) throws Exception
	{
		super(null, pMandant, pMandant == null ? null : BEZEICHNUNG);
		iMandant = pMandant;
	}

	public Mandant getMandant()
	{
		return iMandant;
	}

	public boolean isAutomatisch()
	{
		return isGesetzt(false);
	}
}
