/*
 * Holds one tax line of an invoice: the Umsatzsteuer, its rate, the net sum of the positions taxed
 * at that rate, and the tax amount. Rows are stored in RECH_STEUERN with references to the invoice
 * and the Bewohner. getHashMapKey gives lines with the same Umsatzsteuer and rate the same key so
 * they can be merged. berechneSteuerBetrag derives the tax amount from the net sum and the rate.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.Money;
import dan.util.Prozentsatz;

/**
 * Umsatzsteuer einer Rechnung je Steuersatz: Nettosumme der Positionen und Steuerbetrag.
 */
public class RechnungsSteuer extends BusinessObject
{
	public static final String RECH_STEUERN = "RECH_STEUERN";
	public static final String REST_RECG_ID = "REST_RECG_ID";
	public static final String REST_PERSCLIENT_ID = "REST_PERSCLIENT_ID";
	public static final String REST_UMSA_ID = "REST_UMSA_ID";
	public static final String REST_STEUERSATZ = "REST_STEUERSATZ";
	public static final String REST_NETTO_SUMME = "REST_NETTO_SUMME";
	/** Steuerbetrag */
	public static final String REST_GESAMT_SUMME = "REST_GESAMT_SUMME";

	public RechnungsSteuer()
	{
		super();
	}

	public RechnungsSteuer(Long pId)
	{
		super(pId);
	}

	protected RechnungsSteuer(RechnungsSteuer pSteuer)
	{
		super(pSteuer);
	}

	@Override
	public Object clone()
	{
		return new RechnungsSteuer(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(RECH_STEUERN, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "abrechnung", "onlyItem.rechnungsSteuer");
		ColumnDescription lColumn = null;
		lTable.setAlias("REST");
		lTable.setCorrespondingClass(RechnungsSteuer.class);
		lTable.addColumn(new ColumnDescription(REST_RECG_ID, lTable, true, 15, Rechnung.class, true));
		lTable.addColumn(new ColumnDescription(REST_PERSCLIENT_ID, lTable, true, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(REST_UMSA_ID, lTable, false, 15, Umsatzsteuer.class, "label.umsatzsteuer"));
		// The rate column is declared with two decimal places.
		lColumn = new ColumnDescription(REST_STEUERSATZ, lTable, false, 3, Prozentsatz.class, "label.steuersatz");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		// Net sum and tax amount get the same Money column setup with two decimals. Their label
		// keys are built from the column names, for example label.REST_NETTO_SUMME.
		for (String lName : new String[] { REST_NETTO_SUMME, REST_GESAMT_SUMME })
		{
			lColumn = new ColumnDescription(lName, lTable, true, 10, Money.class, "label." + lName);
			lColumn.setNumberOfDecimals(2);
			lTable.addColumn(lColumn);
		}
		return lTable;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(REST_PERSCLIENT_ID);
	}

	public Umsatzsteuer getUmsatzsteuer()
	{
		return (Umsatzsteuer) getValue(REST_UMSA_ID);
	}

	public void setUmsatzsteuer(Umsatzsteuer pUmsatzsteuer)
	{
		setValue(REST_UMSA_ID, pUmsatzsteuer);
	}

	public Prozentsatz getSteuersatz()
	{
		return (Prozentsatz) getValue(REST_STEUERSATZ);
	}

	public void setSteuersatz(Prozentsatz pSatz)
	{
		setValue(REST_STEUERSATZ, pSatz);
	}

	public Money getNettoSumme()
	{
		return (Money) getValue(REST_NETTO_SUMME);
	}

	public void setNettoSumme(Money pSumme)
	{
		setValue(REST_NETTO_SUMME, pSumme);
	}

	/** der Steuerbetrag */
	public void setGesamtSumme(Money pSumme)
	{
		setValue(REST_GESAMT_SUMME, pSumme);
	}

	/** Steuerbetrag: Nettosumme mal Steuersatz, auf Cent gerundet */
	public Money berechneSteuerBetrag()
	{
		Money lNetto = getNettoSumme();
		// A missing net sum gives a zero amount instead of null, so callers can add the result
		// without a null check. Example: a net sum of 100.00 at 19 percent gives 19.00.
		return lNetto == null ? Money.createMoneyMitBetragNull() : lNetto.multiply(getSteuersatz());
	}

	/** Schluessel, unter dem gleiche Steuern einer Rechnung zusammengefasst werden: Umsatzsteuer und Satz */
	public String getHashMapKey()
	{
		Umsatzsteuer lUmsatzsteuer = getUmsatzsteuer();
		// The key is the Umsatzsteuer id, then '#', then the rate as returned by getSatz. A
		// missing part leaves its side empty, so a line with no rate ends in '#' and a line with
		// neither part is just '#'.
		return (lUmsatzsteuer == null ? "" : String.valueOf(lUmsatzsteuer.getId())) + "#" + (getSteuersatz() == null ? "" : getSteuersatz().getSatz());
	}
}
