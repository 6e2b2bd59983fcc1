/*
 * Describes the BUDGETS table, alias BUDG, holding a name and a BudgetKennzeichen type per budget.
 * It exposes typed getters, and toString returns the name when one is set.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;

/**
 * Budget des Mandanten (Entlastungsbetrag, Kurzzeit-, Verhinderungspflege ...), das Bewohnern als Bewohnerbudget zugeordnet wird.
 */
public class Budget extends BusinessObject
{
	public static final String BUDGETS = "BUDGETS";
	public static final String BUDG_BEZEICHNUNG = "BUDG_BEZEICHNUNG";
	public static final String BUDG_TYP = "BUDG_TYP";

	public Budget()
	{
		super();
	}

	public Budget(Long pId)
	{
		super(pId);
	}

	protected Budget(Budget pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Budget(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Uses TAB_BEWOHNER_BUDGETS as its rights constant and budget as the third argument.
		TableDescription lTable = new TableDescription(BUDGETS, StatPflegeRechte.TAB_BEWOHNER_BUDGETS, "budget", "onlyItem.budget");
		ColumnDescription lColumn = null;
		lTable.setAlias("BUDG");
		lTable.setCorrespondingClass(Budget.class);
		lColumn = new ColumnDescription(BUDG_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung");
		lTable.addColumn(lColumn);
		// The type column is two characters wide and declared with BudgetKennzeichen.class, which
		// is why getKennzeichen can cast the stored value.
		lColumn = new ColumnDescription(BUDG_TYP, lTable, false, 2, BudgetKennzeichen.class, "label.budget.kennzeichen");
		lTable.addColumn(lColumn);
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(BUDG_BEZEICHNUNG);
	}

	public BudgetKennzeichen getKennzeichen()
	{
		return (BudgetKennzeichen) getValue(BUDG_TYP);
	}

	@Override
	public Budget readFallsSpalteNull() throws Exception
	{
		// Narrows the inherited return type to Budget, so callers need no cast, and leaves the
		// reading itself to the superclass.
		return (Budget) super.readFallsSpalteNull();
	}

	@Override
	public String toString()
	{
		// getBezeichnung is called twice, and the inherited toString is used when no name is set.
		return getBezeichnung() == null ? super.toString() : getBezeichnung();
	}
}
