/*
 * Maps the WOHNGRUPPEN table to a business object. getTableDescription builds its metadata with
 * alias WOGR, a label column and a column that references Wohnbereich, and registers Wohneinheit
 * as a table that depends on it through WOEI_WOGR_ID. Instances read their values through the
 * inherited getValue and getGeladen, and toString shows the label once one is set.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Wohngruppe innerhalb eines Wohnbereichs.
 */
public class Wohngruppe extends BusinessObject
{
	public static final String WOHNGRUPPEN = "WOHNGRUPPEN";
	public static final String WOGR_ID = "WOGR_ID";
	public static final String WOGR_BEZEICHNUNG = "WOGR_BEZEICHNUNG";
	public static final String WOGR_WOBE_ID = "WOGR_WOBE_ID";

	public Wohngruppe()
	{
		super();
	}

	public Wohngruppe(Long pId)
	{
		super(pId);
	}

	/**
	 * Copy constructor behind clone, so a copy keeps the runtime type Wohngruppe and not the base
	 * type.
	 */
	protected Wohngruppe(Wohngruppe pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Wohngruppe(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(WOHNGRUPPEN, (StatPflegeRechte) null, "stammdaten", "onlyItem.wohngruppe");
		lTable.setAlias("WOGR");
		lTable.setCorrespondingClass(Wohngruppe.class);
		// Wohneinheit rows point to a row of this table through their WOEI_WOGR_ID column.
		lTable.addDependedTable(Wohneinheit.class, "WOEI_WOGR_ID");
		lTable.addColumn(new ColumnDescription(WOGR_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		lTable.addColumn(new ColumnDescription(WOGR_WOBE_ID, lTable, true, 15, Wohnbereich.class, "label.wohnbereich"));
		return lTable;
	}
	public Wohnbereich getWohnbereich()
	{
		// Returns the referenced object loaded by the inherited getGeladen; the cast holds because
		// the column is described with type Wohnbereich above.
		return (Wohnbereich) getGeladen(WOGR_WOBE_ID);
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(WOGR_BEZEICHNUNG);
		// Falls back to the base toString while WOGR_BEZEICHNUNG is null, for example on a new
		// object that has no label yet.
		return lWert != null ? lWert.toString() : super.toString();
	}
}
