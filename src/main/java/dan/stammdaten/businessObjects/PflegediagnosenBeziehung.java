/*
 * Maps the CLIENT_DIAGNOSEN table to a business object that holds only a link to a resident.
 * getTableDescription supplies the table metadata, and clone goes through the protected copy
 * constructor so the copy keeps this runtime class.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Pflegediagnose des Bewohners.
 */
public class PflegediagnosenBeziehung extends BusinessObject
{
	public static final String CLIENT_DIAGNOSEN = "CLIENT_DIAGNOSEN";
	public static final String CLDI_PERSCLIENT_ID = "CLDI_PERSCLIENT_ID";

	public PflegediagnosenBeziehung()
	{
		super();
	}

	public PflegediagnosenBeziehung(Long pId)
	{
		super(pId);
	}

	protected PflegediagnosenBeziehung(PflegediagnosenBeziehung pPflegediagnosenBeziehung)
	{
		super(pPflegediagnosenBeziehung);
	}

	@Override
	public Object clone()
	{
		return new PflegediagnosenBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_DIAGNOSEN, (StatPflegeRechte) null, "pflegedok", "onlyItem.pflegediagnosenBeziehung");
		// The alias CLDI is the prefix that the column names of this table share, as in
		// CLDI_PERSCLIENT_ID.
		lTable.setAlias("CLDI");
		lTable.setCorrespondingClass(PflegediagnosenBeziehung.class);
		// This is the only column, a width-15 reference to a Bewohner. No typed getter exists for
		// it, so it is read through the inherited getValue.
		lTable.addColumn(new ColumnDescription(CLDI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
