/*
 * Maps the AUFNAHMEGRUENDE master-data table, which holds only a label of up to 50 characters,
 * with a setter for that label and a toString that shows it.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Grund einer Aufnahme.
 */
public class Aufnahmegrund extends BusinessObject
{
	public static final String AUFNAHMEGRUENDE = "AUFNAHMEGRUENDE";
	public static final String AUGR_BEZEICHNUNG = "AUGR_BEZEICHNUNG";

	public Aufnahmegrund()
	{
		super();
	}

	public Aufnahmegrund(Long pId)
	{
		super(pId);
	}

	protected Aufnahmegrund(Aufnahmegrund pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Aufnahmegrund(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// As in Aufgabe, the null cast selects the StatPflegeRechte constructor overload, so no
		// read right is attached.
		TableDescription lTable = new TableDescription(AUFNAHMEGRUENDE, (StatPflegeRechte) null, "bewohner", "onlyItem.aufnahmegrund");
		lTable.setAlias("AUGR");
		lTable.setCorrespondingClass(Aufnahmegrund.class);
		lTable.addColumn(new ColumnDescription(AUGR_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		return lTable;
	}

	public void setBezeichnung(String pWert)
	{
		setValue(AUGR_BEZEICHNUNG, pWert);
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(AUGR_BEZEICHNUNG);
		// Without a label the superclass text is returned, never null from here.
		return lWert != null ? lWert.toString() : super.toString();
	}
}
