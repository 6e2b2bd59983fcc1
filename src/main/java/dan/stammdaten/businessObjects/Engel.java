/*
 * Declares the ENGEL table, alias ENGE, in the area "pflegedok". Its one declared column links
 * each row to a Bewohner, and no rights object is passed.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Engel-Eintrag des Bewohners.
 */
public class Engel extends BusinessObject
{
	public static final String ENGEL = "ENGEL";
	public static final String ENGE_PERSCLIENT_ID = "ENGE_PERSCLIENT_ID";

	public Engel()
	{
		super();
	}

	public Engel(Long pId)
	{
		super(pId);
	}

	protected Engel(Engel pEngel)
	{
		super(pEngel);
	}

	@Override
	public Object clone()
	{
		return new Engel(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ENGEL, (StatPflegeRechte) null, "pflegedok", "onlyItem.engel");
		lTable.setAlias("ENGE");
		lTable.setCorrespondingClass(Engel.class);
		// The resident link is 15 wide, matching the other Bewohner columns.
		lTable.addColumn(new ColumnDescription(ENGE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
