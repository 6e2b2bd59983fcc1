/*
 * Describes the STURZ_SCREENING table of fall screenings in the "pflegedok" group. The resident
 * reference is its only declared column, and no access right is set.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Sturzscreening.
 */
public class SturzScreening extends BusinessObject
{
	public static final String STURZ_SCREENING = "STURZ_SCREENING";
	public static final String STSC_PERSCLIENT_ID = "STSC_PERSCLIENT_ID";

	public SturzScreening()
	{
		super();
	}

	public SturzScreening(Long pId)
	{
		super(pId);
	}

	protected SturzScreening(SturzScreening pSturzScreening)
	{
		super(pSturzScreening);
	}

	@Override
	public Object clone()
	{
		return new SturzScreening(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The null right is cast so that the intended TableDescription constructor overload is
		// chosen.
		TableDescription lTable = new TableDescription(STURZ_SCREENING, (StatPflegeRechte) null, "pflegedok", "onlyItem.sturzScreening");
		lTable.setAlias("STSC");
		lTable.setCorrespondingClass(SturzScreening.class);
		lTable.addColumn(new ColumnDescription(STSC_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
