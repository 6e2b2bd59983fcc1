/*
 * Stores a saved report of the report assistant as a Bezeichnung and a definition in the REPORTS
 * table, described without a table right. toString shows the Bezeichnung.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Ein gespeicherter Report des Report-Assistenten (Bezeichnung und Definition).
 */
public class Report extends BusinessObject
{
	public static final String REPORTS = "REPORTS";
	public static final String REPT_BEZEICHNUNG = "REPT_BEZEICHNUNG";
	public static final String REPT_DEFINITION = "REPT_DEFINITION";

	public Report()
	{
		super();
	}

	public Report(Long pId)
	{
		super(pId);
	}

	protected Report(Report pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Report(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(REPORTS, (StatPflegeRechte) null, "report", "onlyItem.report");
		lTable.setAlias("REPT");
		lTable.setCorrespondingClass(Report.class);
		lTable.addColumn(new ColumnDescription(REPT_BEZEICHNUNG, lTable, false, 100, String.class, "label.bezeichnung"));
		// The whole definition is held in one string column declared with length 4000.
		lTable.addColumn(new ColumnDescription(REPT_DEFINITION, lTable, true, 4000, String.class, true));
		return lTable;
	}

	@Override
	public String toString()
	{
		// Shows the Bezeichnung, or the inherited text when none is set.
		Object lWert = getValue(REPT_BEZEICHNUNG);
		return lWert != null ? lWert.toString() : super.toString();
	}
}
