package dan.stammdaten.businessObjects;

/**
 * Transaction, die dem Bewohner die naechste freie Fibu-Kontonummer
 * (Person.getNextFibuKontoNr) gibt und ihn speichert. Liefert die Nummer.
 */
class UpdateFibuKontoNrAction implements Transaction
{
	private final Bewohner iBewohner;
	private Object iAlterWert;

	public UpdateFibuKontoNrAction(Bewohner pBewohner)
	{
		iBewohner = pBewohner;
	}

	@Override
	public Object save() throws Exception
	{
		iAlterWert = iBewohner.getValue("PERS_FIBU_KONTO_NR");
		Long lNr = Person.getNextFibuKontoNr(Bewohner.class, "PERS_FIBU_KONTO_NR", Person.PTYP_BEWOHNER);
		iBewohner.setValue("PERS_FIBU_KONTO_NR", lNr);
		iBewohner.save(null);
		return lNr;
	}

	@Override
	public void rollback() throws Exception
	{
		iBewohner.setValue("PERS_FIBU_KONTO_NR", iAlterWert);
	}
}
