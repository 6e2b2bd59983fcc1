/*
 * Describes the TERMINE table for the generic BusinessObject layer. getTableDescription registers
 * alias TERM and one column referring to Person, and the constructors and clone delegate to
 * BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Termin einer Person.
 */
public class Termine extends BusinessObject
{
	public static final String TERMINE = "TERMINE";
	public static final String TERM_PERS_ID = "TERM_PERS_ID";

	public Termine()
	{
		super();
	}

	public Termine(Long pId)
	{
		super(pId);
	}

	/**
	 * clone goes through this constructor, so the copy keeps the Termine class.
	 */
	protected Termine(Termine pTermine)
	{
		super(pTermine);
	}

	@Override
	public Object clone()
	{
		return new Termine(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(TERMINE, (StatPflegeRechte) null, "bewohner", "onlyItem.termine");
		lTable.setAlias("TERM");
		lTable.setCorrespondingClass(Termine.class);
		lTable.addColumn(new ColumnDescription(TERM_PERS_ID, lTable, false, 15, Person.class, true));
		return lTable;
	}
}
