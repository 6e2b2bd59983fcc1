/*
 * Describes the ANAMNESE_ATL table under alias ANAT, with one declared column, ANAT_PERSCLIENT_ID,
 * referencing Bewohner. It sits in the pflegedok group and passes a null access right.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Anamnese nach ATL.
 */
public class Anamnese_ATL extends BusinessObject
{
	public static final String ANAMNESE_ATL = "ANAMNESE_ATL";
	public static final String ANAT_PERSCLIENT_ID = "ANAT_PERSCLIENT_ID";

	public Anamnese_ATL()
	{
		super();
	}

	public Anamnese_ATL(Long pId)
	{
		super(pId);
	}

	protected Anamnese_ATL(Anamnese_ATL pAnamnese_ATL)
	{
		super(pAnamnese_ATL);
	}

	@Override
	public Object clone()
	{
		// clone builds the copy through the protected copy constructor, preserving the
		// Anamnese_ATL type.
		return new Anamnese_ATL(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ANAMNESE_ATL, (StatPflegeRechte) null, "pflegedok", "onlyItem.anamneseATL");
		lTable.setAlias("ANAT");
		lTable.setCorrespondingClass(Anamnese_ATL.class);
		lTable.addColumn(new ColumnDescription(ANAT_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
