/*
 * Writes the SEPA direct-debit mandate record (record type 3) of a debtor from the account number
 * and the mandate data of the bank connection.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

/**
 * SEPA-Lastschriftmandat eines Debitors: Satzart 3, Tabelle (30), Debitor (16), Mandatsreferenz (35),
 * Datum der Unterschrift (8), IBAN (34), SWIFT-Code (11), Kontoinhaber (60).
 */
public class SAP_AWOBraunschweigPersonenSatz3SEPA extends SAP_AWOBraunschweigSatz
{
	public SAP_AWOBraunschweigPersonenSatz3SEPA(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu);
	}

	@Override
	protected void fuelleFelder() throws Exception
	{
		feld("3", 1);
		feld("SEPA", 30);
		feld(iPersonenkonto.getKontonummer(), 16);
		// Unlike BKNBK there is no null check here, so iBankverbindung must be set before write()
		// is called. A missing signature date becomes NODATA through datum().
		feld(iBankverbindung.getMandatsReferenz(), 35);
		feld(datum(iBankverbindung.getMandatsDatum()), 8);
		feld(iBankverbindung.getIban(), 34);
		feld(iBankverbindung.getBic(), 11);
		feld(iBankverbindung.getKontoinhaber(), 60);
	}
}
