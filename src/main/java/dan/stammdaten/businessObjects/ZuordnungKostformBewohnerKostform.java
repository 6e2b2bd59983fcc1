/*
 * Describes the ZUORD_KOSTFORM_CLKF table, alias ZKCK, in group pflegedok, with one declared
 * column that references the Bewohner. The class holds no own state, so clone through the
 * protected constructor copies only what the base class carries.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Zuordnung einer Kostform zur Bewohnerkostform.
 */
public class ZuordnungKostformBewohnerKostform extends BusinessObject
{
	public static final String ZUORD_KOSTFORM_CLKF = "ZUORD_KOSTFORM_CLKF";
	public static final String ZKCK_PERSCLIENT_ID = "ZKCK_PERSCLIENT_ID";

	public ZuordnungKostformBewohnerKostform()
	{
		super();
	}

	public ZuordnungKostformBewohnerKostform(Long pId)
	{
		super(pId);
	}

	protected ZuordnungKostformBewohnerKostform(ZuordnungKostformBewohnerKostform pZuordnungKostformBewohnerKostform)
	{
		super(pZuordnungKostformBewohnerKostform);
	}

	@Override
	public Object clone()
	{
		return new ZuordnungKostformBewohnerKostform(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ZUORD_KOSTFORM_CLKF, (StatPflegeRechte) null, "pflegedok", "onlyItem.zuordnungKostformBewohnerKostform");
		lTable.setAlias("ZKCK");
		lTable.setCorrespondingClass(ZuordnungKostformBewohnerKostform.class);
		// The resident reference follows the same pattern as the other pflegedok tables: length
		// 15, type Bewohner, true instead of a label key.
		lTable.addColumn(new ColumnDescription(ZKCK_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
