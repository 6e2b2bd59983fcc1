/*
 * Describes the WUND_VERHAELTNIS table, alias WDVH, in group pflegedok. Its one declared column
 * references the Bewohner, and clone copies through the protected constructor to keep the type.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Wundverhaeltnisse.
 */
public class WundVerhaeltnis extends BusinessObject
{
	public static final String WUND_VERHAELTNIS = "WUND_VERHAELTNIS";
	public static final String WDVH_PERSCLIENT_ID = "WDVH_PERSCLIENT_ID";

	public WundVerhaeltnis()
	{
		super();
	}

	public WundVerhaeltnis(Long pId)
	{
		super(pId);
	}

	protected WundVerhaeltnis(WundVerhaeltnis pWundVerhaeltnis)
	{
		super(pWundVerhaeltnis);
	}

	@Override
	public Object clone()
	{
		return new WundVerhaeltnis(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(WUND_VERHAELTNIS, (StatPflegeRechte) null, "pflegedok", "onlyItem.wundVerhaeltnis");
		lTable.setAlias("WDVH");
		lTable.setCorrespondingClass(WundVerhaeltnis.class);
		// Same resident reference pattern as the other pflegedok tables: length 15, type Bewohner,
		// true in place of a label key.
		lTable.addColumn(new ColumnDescription(WDVH_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
