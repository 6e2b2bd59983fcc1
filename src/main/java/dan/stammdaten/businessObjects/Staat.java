/*
 * Describes the STAATEN table of states, with a name, a short code of up to 5 characters and a
 * nationality text. The two readFallsSpalteNull overrides only narrow the return type to Staat.
 * toString shows the name when one is present.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Staat mit Laenderkuerzel und Bezeichnung der Staatsangehoerigkeit.
 */
public class Staat extends BusinessObject
{
	public static final String STAATEN = "STAATEN";
	public static final String STAA_NAME = "STAA_NAME";
	public static final String STAA_KUERZEL = "STAA_KUERZEL";
	public static final String STAA_NATIONALITAET = "STAA_NATIONALITAET";

	public Staat()
	{
		super();
	}

	public Staat(Long pId)
	{
		super(pId);
	}

	protected Staat(Staat pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Staat(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The table has no access right and belongs to the "stammdaten" group.
		TableDescription lTable = new TableDescription(STAATEN, (StatPflegeRechte) null, "stammdaten", "onlyItem.staat");
		lTable.setAlias("STAA");
		lTable.setCorrespondingClass(Staat.class);
		// The name is created with false as its third argument, while the code and the nationality
		// below use true.
		lTable.addColumn(new ColumnDescription(STAA_NAME, lTable, false, 50, String.class, "label.bezeichnung"));
		lTable.addColumn(new ColumnDescription(STAA_KUERZEL, lTable, true, 5, String.class, "label.staat.kuerzel"));
		lTable.addColumn(new ColumnDescription(STAA_NATIONALITAET, lTable, true, 50, String.class, "label.nationalitaet"));
		return lTable;
	}

	public String getName()
	{
		return (String) getValue(STAA_NAME);
	}

	public String getKuerzel()
	{
		return (String) getValue(STAA_KUERZEL);
	}

	public String getNationalitaet()
	{
		return (String) getValue(STAA_NATIONALITAET);
	}

	@Override
	public Staat readFallsSpalteNull() throws Exception
	{
		// This override and the connection variant below both just cast the inherited result, so
		// their behaviour is that of the superclass.
		return (Staat) super.readFallsSpalteNull();
	}

	@Override
	public Staat readFallsSpalteNull(DanConnection pDanConnection) throws Exception
	{
		return (Staat) super.readFallsSpalteNull(pDanConnection);
	}

	@Override
	public String toString()
	{
		// The raw value is read instead of calling getName, and the inherited text is used as a
		// fallback when no name is stored.
		Object lWert = getValue(STAA_NAME);
		return lWert != null ? lWert.toString() : super.toString();
	}
}
