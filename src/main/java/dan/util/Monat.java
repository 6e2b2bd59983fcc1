package dan.util;

/**
 * Kalendermonat (Tag 1..12), z.B. der Buchungsmonat einer Leistung.
 */
public class Monat extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	private static final String[] MONATSNAMEN = { "Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August",
			"September", "Oktober", "November", "Dezember" };

	private static final Monat[] MONATE = new Monat[12];

	static
	{
		for (int i = 0; i < 12; i++)
		{
			MONATE[i] = new Monat(i + 1);
		}
	}

	private Monat(int pMonat)
	{
		super(Monat.class, Long.valueOf(pMonat), MONATSNAMEN[pMonat - 1]);
	}

	/** Zum Laden aus der Datenbank: der Monat zum Tag */
	public Monat(Long pDatabaseTag)
	{
		this(pDatabaseTag.intValue());
	}

	/** @param pMonat 1..12 */
	public static Monat createMonat(int pMonat)
	{
		return MONATE[pMonat - 1];
	}

	/** @param pMonat 1..12 */
	public static String getMonatsname(int pMonat)
	{
		return MONATSNAMEN[pMonat - 1];
	}

	/** @return z.B. "März 2024" */
	public static String getMonatsnameUndJahr(DanDate pDatum)
	{
		return getMonatsname(pDatum.getMonth()) + " " + pDatum.getYear();
	}
}
