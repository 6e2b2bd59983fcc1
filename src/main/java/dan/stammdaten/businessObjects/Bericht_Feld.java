/*
 * Declares the BERICHT_FELD table, which links a resident and an employee. Only the table
 * description, the constructors and clone are defined.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Feld eines Pflegeberichts.
 */
public class Bericht_Feld extends BusinessObject
{
	public static final String BERICHT_FELD = "BERICHT_FELD";
	public static final String BEFE_PERSCLIENT_ID = "BEFE_PERSCLIENT_ID";
	public static final String BEFE_PERSMITA_ID = "BEFE_PERSMITA_ID";

	public Bericht_Feld()
	{
		super();
	}

	public Bericht_Feld(Long pId)
	{
		super(pId);
	}

	protected Bericht_Feld(Bericht_Feld pBericht_Feld)
	{
		super(pBericht_Feld);
	}

	@Override
	public Object clone()
	{
		return new Bericht_Feld(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BERICHT_FELD, (StatPflegeRechte) null, "pflegedok", "onlyItem.berichtFeld");
		lTable.setAlias("BEFE");
		lTable.setCorrespondingClass(Bericht_Feld.class);
		lTable.addColumn(new ColumnDescription(BEFE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// Unlike the resident column, the employee reference is declared with true as its third
		// argument.
		lTable.addColumn(new ColumnDescription(BEFE_PERSMITA_ID, lTable, true, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
