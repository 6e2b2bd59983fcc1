package dan.util;

/**
 * Bundesland (Tag 0..15 in alphabetischer Reihenfolge).
 */
public class Bundesland extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	private static final String[] NAMEN = { "Baden-Württemberg", "Bayern", "Berlin", "Brandenburg", "Bremen", "Hamburg",
			"Hessen", "Mecklenburg-Vorpommern", "Niedersachsen", "Nordrhein-Westfalen", "Rheinland-Pfalz", "Saarland",
			"Sachsen", "Sachsen-Anhalt", "Schleswig-Holstein", "Thüringen" };

	/** DTA-Tarifbereich (Schluessel des Bundeslandes im Datentraegeraustausch) je Bundesland in der Reihenfolge von NAMEN */
	private static final String[] TARIFBEREICHE = { "01", "02", "03", "12", "04", "05", "06", "15", "07", "08", "09", "10", "13", "14", "11", "16" };

	private static final Bundesland[] BUNDESLAENDER = new Bundesland[NAMEN.length];

	static
	{
		for (int i = 0; i < NAMEN.length; i++)
		{
			BUNDESLAENDER[i] = new Bundesland(i);
		}
	}

	private Bundesland(int pNr)
	{
		super(Bundesland.class, Long.valueOf(pNr), NAMEN[pNr]);
	}

	/** Zum Laden aus der Datenbank */
	public Bundesland(Long pDatabaseTag)
	{
		this(pDatabaseTag.intValue());
	}

	/** @param pNr 0..15 (z.B. 3 = Brandenburg) */
	public static Bundesland getBundesland(int pNr)
	{
		return BUNDESLAENDER[pNr];
	}

	/** @return der zweistellige DTA-Tarifbereich des Bundeslandes */
	public String getTarifbereich()
	{
		return TARIFBEREICHE[getDatabaseTag().intValue()];
	}
}
