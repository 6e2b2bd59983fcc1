/*
 * Maps the PFLEGEVISITE_CHECKUP table to a business object whose rows reference a resident and a
 * staff member. The class defines only the table metadata and a clone that keeps the runtime
 * class, so both values are read through the inherited getValue.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Checkup einer Pflegevisite.
 */
public class PflegevisiteCheckup extends BusinessObject
{
	public static final String PFLEGEVISITE_CHECKUP = "PFLEGEVISITE_CHECKUP";
	public static final String PVCH_PERSCLIENT_ID = "PVCH_PERSCLIENT_ID";
	public static final String PVCH_PERSMITA_ID = "PVCH_PERSMITA_ID";

	public PflegevisiteCheckup()
	{
		super();
	}

	public PflegevisiteCheckup(Long pId)
	{
		super(pId);
	}

	protected PflegevisiteCheckup(PflegevisiteCheckup pPflegevisiteCheckup)
	{
		super(pPflegevisiteCheckup);
	}

	@Override
	public Object clone()
	{
		return new PflegevisiteCheckup(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PFLEGEVISITE_CHECKUP, (StatPflegeRechte) null, "pflegedok", "onlyItem.pflegevisiteCheckup");
		lTable.setAlias("PVCH");
		lTable.setCorrespondingClass(PflegevisiteCheckup.class);
		lTable.addColumn(new ColumnDescription(PVCH_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// The staff reference has the same width and flags as the staff column of
		// PflegevisiteBewohner.
		lTable.addColumn(new ColumnDescription(PVCH_PERSMITA_ID, lTable, true, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
