package dan.finanz.interfaces.sap_AWOBraunschweig;

/**
 * Mahndaten (BKNB5) eines Debitors: Satzart 2, Tabelle (30), Mahnverfahren = Kontengruppe (4),
 * Konto des Mahnempfängers (10).
 */
public class SAP_AWOBraunschweigPersonenBKNB5 extends SAP_AWOBraunschweigSatz
{
	public SAP_AWOBraunschweigPersonenBKNB5(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu);
	}

	@Override
	protected void fuelleFelder() throws Exception
	{
		feld("2", 1);
		feld("BKNB5", 30);
		feld(iKontengruppe, 4);
		feld(iPersonenkonto.getKontonummer(), 10);
	}
}
