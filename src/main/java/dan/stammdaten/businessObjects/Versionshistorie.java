/*
 * Records one database version step per row. getTableDescription defines the old and new version
 * as text columns and hides the table from reports. The two setters convert a Version to text
 * before storing it.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.Version;

/**
 * Ein Eintrag je Datenbank-Update: von welcher auf welche Programmversion aktualisiert wurde
 * (Zeitpunkt und Benutzer stehen in den Standardspalten).
 */
public class Versionshistorie extends BusinessObject
{
	public static final String VERSIONSHISTORIE = "VERSIONSHISTORIE";
	public static final String VSHI_ALTE_VERSION = "VSHI_ALTE_VERSION";
	public static final String VSHI_NEUE_VERSION = "VSHI_NEUE_VERSION";

	public Versionshistorie()
	{
		super();
	}

	public Versionshistorie(Long pId)
	{
		super(pId);
	}

	protected Versionshistorie(Versionshistorie pHistorie)
	{
		super(pHistorie);
	}

	@Override
	public Object clone()
	{
		return new Versionshistorie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(VERSIONSHISTORIE, (StatPflegeRechte) null, "mandant", "onlyItem.versionshistorie");
		lTable.setAlias("VSHI");
		lTable.setCorrespondingClass(Versionshistorie.class);
		lTable.setInReportAnzeigen(false);
		lTable.addColumn(new ColumnDescription(VSHI_ALTE_VERSION, lTable, true, 30, String.class, true));
		lTable.addColumn(new ColumnDescription(VSHI_NEUE_VERSION, lTable, false, 30, String.class, true));
		return lTable;
	}

	public void setOldVersion(Version pVersion)
	{
		// Stores the version's database tag as text via String.valueOf, and a null version clears
		// the column. setNewVersion uses the same conversion, so both columns hold text of the
		// same form.
		setValue(VSHI_ALTE_VERSION, pVersion == null ? null : String.valueOf(pVersion.getDatabaseTag()));
	}

	public void setNewVersion(Version pVersion)
	{
		// A null version is stored as null and not as the text "null", because of the explicit
		// check before String.valueOf.
		setValue(VSHI_NEUE_VERSION, pVersion == null ? null : String.valueOf(pVersion.getDatabaseTag()));
	}
}
