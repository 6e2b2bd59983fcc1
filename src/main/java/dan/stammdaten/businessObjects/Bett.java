/*
 * Declares the BETTEN table: a bed number, the housing unit it belongs to and a phone number.
 * Reservations and occupancies that reference a bed are registered as dependent tables. toString
 * shows the bed number.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Bett in einer Wohneinheit mit Nummer und Telefon.
 */
public class Bett extends BusinessObject
{
	public static final String BETTEN = "BETTEN";
	public static final String BETT_ID = "BETT_ID";
	public static final String BETT_NUMMER = "BETT_NUMMER";
	public static final String BETT_WOEI_ID = "BETT_WOEI_ID";
	public static final String BETT_TELEFON = "BETT_TELEFON";

	public Bett()
	{
		super();
	}

	public Bett(Long pId)
	{
		super(pId);
	}

	protected Bett(Bett pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Bett(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BETTEN, (StatPflegeRechte) null, "stammdaten", "onlyItem.bett");
		lTable.setAlias("BETT");
		lTable.setCorrespondingClass(Bett.class);
		// Occupancy rows reference the bed through BEBE_BETT_ID.
		lTable.addDependedTable(Bettenbelegung.class, "BEBE_BETT_ID");
		// Reservation rows reference it through BERE_BETT_ID, the same column BettenReservierung
		// declares.
		lTable.addDependedTable(BettenReservierung.class, "BERE_BETT_ID");
		lTable.addColumn(new ColumnDescription(BETT_NUMMER, lTable, false, 20, String.class, "label.bett.nummer"));
		lTable.addColumn(new ColumnDescription(BETT_WOEI_ID, lTable, false, 15, Wohneinheit.class, "label.wohneinheit"));
		lTable.addColumn(new ColumnDescription(BETT_TELEFON, lTable, true, 20, String.class, "label.telefon"));
		return lTable;
	}

	public String getTelefon()
	{
		return (String) getValue(BETT_TELEFON);
	}
	public Wohneinheit getWohneinheit()
	{
		// Unlike getTelefon, this goes through getGeladen rather than getValue.
		return (Wohneinheit) getGeladen(BETT_WOEI_ID);
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(BETT_NUMMER);
		// Without a number, the superclass text is used, so the display never shows "null".
		return lWert != null ? lWert.toString() : super.toString();
	}
}
