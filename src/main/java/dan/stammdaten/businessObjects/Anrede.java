/*
 * Describes the ANREDEN table of salutations with three labelled text columns of widths 30, 50 and
 * 80, and reads each through a typed getter. readFallsSpalteNull is overridden only to narrow its
 * return type to Anrede, and toString shows the name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Anrede einer Person (Bezeichnung, Floskel in der Anschrift, Briefanrede).
 */
public class Anrede extends BusinessObject
{
	public static final String ANREDEN = "ANREDEN";
	public static final String ANRE_BEZEICHNUNG = "ANRE_BEZEICHNUNG";
	public static final String ANRE_FLOSKEL = "ANRE_FLOSKEL";
	public static final String ANRE_BRIEFANREDE = "ANRE_BRIEFANREDE";

	public Anrede()
	{
		super();
	}

	public Anrede(Long pId)
	{
		super(pId);
	}

	protected Anrede(Anrede pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Anrede(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ANREDEN, (StatPflegeRechte) null, "stammdaten", "onlyItem.anrede");
		lTable.setAlias("ANRE");
		lTable.setCorrespondingClass(Anrede.class);
		lTable.addColumn(new ColumnDescription(ANRE_BEZEICHNUNG, lTable, false, 30, String.class, "label.bezeichnung"));
		lTable.addColumn(new ColumnDescription(ANRE_FLOSKEL, lTable, true, 50, String.class, "label.anrede.floskel"));
		lTable.addColumn(new ColumnDescription(ANRE_BRIEFANREDE, lTable, true, 80, String.class, "label.anrede.briefanrede"));
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(ANRE_BEZEICHNUNG);
	}

	public String getFloskel()
	{
		return (String) getValue(ANRE_FLOSKEL);
	}

	public String getBriefAnrede()
	{
		return (String) getValue(ANRE_BRIEFANREDE);
	}

	@Override
	public Anrede readFallsSpalteNull() throws Exception
	{
		// Delegates entirely to the superclass and casts the result, so callers get an Anrede
		// without casting it themselves.
		return (Anrede) super.readFallsSpalteNull();
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(ANRE_BEZEICHNUNG);
		// Falls back to the superclass text when the name holds no value, so toString never
		// returns null because of an empty column.
		return lWert != null ? lWert.toString() : super.toString();
	}
}
