/*
 * Describes a dunning notice row with recipient, date and dunning level, under the alias MAHN. The
 * table is created without a StatPflegeRechte entry. The class has no own getters, so values are
 * read through the BusinessObject accessors by column name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Mahnung an einen Rechnungsempfaenger mit Mahnstufe und Datum; die gemahnten Rechnungen sind Einzelmahnungen.
 */
public class Mahnung extends BusinessObject
{
	public static final String MAHNUNGEN = "MAHNUNGEN";
	public static final String MAHN_EMPFAENGER_ID = "MAHN_EMPFAENGER_ID";
	public static final String MAHN_DATUM = "MAHN_DATUM";
	public static final String MAHN_STUFE = "MAHN_STUFE";

	public Mahnung()
	{
		super();
	}

	public Mahnung(Long pId)
	{
		super(pId);
	}

	protected Mahnung(Mahnung pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Mahnung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The cast selects the constructor overload that takes a StatPflegeRechte, while the value
		// passed is null.
		TableDescription lTable = new TableDescription(MAHNUNGEN, (StatPflegeRechte) null, "abrechnung", "onlyItem.mahnung");
		ColumnDescription lColumn = null;
		lTable.setAlias("MAHN");
		lTable.setCorrespondingClass(Mahnung.class);
		// The recipient column is typed as Person, so any Person can be the recipient of a notice.
		lColumn = new ColumnDescription(MAHN_EMPFAENGER_ID, lTable, false, 15, Person.class, "label.rechnungsempfaenger");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(MAHN_DATUM, lTable, false, DanDate.class, "label.datum");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(MAHN_STUFE, lTable, false, 1, Long.class, "label.mahnstufe");
		lTable.addColumn(lColumn);
		return lTable;
	}
}
