/*
 * Maps the WOHNBEREICHE table: an area with a name, a head who references a Person, and an
 * optional Pflegeart. getTagespflege returns that Pflegeart, which is set for day-care areas. The
 * description registers Wohngruppe as a dependent table. toString shows the name, or the inherited
 * text when the name is empty.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Wohnbereich einer Einrichtung mit Leitung; ein Tagespflege-Bereich nennt seine Tagespflege-Pflegeart.
 */
public class Wohnbereich extends BusinessObject
{
	/**
	 * Table and column names; WOBE_PFLA_ID holds the Pflegeart that getTagespflege returns.
	 */
	public static final String WOHNBEREICHE = "WOHNBEREICHE";
	public static final String WOBE_BEZEICHNUNG = "WOBE_BEZEICHNUNG";
	public static final String WOBE_LEITUNG_ID = "WOBE_LEITUNG_ID";
	public static final String WOBE_PFLA_ID = "WOBE_PFLA_ID";

	public Wohnbereich()
	{
		super();
	}

	public Wohnbereich(Long pId)
	{
		super(pId);
	}

	protected Wohnbereich(Wohnbereich pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Wohnbereich(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(WOHNBEREICHE, (StatPflegeRechte) null, "stammdaten", "onlyItem.wohnbereich");
		lTable.setAlias("WOBE");
		lTable.setCorrespondingClass(Wohnbereich.class);
		// Wohngruppe is registered as dependent through its WOGR_WOBE_ID column, which links each
		// group to its area.
		lTable.addDependedTable(Wohngruppe.class, "WOGR_WOBE_ID");
		lTable.addColumn(new ColumnDescription(WOBE_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		// The head references Person and is optional; the shown code does not read it.
		lTable.addColumn(new ColumnDescription(WOBE_LEITUNG_ID, lTable, true, 15, Person.class, "label.wohnbereich.leitung"));
		lTable.addColumn(new ColumnDescription(WOBE_PFLA_ID, lTable, true, 15, Pflegeart.class, "label.wohnbereich.tagespflege"));
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(WOBE_BEZEICHNUNG);
	}

	public Pflegeart getTagespflege()
	{
		// Returns null when no Pflegeart is set, meaning the area is not marked as day care.
		return (Pflegeart) getValue(WOBE_PFLA_ID);
	}

	@Override
	public String toString()
	{
		// Reads the raw value, so an empty name falls back to the inherited text.
		Object lWert = getValue(WOBE_BEZEICHNUNG);
		return lWert != null ? lWert.toString() : super.toString();
	}
}
