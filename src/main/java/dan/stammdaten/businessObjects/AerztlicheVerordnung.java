/*
 * Describes the AERZTLICHE_VERORDNUNG table under alias AEVO. Its columns are the resident
 * reference and two references to Arzt, one for the prescribing doctor and one for the
 * discontinuing doctor. It also records that Injektionsplan rows hang on each order through
 * INPL_AEVO_ID.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Aerztliche Verordnung fuer einen Bewohner mit verordnendem und absetzendem Arzt.
 * Der Injektionsplan haengt an der Verordnung.
 */
public class AerztlicheVerordnung extends BusinessObject
{
	public static final String AERZTLICHE_VERORDNUNG = "AERZTLICHE_VERORDNUNG";
	public static final String AEVO_PERSCLIENT_ID = "AEVO_PERSCLIENT_ID";
	public static final String AEVO_VER_ARZT_ID = "AEVO_VER_ARZT_ID";
	public static final String AEVO_ABS_ARZT_ID = "AEVO_ABS_ARZT_ID";

	public AerztlicheVerordnung()
	{
		super();
	}

	public AerztlicheVerordnung(Long pId)
	{
		super(pId);
	}

	protected AerztlicheVerordnung(AerztlicheVerordnung pAerztlicheVerordnung)
	{
		super(pAerztlicheVerordnung);
	}

	@Override
	public Object clone()
	{
		// clone returns a new AerztlicheVerordnung built by the copy constructor, so the runtime
		// type is kept.
		return new AerztlicheVerordnung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(AERZTLICHE_VERORDNUNG, StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN, "pflegedok", "onlyItem.aerztlicheVerordnung");
		lTable.setAlias("AEVO");
		lTable.setCorrespondingClass(AerztlicheVerordnung.class);
		// Injektionsplan points back to this table through its INPL_AEVO_ID column. That link is
		// registered here so the table metadata knows about the dependent rows.
		lTable.addDependedTable(Injektionsplan.class, Injektionsplan.INPL_AEVO_ID);
		lTable.addColumn(new ColumnDescription(AEVO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(AEVO_VER_ARZT_ID, lTable, true, 15, Arzt.class, true));
		lTable.addColumn(new ColumnDescription(AEVO_ABS_ARZT_ID, lTable, true, 15, Arzt.class, true));
		return lTable;
	}
}
