package dan.danReport.util;

/**
 * Auswertung "Kostendeckung Soll/Ist". Das Programm braucht von ihr nur die Darstellungsarten, nach denen ihre
 * Funktionsspalte FUNC_COL_REPORT_ZUSATZ_LOGIK_DARSTELLUNG_TYP filtert.
 */
public class DanRKostendeckungSoll_Ist
{
	/**
	 * Darstellung der Auswertung: je Bewohner oder als Summe.
	 */
	public enum DarstellungReportTyp
	{
		JE_BEWOHNER("je Bewohner"),
		SUMME("Summe");

		private final String iText;

		DarstellungReportTyp(String pText)
		{
			iText = pText;
		}

		@Override
		public String toString()
		{
			return iText;
		}
	}
}
