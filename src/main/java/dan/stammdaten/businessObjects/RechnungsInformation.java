/*
 * Holds one additional line of information on an invoice for a resident, such as another cost
 * bearer's share with amount, maximum amount, days and maximum days, a validity period and a
 * currency. Besides the stored columns it carries a key to the cost-split row it came from, which
 * the copy constructor carries over but the table description does not declare. setMoney writes an
 * amount column and, when possible, its currency column in one step. equalsByValue compares two
 * informations column by column, skipping the standard columns and any names the caller passes.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Money;

import java.util.List;

/**
 * Zusatzinformation einer Rechnung je Bewohner und Monat, z.B. ein Anteil eines anderen
 * Kostentraegers (Budget, Pflegekasse) mit Betrag, Hoechstbetrag und Tagen.
 */
public class RechnungsInformation extends BusinessObject
{
	public static final String RECH_INFORMATIONEN = "RECH_INFORMATIONEN";
	public static final String REIN_RECG_ID = "REIN_RECG_ID";
	public static final String REIN_PERSCLIENT_ID = "REIN_PERSCLIENT_ID";
	public static final String REIN_BEZEICHNUNG = "REIN_BEZEICHNUNG";
	public static final String REIN_TYP = "REIN_TYP";
	public static final String REIN_GUELTIG_VON = "REIN_GUELTIG_VON";
	public static final String REIN_GUELTIG_BIS = "REIN_GUELTIG_BIS";
	public static final String REIN_BETRAG = "REIN_BETRAG";
	public static final String REIN_MAX_BETRAG = "REIN_MAX_BETRAG";
	public static final String REIN_WAEH_ID = "REIN_WAEH_ID";
	public static final String REIN_TAGE = "REIN_TAGE";
	public static final String REIN_MAX_TAGE = "REIN_MAX_TAGE";

	/** Schluessel der Zeile der Kostenaufteilung, aus der die Information stammt (nicht gespeichert) */
	private String iKostenaufteilungKey;

	public RechnungsInformation()
	{
		super();
	}

	public RechnungsInformation(Long pId)
	{
		super(pId);
	}

	protected RechnungsInformation(RechnungsInformation pInformation)
	{
		super(pInformation);
		// Copied by hand because the super copy constructor cannot see this subclass field;
		// without this line a clone would lose its key.
		iKostenaufteilungKey = pInformation.iKostenaufteilungKey;
	}

	@Override
	public Object clone()
	{
		return new RechnungsInformation(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(RECH_INFORMATIONEN, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "abrechnung", "onlyItem.rechnungsInformation");
		ColumnDescription lColumn = null;
		lTable.setAlias("REIN");
		lTable.setCorrespondingClass(RechnungsInformation.class);
		lTable.addColumn(new ColumnDescription(REIN_RECG_ID, lTable, false, 15, Rechnung.class, true));
		lTable.addColumn(new ColumnDescription(REIN_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(REIN_BEZEICHNUNG, lTable, true, 100, String.class, "label.bezeichnung"));
		lTable.addColumn(new ColumnDescription(REIN_TYP, lTable, true, 2, BudgetKennzeichen.class, "label.typ"));
		lTable.addColumn(new ColumnDescription(REIN_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(REIN_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		// Both amount columns get the same setup: two decimals and a label key built from the
		// column name, e.g. "label.REIN_BETRAG".
		for (String lName : new String[] { REIN_BETRAG, REIN_MAX_BETRAG })
		{
			lColumn = new ColumnDescription(lName, lTable, true, 10, Money.class, "label." + lName);
			lColumn.setNumberOfDecimals(2);
			lTable.addColumn(lColumn);
		}
		// No setter here writes the currency column directly; setMoney fills it from the Money it
		// is given.
		lTable.addColumn(new ColumnDescription(REIN_WAEH_ID, lTable, true, 15, Waehrung.class, "label.waehrung"));
		lTable.addColumn(new ColumnDescription(REIN_TAGE, lTable, true, 4, Long.class, "label.tage"));
		lTable.addColumn(new ColumnDescription(REIN_MAX_TAGE, lTable, true, 4, Long.class, "label.maxTage"));
		return lTable;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(REIN_PERSCLIENT_ID);
	}

	public String getBezeichnung()
	{
		return (String) getValue(REIN_BEZEICHNUNG);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(REIN_GUELTIG_VON);
	}

	public Money getBetrag()
	{
		return (Money) getValue(REIN_BETRAG);
	}

	public Money getMaxBetrag()
	{
		return (Money) getValue(REIN_MAX_BETRAG);
	}

	public Long getTage()
	{
		return (Long) getValue(REIN_TAGE);
	}

	public Long getMaxTage()
	{
		return (Long) getValue(REIN_MAX_TAGE);
	}

	/** Setzt den Betrag in der Spalte und seine Waehrung in der Waehrungsspalte. */
	public void setMoney(String pBetragSpalte, String pWaehrungSpalte, Money pBetrag)
	{
		// The amount is written even when null; pBetragSpalte and pWaehrungSpalte are column names
		// chosen by the caller, e.g. REIN_MAX_BETRAG with REIN_WAEH_ID.
		setValue(pBetragSpalte, pBetrag);
		// The currency column is only written when the amount carries a Waehrung instance; for a
		// null amount or another currency type the earlier currency value stays in place.
		if (pBetrag != null && pBetrag.getWaehrung() instanceof Waehrung)
		{
			setValue(pWaehrungSpalte, pBetrag.getWaehrung());
		}
	}

	public String getKostenaufteilungKey()
	{
		return iKostenaufteilungKey;
	}

	public void setKostenaufteilungKey(String pKey)
	{
		iKostenaufteilungKey = pKey;
	}

	/** Gleiche Werte in allen Spalten ausser den Standardspalten und pOhneSpalten */
	public boolean equalsByValue(RechnungsInformation pAndere, List<String> pOhneSpalten)
	{
		// Only columns outside the standard columns take part in the comparison.
		for (ColumnDescription lColumn : getMyTableDescription().getColumnsWithoutStandardColumns())
		{
			// pOhneSpalten must not be null. Example: with pOhneSpalten = [REIN_RECG_ID], two
			// informations for different invoices but with the same resident, text, type, dates,
			// amounts, currency and days compare equal.
			if (!pOhneSpalten.contains(lColumn.getName()) && !DanUtil.equals(getValue(lColumn.getName()), pAndere.getValue(lColumn.getName())))
			{
				// The first differing column ends the comparison.
				return false;
			}
		}
		return true;
	}
}
