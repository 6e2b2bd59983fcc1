/*
 * Maps the PFLEGEVISITE_MASS table to a business object with a single resident reference. Only the
 * metadata and a clone that keeps the runtime class are defined here.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Massnahme aus einer Pflegevisite.
 */
public class PflegevisiteMass extends BusinessObject
{
	public static final String PFLEGEVISITE_MASS = "PFLEGEVISITE_MASS";
	public static final String PVMA_PERSCLIENT_ID = "PVMA_PERSCLIENT_ID";

	public PflegevisiteMass()
	{
		super();
	}

	public PflegevisiteMass(Long pId)
	{
		super(pId);
	}

	protected PflegevisiteMass(PflegevisiteMass pPflegevisiteMass)
	{
		super(pPflegevisiteMass);
	}

	@Override
	public Object clone()
	{
		return new PflegevisiteMass(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PFLEGEVISITE_MASS, (StatPflegeRechte) null, "pflegedok", "onlyItem.pflegevisiteMass");
		lTable.setAlias("PVMA");
		lTable.setCorrespondingClass(PflegevisiteMass.class);
		// As with the other care documentation tables, the resident is stored as a width-15
		// reference to Bewohner.
		lTable.addColumn(new ColumnDescription(PVMA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
