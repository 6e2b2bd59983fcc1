/*
 * Describes the WUNDE table, alias WUND, in group pflegedok, with one column referencing the
 * Bewohner. clone copies through the protected constructor.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Wunde des Bewohners.
 */
public class Wunde extends BusinessObject
{
	public static final String WUNDE = "WUNDE";
	public static final String WUND_PERSCLIENT_ID = "WUND_PERSCLIENT_ID";

	public Wunde()
	{
		super();
	}

	public Wunde(Long pId)
	{
		super(pId);
	}

	protected Wunde(Wunde pWunde)
	{
		super(pWunde);
	}

	@Override
	public Object clone()
	{
		return new Wunde(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(WUNDE, (StatPflegeRechte) null, "pflegedok", "onlyItem.wunde");
		lTable.setAlias("WUND");
		lTable.setCorrespondingClass(Wunde.class);
		// Length 15 matches the other Bewohner reference columns in these tables.
		lTable.addColumn(new ColumnDescription(WUND_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
