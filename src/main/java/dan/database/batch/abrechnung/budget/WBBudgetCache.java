package dan.database.batch.abrechnung.budget;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Zwischenspeicher der Bewohnerbudgets (mit Budget) und ihrer Budget-Handler fuer eine Abrechnung, damit alle Monate
 * und Rechnungen eines Laufs dieselben Kontoverlaeufe fortschreiben.
 */
public class WBBudgetCache
{
	private final HashMap<Long, ArrayList<BewohnerBudget>> iBewohnerBudgets = new HashMap<Long, ArrayList<BewohnerBudget>>();
	private final HashMap<BewohnerBudget, WBBewohnerBudgetHandler> iHandler = new HashMap<BewohnerBudget, WBBewohnerBudgetHandler>();

	/** Alle Budgets des Bewohners mit ihrem Budget */
	public ArrayList<BewohnerBudget> getBewohnerBudgets(Bewohner pBewohner) throws Exception
	{
		ArrayList<BewohnerBudget> lBudgets = iBewohnerBudgets.get(pBewohner.getId());
		if (lBudgets == null)
		{
			lBudgets = BewohnerBudget.queryBewohnerBudgetsFuerAbrechnungsvergleich(pBewohner);
			iBewohnerBudgets.put(pBewohner.getId(), lBudgets);
		}
		return lBudgets;
	}

	/** Der Handler des Bewohnerbudgets; einmal je Budget, damit neu erzeugte Positionen erhalten bleiben. */
	public WBBewohnerBudgetHandler getBewohnerBudgetHandler(BewohnerBudget pBewohnerBudget, DanDate pBis)
	{
		return iHandler.computeIfAbsent(pBewohnerBudget, pBudget -> new WBBewohnerBudgetHandler(pBudget, pBis));
	}
}
