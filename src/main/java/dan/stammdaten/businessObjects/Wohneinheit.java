/*
 * Maps the WOHNEINHEITEN table, where each row is a room with a number, a Wohngruppe, an
 * extension, a floor area and a bed count. It registers Bett as a dependent table.
 * getGgfWohnbereich follows the room to its group and from there to the group's area, and returns
 * null if the chain breaks. The bed count becomes an (EZ), (DZ) or (MZ) suffix, which
 * toStringForWohneinheitModel appends to the room number.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Wohneinheit (Zimmer) einer Wohngruppe mit Nummer, Durchwahl, Wohnflaeche und Zahl der Betten.
 */
public class Wohneinheit extends BusinessObject
{
	public static final String WOHNEINHEITEN = "WOHNEINHEITEN";
	public static final String WOEI_ID = "WOEI_ID";
	public static final String WOEI_NUMMER = "WOEI_NUMMER";
	public static final String WOEI_WOGR_ID = "WOEI_WOGR_ID";
	public static final String WOEI_DURCHWAHL = "WOEI_DURCHWAHL";
	public static final String WOEI_WOHNFLAECHE = "WOEI_WOHNFLAECHE";
	public static final String WOEI_BETTEN_ANZAHL = "WOEI_BETTEN_ANZAHL";

	public Wohneinheit()
	{
		super();
	}

	public Wohneinheit(Long pId)
	{
		super(pId);
	}

	protected Wohneinheit(Wohneinheit pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Wohneinheit(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(WOHNEINHEITEN, (StatPflegeRechte) null, "stammdaten", "onlyItem.wohneinheit");
		ColumnDescription lColumn;
		lTable.setAlias("WOEI");
		lTable.setCorrespondingClass(Wohneinheit.class);
		// Bett is registered as dependent through its BETT_WOEI_ID column, which links each bed to
		// its room.
		lTable.addDependedTable(Bett.class, "BETT_WOEI_ID");
		lTable.addColumn(new ColumnDescription(WOEI_NUMMER, lTable, false, 20, String.class, "label.wohneinheit.nummer"));
		lTable.addColumn(new ColumnDescription(WOEI_WOGR_ID, lTable, true, 15, Wohngruppe.class, "label.wohngruppe"));
		lTable.addColumn(new ColumnDescription(WOEI_DURCHWAHL, lTable, true, 20, String.class, "label.durchwahl"));
		// The floor area is a Double with two decimals.
		lColumn = new ColumnDescription(WOEI_WOHNFLAECHE, lTable, true, 5, Double.class, "label.wohnflaeche");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		// The bed count drives getWohneinheitEzDzMz.
		lTable.addColumn(new ColumnDescription(WOEI_BETTEN_ANZAHL, lTable, true, 2, Long.class, "label.wohneinheit.bettenAnzahl"));
		return lTable;
	}

	public String getNummer()
	{
		return (String) getValue(WOEI_NUMMER);
	}

	public String getDurchwahl()
	{
		return (String) getValue(WOEI_DURCHWAHL);
	}

	public Double getWohnflaeche()
	{
		return (Double) getValue(WOEI_WOHNFLAECHE);
	}
	public Wohngruppe getWohngruppe()
	{
		// Reads the group through getGeladen rather than getValue, as the other accessors do; the
		// result may be null.
		return (Wohngruppe) getGeladen(WOEI_WOGR_ID);
	}

	/** Der Wohnbereich der Wohngruppe, falls es eine gibt. */

	public Wohnbereich getGgfWohnbereich()
	{
		// A room without a group gives null instead of failing on the next call.
		Wohngruppe lWohngruppe = getWohngruppe();
		return lWohngruppe == null ? null : lWohngruppe.getWohnbereich();
	}

	/** "(EZ)", "(DZ)" oder "(MZ)" nach der Zahl der Betten; leer, wenn sie nicht erfasst ist. */

	public String getWohneinheitEzDzMz()
	{
		Long lAnzahl = (Long) getValue(WOEI_BETTEN_ANZAHL);
		// A missing count, or a count of zero or less, gives an empty string rather than a room
		// type.
		if (lAnzahl == null || lAnzahl.longValue() < 1)
		{
			return "";
		}
		// One bed gives "(EZ)", two give "(DZ)" and any higher count gives "(MZ)"; for example, 4
		// beds give "(MZ)".
		return lAnzahl.longValue() == 1 ? "(EZ)" : lAnzahl.longValue() == 2 ? "(DZ)" : "(MZ)";
	}

	/** Nummer mit Zimmerart, wie sie in Listen und Serienbriefen steht, z.B. "12 (DZ)". */

	public String toStringForWohneinheitModel()
	{
		// A missing number is treated as an empty string, so the concatenation never contains
		// "null".
		String lNummer = getNummer() != null ? getNummer() : "";
		// trim removes the space when one part is empty. For example, number "12" with no bed
		// count gives "12", and no number with 2 beds gives "(DZ)".
		return (lNummer + " " + getWohneinheitEzDzMz()).trim();
	}

	@Override
	public String toString()
	{
		// Shows only the room number, without the room type, and falls back to the inherited text
		// when the number is missing.
		Object lWert = getValue(WOEI_NUMMER);
		return lWert != null ? lWert.toString() : super.toString();
	}
}
