/*
 * Declares the lookup table FAMILIENSTAENDE with alias FAMI and one 50-wide name column, and uses
 * that name as the display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Familienstand einer Person.
 */
public class Familienstand extends BusinessObject
{
	public static final String FAMILIENSTAENDE = "FAMILIENSTAENDE";
	public static final String FAMI_BEZEICHNUNG = "FAMI_BEZEICHNUNG";

	public Familienstand()
	{
		super();
	}

	public Familienstand(Long pId)
	{
		super(pId);
	}

	protected Familienstand(Familienstand pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Familienstand(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Unlike the resident tables here, this one is filed under the group "stammdaten". The
		// null right is cast to choose the constructor overload.
		TableDescription lTable = new TableDescription(FAMILIENSTAENDE, (StatPflegeRechte) null, "stammdaten", "onlyItem.familienstand");
		lTable.setAlias("FAMI");
		lTable.setCorrespondingClass(Familienstand.class);
		lTable.addColumn(new ColumnDescription(FAMI_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		return lTable;
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(FAMI_BEZEICHNUNG);
		// Calls toString on the stored value rather than casting it, so any non-null value prints;
		// with no value it falls back to BusinessObject.toString.
		return lWert != null ? lWert.toString() : super.toString();
	}
}
