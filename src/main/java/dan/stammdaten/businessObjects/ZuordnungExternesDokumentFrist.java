/*
 * Describes the ZUORD_EXDO_FRIST table, alias ZEDF, in group pflegedok, with one declared column
 * that references the Bewohner. clone copies through the protected constructor so the copy stays a
 * ZuordnungExternesDokumentFrist.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Zuordnung eines externen Dokuments zu einer Frist.
 */
public class ZuordnungExternesDokumentFrist extends BusinessObject
{
	public static final String ZUORD_EXDO_FRIST = "ZUORD_EXDO_FRIST";
	public static final String ZEDF_PERSCLIENT_ID = "ZEDF_PERSCLIENT_ID";

	public ZuordnungExternesDokumentFrist()
	{
		super();
	}

	public ZuordnungExternesDokumentFrist(Long pId)
	{
		super(pId);
	}

	protected ZuordnungExternesDokumentFrist(ZuordnungExternesDokumentFrist pZuordnungExternesDokumentFrist)
	{
		super(pZuordnungExternesDokumentFrist);
	}

	@Override
	public Object clone()
	{
		return new ZuordnungExternesDokumentFrist(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ZUORD_EXDO_FRIST, (StatPflegeRechte) null, "pflegedok", "onlyItem.zuordnungExternesDokumentFrist");
		lTable.setAlias("ZEDF");
		lTable.setCorrespondingClass(ZuordnungExternesDokumentFrist.class);
		// Length 15 and type Bewohner match the other resident reference columns; true stands
		// where other columns name a label key.
		lTable.addColumn(new ColumnDescription(ZEDF_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
