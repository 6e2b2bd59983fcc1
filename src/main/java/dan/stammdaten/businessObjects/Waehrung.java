/*
 * Maps the WAEHRUNGEN table, which holds a currency's name and abbreviation, and provides it to
 * other code through WaehrungInterface. toString shows the abbreviation and falls back to the
 * inherited text when no abbreviation is set.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.WaehrungInterface;

/**
 * Waehrung (Bezeichnung und Kuerzel, z.B. Euro/EUR).
 */
public class Waehrung extends BusinessObject implements WaehrungInterface
{
	/**
	 * Table and column names; both columns are registered as required text of up to 30 and 5
	 * characters.
	 */
	public static final String WAEHRUNGEN = "WAEHRUNGEN";
	public static final String WAEH_BEZEICHNUNG = "WAEH_BEZEICHNUNG";
	public static final String WAEH_KUERZEL = "WAEH_KUERZEL";

	public Waehrung()
	{
		super();
	}

	public Waehrung(Long pId)
	{
		super(pId);
	}

	protected Waehrung(Waehrung pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Waehrung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Falls under the "stammdaten" area, with no access right.
		TableDescription lTable = new TableDescription(WAEHRUNGEN, (StatPflegeRechte) null, "stammdaten", "onlyItem.waehrung");
		lTable.setAlias("WAEH");
		lTable.setCorrespondingClass(Waehrung.class);
		lTable.addColumn(new ColumnDescription(WAEH_BEZEICHNUNG, lTable, false, 30, String.class, "label.bezeichnung"));
		lTable.addColumn(new ColumnDescription(WAEH_KUERZEL, lTable, false, 5, String.class, "label.waehrung.kuerzel"));
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(WAEH_BEZEICHNUNG);
	}

	public String getKuerzel()
	{
		return (String) getValue(WAEH_KUERZEL);
	}

	@Override
	public String toString()
	{
		// Reads the raw value and not getKuerzel, so a missing abbreviation reaches the fallback
		// as null.
		Object lWert = getValue(WAEH_KUERZEL);
		return lWert != null ? lWert.toString() : super.toString();
	}
}
