/*
 * Describes the STURZPROTOKOLL_RISIKO table. Each row links a resident to three Arzt references,
 * one each for cognition, elimination and depression. The table belongs to the "pflegedok" group
 * and has no access right.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Sturzrisiko mit den Aerzten fuer Kognition, Ausscheidung und Depression.
 */
public class SturzprotokollRisiko extends BusinessObject
{
	public static final String STURZPROTOKOLL_RISIKO = "STURZPROTOKOLL_RISIKO";
	public static final String STPR_PERSCLIENT_ID = "STPR_PERSCLIENT_ID";
	public static final String STPR_ARZT_KOGNITION_ID = "STPR_ARZT_KOGNITION_ID";
	public static final String STPR_ARZT_AUSSCHEIDUNG_ID = "STPR_ARZT_AUSSCHEIDUNG_ID";
	public static final String STPR_ARZT_DEPRESSION_ID = "STPR_ARZT_DEPRESSION_ID";

	public SturzprotokollRisiko()
	{
		super();
	}

	public SturzprotokollRisiko(Long pId)
	{
		super(pId);
	}

	protected SturzprotokollRisiko(SturzprotokollRisiko pSturzprotokollRisiko)
	{
		super(pSturzprotokollRisiko);
	}

	@Override
	public Object clone()
	{
		return new SturzprotokollRisiko(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(STURZPROTOKOLL_RISIKO, (StatPflegeRechte) null, "pflegedok", "onlyItem.sturzprotokollRisiko");
		lTable.setAlias("STPR");
		lTable.setCorrespondingClass(SturzprotokollRisiko.class);
		// The resident column uses false as its third argument, while the three doctor columns use
		// true.
		lTable.addColumn(new ColumnDescription(STPR_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// All three doctor columns share the same shape, width 15 and typed Arzt, and differ only
		// in name.
		lTable.addColumn(new ColumnDescription(STPR_ARZT_KOGNITION_ID, lTable, true, 15, Arzt.class, true));
		lTable.addColumn(new ColumnDescription(STPR_ARZT_AUSSCHEIDUNG_ID, lTable, true, 15, Arzt.class, true));
		lTable.addColumn(new ColumnDescription(STPR_ARZT_DEPRESSION_ID, lTable, true, 15, Arzt.class, true));
		return lTable;
	}
}
