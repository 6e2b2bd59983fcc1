/*
 * Declares the EINZELMAHNUNGEN table, alias EIMA, in the area "abrechnung". Each row ties one
 * Rechnung to its Mahnung and to a Bewohner and records the open amount.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.Money;

/**
 * Gemahnte Rechnung eines Bewohners innerhalb einer Mahnung mit dem offenen Betrag.
 */
public class Einzelmahnung extends BusinessObject
{
	public static final String EINZELMAHNUNGEN = "EINZELMAHNUNGEN";
	public static final String EIMA_MAHN_ID = "EIMA_MAHN_ID";
	public static final String EIMA_PERSCLIENT_ID = "EIMA_PERSCLIENT_ID";
	public static final String EIMA_RECG_ID = "EIMA_RECG_ID";
	public static final String EIMA_BETRAG = "EIMA_BETRAG";

	public Einzelmahnung()
	{
		super();
	}

	public Einzelmahnung(Long pId)
	{
		super(pId);
	}

	protected Einzelmahnung(Einzelmahnung pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Einzelmahnung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(EINZELMAHNUNGEN, (StatPflegeRechte) null, "abrechnung", "onlyItem.einzelmahnung");
		ColumnDescription lColumn = null;
		lTable.setAlias("EIMA");
		lTable.setCorrespondingClass(Einzelmahnung.class);
		lColumn = new ColumnDescription(EIMA_MAHN_ID, lTable, false, 15, Mahnung.class, true);
		lTable.addColumn(lColumn);
		// The resident is stored as a separate column, not read from the Rechnung.
		lColumn = new ColumnDescription(EIMA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(EIMA_RECG_ID, lTable, false, 15, Rechnung.class, "label.rechnung");
		lTable.addColumn(lColumn);
		// The amount is a Money column 10 wide with 2 decimals, for example 1234.50.
		lColumn = new ColumnDescription(EIMA_BETRAG, lTable, false, 10, Money.class, "label.offenerBetrag");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
