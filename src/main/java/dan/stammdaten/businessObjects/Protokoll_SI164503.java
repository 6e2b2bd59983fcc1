/*
 * Maps one log row for a resident (Bewohner) to the table PROTOKOLL_SI164503: a point in time plus
 * a text of up to 4000 characters. getTableDescription builds the column metadata, and the copy
 * constructor backs clone.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Protokollzeile zu einem Bewohner (Customizing 164503): Zeitpunkt und Text.
 */
public class Protokoll_SI164503 extends BusinessObject
{
	public static final String PROTOKOLL_SI164503 = "PROTOKOLL_SI164503";
	public static final String PR16_PERSCLIENT_ID = "PR16_PERSCLIENT_ID";
	public static final String PR16_ZEITPUNKT = "PR16_ZEITPUNKT";
	public static final String PR16_TEXT = "PR16_TEXT";

	public Protokoll_SI164503()
	{
		super();
	}

	public Protokoll_SI164503(Long pId)
	{
		super(pId);
	}

	protected Protokoll_SI164503(Protokoll_SI164503 pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Protokoll_SI164503(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PROTOKOLL_SI164503, (StatPflegeRechte) null, "bewohner", "onlyItem.protokollSI164503");
		ColumnDescription lColumn;
		lTable.setAlias("PR16");
		lTable.setCorrespondingClass(Protokoll_SI164503.class);
		// The third argument is false here and true for the text, so the resident and the point in
		// time are required and the text may stay empty.
		lTable.addColumn(new ColumnDescription(PR16_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lColumn = new ColumnDescription(PR16_ZEITPUNKT, lTable, false, DanDate.class, true);
		// Marks the column as a point in time rather than a plain date; QERH_DAS_UEBERMITTLUNG in
		// QIErhebung is set up the same way.
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(PR16_TEXT, lTable, true, 4000, String.class, true));
		return lTable;
	}
}
