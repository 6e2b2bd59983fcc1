package dan.database.batch.abrechnung.kostenaufteilung;

import dan.stammdaten.businessObjects.Budget;
import dan.util.DanDate;
import dan.util.bereiche.BereichHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Die Zeitraeume, in denen die Budgets eines Kennzeichens Ansprueche haben: je Budget des Kennzeichens (Hauptbudget)
 * und je Budget, das es erhoehen kann (Kurzzeit- und Verhinderungspflege erhoehen sich gegenseitig).
 */
public class BudgetZeitraeume
{
	private final HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> iMainBudgetMap;
	private final HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> iErhoehungsBudgetMap;

	public BudgetZeitraeume(HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> pMainBudgetMap, HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> pErhoehungsBudgetMap)
	{
		iMainBudgetMap = pMainBudgetMap;
		iErhoehungsBudgetMap = pErhoehungsBudgetMap;
	}

	public HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> getMainBudgetMap()
	{
		return iMainBudgetMap;
	}

	public HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> getErhoehungsBudgetMap()
	{
		return iErhoehungsBudgetMap;
	}
}
