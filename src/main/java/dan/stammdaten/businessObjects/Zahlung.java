/*
 * Describes the ZAHLUNGEN table, alias ZAHL, in group abrechnung: each row links a resident and a
 * Rechnung and holds a date and a Money amount. The class adds no logic of its own; reading and
 * writing go through the inherited value access, and clone keeps the type through the copy
 * constructor.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Money;

/**
 * Zahlungseingang zu einer Rechnung eines Bewohners.
 */
public class Zahlung extends BusinessObject
{
	public static final String ZAHLUNGEN = "ZAHLUNGEN";
	public static final String ZAHL_PERSCLIENT_ID = "ZAHL_PERSCLIENT_ID";
	public static final String ZAHL_RECG_ID = "ZAHL_RECG_ID";
	public static final String ZAHL_DATUM = "ZAHL_DATUM";
	public static final String ZAHL_BETRAG = "ZAHL_BETRAG";

	public Zahlung()
	{
		super();
	}

	public Zahlung(Long pId)
	{
		super(pId);
	}

	protected Zahlung(Zahlung pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Zahlung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ZAHLUNGEN, (StatPflegeRechte) null, "abrechnung", "onlyItem.zahlung");
		ColumnDescription lColumn = null;
		lTable.setAlias("ZAHL");
		lTable.setCorrespondingClass(Zahlung.class);
		lColumn = new ColumnDescription(ZAHL_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true);
		lTable.addColumn(lColumn);
		// The invoice reference is passed true as third argument, while the resident, date and
		// amount columns pass false.
		lColumn = new ColumnDescription(ZAHL_RECG_ID, lTable, true, 15, Rechnung.class, "label.rechnung");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(ZAHL_DATUM, lTable, false, DanDate.class, "label.datum");
		lTable.addColumn(lColumn);
		// Amount column of type Money with length 10.
		lColumn = new ColumnDescription(ZAHL_BETRAG, lTable, false, 10, Money.class, "label.betrag");
		// Two decimals are set on the column before addColumn, so the table receives the finished
		// description.
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
