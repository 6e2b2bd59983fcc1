package dan.stammdaten.businessObjects;

/**
 * Ausdruck der Leistungsnachweise zu Rechnungen; das Layout stellt der Mandant ein
 * (Systemparameter MANDANT_PATH_LAYOUT_LEISTUNGSNACHWEIS mit der Nummer des Layouts).
 */
public class LeistungsnachweisReporter
{
	/** Layout des Leistungsnachweises */
	public enum Layout
	{
		/** ein Nachweis je Bewohner und Monat */
		STANDARD(0L),
		/** Bayern: Nachweis als Anlage je Rechnung */
		BAYERN(1L);

		private final Long iNummer;

		Layout(Long pNummer)
		{
			iNummer = pNummer;
		}

		public Long getNummer()
		{
			return iNummer;
		}
	}
}
