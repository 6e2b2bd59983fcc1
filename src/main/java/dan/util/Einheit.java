package dan.util;

/**
 * Abrechnungseinheit einer Leistung.
 */
public class Einheit extends UtilStringTypAdapter
{
	private static final long serialVersionUID = 1L;

	/** je Tag: Anzahl = Tage im Zeitraum */
	public static final Einheit TAG = new Einheit("T", "Tag");
	/** Tagessatz mal Faktor (z.B. 30,42 Tage im Monat) */
	public static final Einheit FAKTOR = new Einheit("F", "Faktor");
	public static final Einheit MONAT = new Einheit("M", "Monat");
	public static final Einheit QUARTAL = new Einheit("Q", "Quartal");
	public static final Einheit JAHR = new Einheit("J", "Jahr");
	/** frei erfasste Anzahl */
	public static final Einheit STUECK = new Einheit("S", "Stück");

	private Einheit(String pDatabaseTag, String pDisplayText)
	{
		super(Einheit.class, pDatabaseTag, pDisplayText);
	}

	/** @return true, wenn die Anzahl aus dem Zeitraum folgt und nicht erfasst wird */
	public boolean isAnzahlBerechnet()
	{
		return !STUECK.equals(this);
	}

	/** @return true, wenn je Tag ein Einzelnachweis geführt werden kann */
	public boolean isEinzelnachweisEinheit()
	{
		return TAG.equals(this);
	}
}
