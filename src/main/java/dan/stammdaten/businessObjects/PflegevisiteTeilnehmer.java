/*
 * Maps the PFLEGEVISITE_TEILNEHMER table to a business object that references only a staff member.
 * Unlike the sibling tables, it has no resident column. Only the metadata and a clone that keeps
 * the runtime class are defined.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Teilnehmer (Mitarbeiter) einer Pflegevisite.
 */
public class PflegevisiteTeilnehmer extends BusinessObject
{
	public static final String PFLEGEVISITE_TEILNEHMER = "PFLEGEVISITE_TEILNEHMER";
	public static final String PVTN_PERSMITA_ID = "PVTN_PERSMITA_ID";

	public PflegevisiteTeilnehmer()
	{
		super();
	}

	public PflegevisiteTeilnehmer(Long pId)
	{
		super(pId);
	}

	protected PflegevisiteTeilnehmer(PflegevisiteTeilnehmer pPflegevisiteTeilnehmer)
	{
		super(pPflegevisiteTeilnehmer);
	}

	@Override
	public Object clone()
	{
		return new PflegevisiteTeilnehmer(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PFLEGEVISITE_TEILNEHMER, (StatPflegeRechte) null, "pflegedok", "onlyItem.pflegevisiteTeilnehmer");
		lTable.setAlias("PVTN");
		lTable.setCorrespondingClass(PflegevisiteTeilnehmer.class);
		// The single column is a width-15 reference to Mitarbeiter. It has no typed getter and is
		// read through getValue.
		lTable.addColumn(new ColumnDescription(PVTN_PERSMITA_ID, lTable, false, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
