/*
 * Maps the PFLEGEVISITE_BEWOHNER table, whose rows link a resident and a staff member, to a
 * business object. Only metadata and cloning are defined, so both values are read through the
 * inherited getValue.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Pflegevisite beim Bewohner.
 */
public class PflegevisiteBewohner extends BusinessObject
{
	public static final String PFLEGEVISITE_BEWOHNER = "PFLEGEVISITE_BEWOHNER";
	public static final String PVBE_PERSCLIENT_ID = "PVBE_PERSCLIENT_ID";
	public static final String PVBE_PERSMITA_ID = "PVBE_PERSMITA_ID";

	public PflegevisiteBewohner()
	{
		super();
	}

	public PflegevisiteBewohner(Long pId)
	{
		super(pId);
	}

	protected PflegevisiteBewohner(PflegevisiteBewohner pPflegevisiteBewohner)
	{
		super(pPflegevisiteBewohner);
	}

	@Override
	public Object clone()
	{
		return new PflegevisiteBewohner(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PFLEGEVISITE_BEWOHNER, (StatPflegeRechte) null, "pflegedok", "onlyItem.pflegevisiteBewohner");
		lTable.setAlias("PVBE");
		lTable.setCorrespondingClass(PflegevisiteBewohner.class);
		lTable.addColumn(new ColumnDescription(PVBE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// Both links are width-15 references. This one refers to Mitarbeiter, while the column
		// above refers to Bewohner.
		lTable.addColumn(new ColumnDescription(PVBE_PERSMITA_ID, lTable, true, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
