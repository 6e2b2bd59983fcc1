/*
 * Marks a Bewohner for the Rip module. The RIP_BEWOHNER table is filed under pflegedok, is
 * described without a table right, and holds only the Bewohner reference.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Bewohnerdaten fuer das Modul Rip.
 */
public class RipBewohner extends BusinessObject
{
	public static final String RIP_BEWOHNER = "RIP_BEWOHNER";
	public static final String RIPB_PERSCLIENT_ID = "RIPB_PERSCLIENT_ID";

	public RipBewohner()
	{
		super();
	}

	public RipBewohner(Long pId)
	{
		super(pId);
	}

	protected RipBewohner(RipBewohner pRipBewohner)
	{
		super(pRipBewohner);
	}

	@Override
	public Object clone()
	{
		return new RipBewohner(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(RIP_BEWOHNER, (StatPflegeRechte) null, "pflegedok", "onlyItem.ripBewohner");
		lTable.setAlias("RIPB");
		lTable.setCorrespondingClass(RipBewohner.class);
		// This single column referencing Bewohner is all that a row stores besides what
		// BusinessObject provides.
		lTable.addColumn(new ColumnDescription(RIPB_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
