package dan.finanz.interfaces.sap_AWOBraunschweig;

/**
 * Kopfsatz (BKN00) eines Debitors: Satzart 1, Transaktion (20: XD01 anlegen, XD02 ändern), Debitor (16),
 * Buchungskreis (4), Kontengruppe (4).
 */
public class SAP_AWOBraunschweigPersonenXD0x extends SAP_AWOBraunschweigSatz
{
	public SAP_AWOBraunschweigPersonenXD0x(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu);
	}

	@Override
	protected void fuelleFelder() throws Exception
	{
		feld("1", 1);
		feld(iPersonenkonto.isNewKonto() ? "XD01" : "XD02", 20);
		feld(iPersonenkonto.getKontonummer(), 16);
		feld(getBuchungskreis(), 4);
		feld(iKontengruppe, 4);
	}
}
