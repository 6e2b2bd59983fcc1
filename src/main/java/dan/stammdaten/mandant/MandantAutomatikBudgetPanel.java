package dan.stammdaten.mandant;

import dan.stammdaten.businessObjects.util.AutomatikBudgetsParameter;

/**
 * Schalter: Budgets (z.B. Entlastungsbetrag) werden für die Bewohner des Mandanten automatisch angelegt.
 */
public class MandantAutomatikBudgetPanel extends MandantAutomatikPanel
{
	private static final long serialVersionUID = 1L;

	public MandantAutomatikBudgetPanel()
	{
		super(AutomatikBudgetsParameter.BEZEICHNUNG, "Budgets automatisch anlegen");
	}

	public void setValues(AutomatikBudgetsParameter pParameter) throws Exception
	{
		setWerte(pParameter.getSystemParameter(), pParameter.isAutomatisch());
	}
}
