/*
 * Writes the bank-details record (BKNBK) of a debtor from the bank connection set on the base
 * class. It still writes the record when no bank connection is set.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

/**
 * Bankverbindung (BKNBK) eines Debitors: Satzart 2, Tabelle (30), Bankland (3), Bankleitzahl (15),
 * Kontoinhaber (60), IBAN (34), SWIFT-Code (11); ohne Bankverbindung ohne Angaben.
 */
public class SAP_AWOBraunschweigPersonenBKNBK extends SAP_AWOBraunschweigSatz
{
	public SAP_AWOBraunschweigPersonenBKNBK(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu);
	}

	@Override
	protected void fuelleFelder() throws Exception
	{
		// Without a bank connection every bank field is passed as null and so written as NODATA,
		// which keeps the record at its fixed length.
		boolean lBank = iBankverbindung != null;
		feld("2", 1);
		feld("BKNBK", 30);
		feld(lBank ? iBankverbindung.getLand() : null, 3);
		feld(lBank ? iBankverbindung.getBankleitzahl() : null, 15);
		feld(lBank ? iBankverbindung.getKontoinhaber() : null, 60);
		feld(lBank ? iBankverbindung.getIban() : null, 34);
		feld(lBank ? iBankverbindung.getBic() : null, 11);
	}
}
