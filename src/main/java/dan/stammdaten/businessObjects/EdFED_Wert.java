/*
 * Declares the EDFED_WERT table, alias EDFW, in the area "pflegedok". Its single declared column
 * ties each row to a Bewohner, and no rights object is passed.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Wert einer EdFED-Einschaetzung.
 */
public class EdFED_Wert extends BusinessObject
{
	public static final String EDFED_WERT = "EDFED_WERT";
	public static final String EDFW_PERSCLIENT_ID = "EDFW_PERSCLIENT_ID";

	public EdFED_Wert()
	{
		super();
	}

	public EdFED_Wert(Long pId)
	{
		super(pId);
	}

	protected EdFED_Wert(EdFED_Wert pEdFED_Wert)
	{
		super(pEdFED_Wert);
	}

	@Override
	public Object clone()
	{
		return new EdFED_Wert(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(EDFED_WERT, (StatPflegeRechte) null, "pflegedok", "onlyItem.edFEDWert");
		lTable.setAlias("EDFW");
		lTable.setCorrespondingClass(EdFED_Wert.class);
		// The Bewohner link is 15 wide, as elsewhere.
		lTable.addColumn(new ColumnDescription(EDFW_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
