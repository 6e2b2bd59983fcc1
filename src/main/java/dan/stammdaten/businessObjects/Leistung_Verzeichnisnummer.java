/*
 * Describes a table row that ties a Leistung and a Kostentraeger to a differing directory number,
 * under the alias LEVN. The class only forwards its constructors to BusinessObject and copies
 * itself in clone. getTableDescription builds the column layout.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Abweichende Hilfsmittelverzeichnisnummer einer Leistung fuer einen Kostentraeger.
 */
public class Leistung_Verzeichnisnummer extends BusinessObject
{
	public static final String LEISTUNG_VERZEICHNISNR = "LEISTUNG_VERZEICHNISNR";
	public static final String LEVN_LEIS_ID = "LEVN_LEIS_ID";
	public static final String LEVN_PERSKOST_ID = "LEVN_PERSKOST_ID";
	public static final String LEVN_VERZEICHNIS_NR = "LEVN_VERZEICHNIS_NR";

	public Leistung_Verzeichnisnummer()
	{
		super();
	}

	public Leistung_Verzeichnisnummer(Long pId)
	{
		super(pId);
	}

	protected Leistung_Verzeichnisnummer(Leistung_Verzeichnisnummer pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		// Uses the protected copy constructor so that the copy is again a
		// Leistung_Verzeichnisnummer and not a bare BusinessObject.
		return new Leistung_Verzeichnisnummer(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(LEISTUNG_VERZEICHNISNR, StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN, "leistungen", "onlyItem.leistung_Verzeichnisnummer");
		ColumnDescription lColumn = null;
		lTable.setAlias("LEVN");
		lTable.setCorrespondingClass(Leistung_Verzeichnisnummer.class);
		// Both key columns are typed by a business object class: Leistung here and Kostentraeger
		// below. The directory number itself is a String column.
		lColumn = new ColumnDescription(LEVN_LEIS_ID, lTable, false, 15, Leistung.class, "label.leistung");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(LEVN_PERSKOST_ID, lTable, false, 15, Kostentraeger.class, "label.kostentraeger");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(LEVN_VERZEICHNIS_NR, lTable, false, 10, String.class, "label.verzeichnisnummer");
		lTable.addColumn(lColumn);
		return lTable;
	}
}
