/*
 * Describes the ZUORD_KLIENTEN_DIAGNOSEN table, alias CLAD, in group pflegedok. Its only declared
 * column references the Bewohner; clone uses the protected copy constructor so the copy keeps this
 * class.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Zuordnung von Diagnosen zum Klienten.
 */
public class ZuordnungKlientenDiagnosen extends BusinessObject
{
	public static final String ZUORD_KLIENTEN_DIAGNOSEN = "ZUORD_KLIENTEN_DIAGNOSEN";
	public static final String CLAD_PERSCLIENT_ID = "CLAD_PERSCLIENT_ID";

	public ZuordnungKlientenDiagnosen()
	{
		super();
	}

	public ZuordnungKlientenDiagnosen(Long pId)
	{
		super(pId);
	}

	protected ZuordnungKlientenDiagnosen(ZuordnungKlientenDiagnosen pZuordnungKlientenDiagnosen)
	{
		super(pZuordnungKlientenDiagnosen);
	}

	@Override
	public Object clone()
	{
		return new ZuordnungKlientenDiagnosen(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ZUORD_KLIENTEN_DIAGNOSEN, (StatPflegeRechte) null, "pflegedok", "onlyItem.zuordnungKlientenDiagnosen");
		lTable.setAlias("CLAD");
		lTable.setCorrespondingClass(ZuordnungKlientenDiagnosen.class);
		// Resident reference of length 15, passed false as third argument and true in place of a
		// label key.
		lTable.addColumn(new ColumnDescription(CLAD_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
