/*
 * Declares the BERUFE table with a single name column. The class adds a name getter and a toString
 * that shows the name. Both readFallsSpalteNull variants, with and without a connection, are
 * overridden only to return Beruf instead of the base type.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Beruf bzw. Funktion eines Mitarbeiters.
 */
public class Beruf extends BusinessObject
{
	public static final String BERUFE = "BERUFE";
	public static final String BERU_BEZEICHNUNG = "BERU_BEZEICHNUNG";

	public Beruf()
	{
		super();
	}

	public Beruf(Long pId)
	{
		super(pId);
	}

	protected Beruf(Beruf pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Beruf(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BERUFE, (StatPflegeRechte) null, "stammdaten", "onlyItem.beruf");
		lTable.setAlias("BERU");
		lTable.setCorrespondingClass(Beruf.class);
		lTable.addColumn(new ColumnDescription(BERU_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(BERU_BEZEICHNUNG);
	}

	@Override
	public Beruf readFallsSpalteNull() throws Exception
	{
		// This only narrows the type; the loading happens in the superclass.
		return (Beruf) super.readFallsSpalteNull();
	}

	@Override
	public Beruf readFallsSpalteNull(DanConnection pDanConnection) throws Exception
	{
		// Same as above, but on the given connection, which allows it to run inside an existing
		// connection context.
		return (Beruf) super.readFallsSpalteNull(pDanConnection);
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(BERU_BEZEICHNUNG);
		// Without a name, the superclass text is returned instead of the string "null".
		return lWert != null ? lWert.toString() : super.toString();
	}
}
