/*
 * Maps the WOHNREGIONEN table, alias WORE, to a business object with a single label column of
 * length 50. The copy constructor backs clone, and toString shows that label when it is set.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Region, aus der eine Person kommt.
 */
public class Wohnregion extends BusinessObject
{
	public static final String WOHNREGIONEN = "WOHNREGIONEN";
	public static final String WORE_BEZEICHNUNG = "WORE_BEZEICHNUNG";

	public Wohnregion()
	{
		super();
	}

	public Wohnregion(Long pId)
	{
		super(pId);
	}

	protected Wohnregion(Wohnregion pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		// Goes through the protected copy constructor, so the clone stays a Wohnregion.
		return new Wohnregion(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(WOHNREGIONEN, (StatPflegeRechte) null, "stammdaten", "onlyItem.wohnregion");
		lTable.setAlias("WORE");
		lTable.setCorrespondingClass(Wohnregion.class);
		lTable.addColumn(new ColumnDescription(WORE_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		return lTable;
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(WORE_BEZEICHNUNG);
		// A null label falls back to the base toString instead of printing "null".
		return lWert != null ? lWert.toString() : super.toString();
	}
}
