package dan.danReport.util.bewohnerMitSonderprotokollen;

/**
 * Art eines Sonderprotokolls der Auswertung "Bewohner mit Sonderprotokollen"; nach ihr filtert die
 * Funktionsspalte FUNC_COL_REPORT_ZUSATZ_LOGIK_PROTOKOLLART.
 */
public enum DanRBewohnerMitSonderprotokollenProtokollart
{
	STURZ("Sturzprotokoll"),
	WUNDE("Wundprotokoll"),
	SCHMERZ("Schmerzprotokoll"),
	TRINKEN("Trinkprotokoll"),
	FREIHEITSENTZUG("Protokoll freiheitsentziehender Maßnahmen");

	private final String iText;

	DanRBewohnerMitSonderprotokollenProtokollart(String pText)
	{
		iText = pText;
	}

	@Override
	public String toString()
	{
		return iText;
	}
}
