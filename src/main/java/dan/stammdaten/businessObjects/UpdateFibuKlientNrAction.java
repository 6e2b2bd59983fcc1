package dan.stammdaten.businessObjects;

import dan.application.Application;

/**
 * Transaction, die dem Bewohner die naechste freie Fibu-Klientennummer
 * (Bewohner.getNextFibuKlientenNr) gibt und ihn speichert. Liefert die Nummer.
 */
class UpdateFibuKlientNrAction implements Transaction
{
	private final Bewohner iBewohner;
	private Object iAlterWert;

	public UpdateFibuKlientNrAction(Bewohner pBewohner)
	{
		iBewohner = pBewohner;
	}

	@Override
	public Object save() throws Exception
	{
		iAlterWert = iBewohner.getValue("PERS_FIBU_KLIENT_NR");
		Long lNr = Bewohner.getNextFibuKlientenNr(Application.getInstance().getDanConnection());
		iBewohner.setValue("PERS_FIBU_KLIENT_NR", lNr);
		iBewohner.save(null);
		return lNr;
	}

	@Override
	public void rollback() throws Exception
	{
		iBewohner.setValue("PERS_FIBU_KLIENT_NR", iAlterWert);
	}
}
