package dan.util;

/**
 * Art der Dokumentationsmappe eines Bewohners für die mobile Dokumentation (Spalte PERS_MAPPE).
 */
public class CannylineMappeTyp extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final CannylineMappeTyp KEINE_MAPPE = new CannylineMappeTyp(0L, "keine Mappe");
	public static final CannylineMappeTyp MANUELLE_DOKUMENTATION = new CannylineMappeTyp(1L, "manuelle Dokumentation");

	private CannylineMappeTyp(Long pDatabaseTag, String pDisplayText)
	{
		super(CannylineMappeTyp.class, pDatabaseTag, pDisplayText);
	}

	/** Zugriff auf die Mappentypen (über {@link UtilTypeHandler}) */
	public static class Storage
	{
		public CannylineMappeTyp getKeineMappe()
		{
			return KEINE_MAPPE;
		}

		public CannylineMappeTyp getManuelleDokumentation()
		{
			return MANUELLE_DOKUMENTATION;
		}
	}
}
