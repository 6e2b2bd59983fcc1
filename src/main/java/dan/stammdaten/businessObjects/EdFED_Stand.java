/*
 * Declares the EDFED_STAND table, alias EDFS, in the area "pflegedok". Its one declared column
 * links each row to a Bewohner, and no rights object is passed.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Stand einer EdFED-Einschaetzung (Essverhalten bei Demenz).
 */
public class EdFED_Stand extends BusinessObject
{
	public static final String EDFED_STAND = "EDFED_STAND";
	public static final String EDFS_PERSCLIENT_ID = "EDFS_PERSCLIENT_ID";

	public EdFED_Stand()
	{
		super();
	}

	public EdFED_Stand(Long pId)
	{
		super(pId);
	}

	protected EdFED_Stand(EdFED_Stand pEdFED_Stand)
	{
		super(pEdFED_Stand);
	}

	@Override
	public Object clone()
	{
		return new EdFED_Stand(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(EDFED_STAND, (StatPflegeRechte) null, "pflegedok", "onlyItem.edFEDStand");
		lTable.setAlias("EDFS");
		lTable.setCorrespondingClass(EdFED_Stand.class);
		// The resident reference is 15 wide, like the other Bewohner columns.
		lTable.addColumn(new ColumnDescription(EDFS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
