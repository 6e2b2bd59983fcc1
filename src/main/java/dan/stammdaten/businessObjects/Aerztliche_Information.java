/*
 * Describes the AERZTLICHE_INFORMATION table under alias AEIN, with one declared column linking
 * each row to a Bewohner. It is placed in the pflegedok group and passes no access right.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Aerztliche Information zum Bewohner.
 */
public class Aerztliche_Information extends BusinessObject
{
	public static final String AERZTLICHE_INFORMATION = "AERZTLICHE_INFORMATION";
	public static final String AEIN_PERSCLIENT_ID = "AEIN_PERSCLIENT_ID";

	public Aerztliche_Information()
	{
		super();
	}

	public Aerztliche_Information(Long pId)
	{
		super(pId);
	}

	protected Aerztliche_Information(Aerztliche_Information pAerztliche_Information)
	{
		super(pAerztliche_Information);
	}

	@Override
	public Object clone()
	{
		// clone returns an Aerztliche_Information built by the copy constructor, keeping the
		// runtime type.
		return new Aerztliche_Information(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(AERZTLICHE_INFORMATION, (StatPflegeRechte) null, "pflegedok", "onlyItem.aerztlicheInformation");
		lTable.setAlias("AEIN");
		lTable.setCorrespondingClass(Aerztliche_Information.class);
		lTable.addColumn(new ColumnDescription(AEIN_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
