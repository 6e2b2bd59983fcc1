/*
 * Writes the company-code data record (BKNB1) of a debtor: the person's Fibu client number and the
 * payment method, taken from the account and bank connection set on the base class.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.stammdaten.businessObjects.Person;

/**
 * Buchungskreisdaten (BKNB1) eines Debitors: Satzart 2, Tabelle (30), alte Kontonummer = Fibu-Klientennummer (10),
 * Zahlwege (10: E = Lastschrift).
 */
public class SAP_AWOBraunschweigPersonenBKNB1 extends SAP_AWOBraunschweigSatz
{
	public SAP_AWOBraunschweigPersonenBKNB1(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu);
	}

	@Override
	protected void fuelleFelder() throws Exception
	{
		feld("2", 1);
		feld("BKNB1", 30);
		feld(iPersonenkonto.getPerson().getValue(Person.PERS_FIBU_KLIENT_NR), 10);
		// Payment method E only when a bank connection exists and is marked as direct debit;
		// otherwise the field is NODATA.
		feld(iBankverbindung != null && iBankverbindung.isLastschrift() ? "E" : null, 10);
	}
}
