/*
 * Declares the DISPENSER table, alias DISP, in the area "pflegedok". Its only declared column ties
 * each row to a Bewohner, and no rights object is passed.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Medikamentendispenser des Bewohners.
 */
public class Dispenser extends BusinessObject
{
	public static final String DISPENSER = "DISPENSER";
	public static final String DISP_PERSCLIENT_ID = "DISP_PERSCLIENT_ID";

	public Dispenser()
	{
		super();
	}

	public Dispenser(Long pId)
	{
		super(pId);
	}

	protected Dispenser(Dispenser pDispenser)
	{
		super(pDispenser);
	}

	@Override
	public Object clone()
	{
		return new Dispenser(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(DISPENSER, (StatPflegeRechte) null, "pflegedok", "onlyItem.dispenser");
		lTable.setAlias("DISP");
		lTable.setCorrespondingClass(Dispenser.class);
		// The resident link is 15 wide, the same as the other Bewohner references here.
		lTable.addColumn(new ColumnDescription(DISP_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
