/*
 * Business object for the TITEL table, which holds a single text column for the designation.
 * getTableDescription supplies its metadata, and getBezeichnung and toString read that column
 * through getValue.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Titel einer Person (z.B. Dr.).
 */
public class Titel extends BusinessObject
{
	public static final String TITEL = "TITEL";
	public static final String TITE_BEZEICHNUNG = "TITE_BEZEICHNUNG";

	public Titel()
	{
		super();
	}

	public Titel(Long pId)
	{
		super(pId);
	}

	protected Titel(Titel pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Titel(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(TITEL, (StatPflegeRechte) null, "stammdaten", "onlyItem.titel");
		lTable.setAlias("TITE");
		lTable.setCorrespondingClass(Titel.class);
		lTable.addColumn(new ColumnDescription(TITE_BEZEICHNUNG, lTable, false, 30, String.class, "label.bezeichnung"));
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(TITE_BEZEICHNUNG);
	}

	/**
	 * Overridden only to narrow the return type, so callers get a Titel without casting.
	 */
	@Override
	public Titel readFallsSpalteNull() throws Exception
	{
		return (Titel) super.readFallsSpalteNull();
	}

	@Override
	public String toString()
	{
		// When no designation is set, the text comes from BusinessObject.toString; a designation
		// such as "Dr." is returned unchanged.
		Object lWert = getValue(TITE_BEZEICHNUNG);
		return lWert != null ? lWert.toString() : super.toString();
	}
}
