/*
 * Describes the SCHMERZ table of pain records. Its only declared column is the reference to the
 * resident, and the table carries no access right, since the right argument is null.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Schmerzprotokoll.
 */
public class Schmerz extends BusinessObject
{
	public static final String SCHMERZ = "SCHMERZ";
	public static final String SMRZ_PERSCLIENT_ID = "SMRZ_PERSCLIENT_ID";

	public Schmerz()
	{
		super();
	}

	public Schmerz(Long pId)
	{
		super(pId);
	}

	protected Schmerz(Schmerz pSchmerz)
	{
		super(pSchmerz);
	}

	@Override
	public Object clone()
	{
		return new Schmerz(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The cast of null to StatPflegeRechte selects the constructor overload that takes a
		// right, and passes none.
		TableDescription lTable = new TableDescription(SCHMERZ, (StatPflegeRechte) null, "pflegedok", "onlyItem.schmerz");
		lTable.setAlias("SMRZ");
		lTable.setCorrespondingClass(Schmerz.class);
		lTable.addColumn(new ColumnDescription(SMRZ_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
