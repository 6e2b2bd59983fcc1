/*
 * Stores earlier password hashes per Mitarbeiter in KENNWORTHISTORIE. getTableDescription declares
 * the staff link and a 512-wide hash column, and keeps both the table and the hash column out of
 * reports.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Frueher verwendete Kennwoerter (als Hash) eines Mitarbeiters; Zeitpunkt in KEHI_TIMESTAMP.
 */
public class Kennworthistorie extends BusinessObject
{
	public static final String KENNWORTHISTORIE = "KENNWORTHISTORIE";
	public static final String KEHI_MITA_ID = "KEHI_MITA_ID";
	public static final String KEHI_KENNWORT_HASH = "KEHI_KENNWORT_HASH";

	public Kennworthistorie()
	{
		super();
	}

	public Kennworthistorie(Long pId)
	{
		super(pId);
	}

	protected Kennworthistorie(Kennworthistorie pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Kennworthistorie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(KENNWORTHISTORIE, (StatPflegeRechte) null, "mitarbeiter", "onlyItem.kennworthistorie");
		ColumnDescription lColumn;
		lTable.setAlias("KEHI");
		lTable.setCorrespondingClass(Kennworthistorie.class);
		// This report flag is set on the whole table; the hash column is flagged separately below,
		// so each carries the setting on its own.
		lTable.setInReportAnzeigen(false);
		lTable.addColumn(new ColumnDescription(KEHI_MITA_ID, lTable, false, 15, Mitarbeiter.class, true));
		lColumn = new ColumnDescription(KEHI_KENNWORT_HASH, lTable, false, 512, String.class, true);
		// The column-level flag is set before addColumn, so the column object is complete when the
		// table receives it.
		lColumn.setInReportAnzeigen(false);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
