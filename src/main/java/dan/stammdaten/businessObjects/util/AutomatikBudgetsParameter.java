package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.Mandant;

/**
 * Budgets (z.B. Entlastungsbetrag) werden fuer die Bewohner automatisch angelegt.
 * Gespeichert als Systemparameter MANDANT_AUTOMATIK_BUDGETS des Mandanten; ohne Mandant (neuer Mandant) nicht gesetzt.
 */
public class AutomatikBudgetsParameter extends MandantSystemParameter
{
	public static final String BEZEICHNUNG = "MANDANT_AUTOMATIK_BUDGETS";

	private final Mandant iMandant;

	public AutomatikBudgetsParameter(Mandant pMandant) throws Exception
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
