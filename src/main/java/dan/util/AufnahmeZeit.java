package dan.util;

/**
 * Stand der Aufnahme eines Bewohners bezogen auf heute: aktuell aufgenommen, ehemalig oder zukünftig.
 */
public class AufnahmeZeit extends UtilStringTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final AufnahmeZeit AKTUELL = new AufnahmeZeit("A", "aktuell");
	public static final AufnahmeZeit EHEMALIG = new AufnahmeZeit("E", "ehemalig");
	public static final AufnahmeZeit ZUKUENFTIG = new AufnahmeZeit("Z", "zukünftig");

	private AufnahmeZeit(String pDatabaseTag, String pDisplayText)
	{
		super(AufnahmeZeit.class, pDatabaseTag, pDisplayText);
	}
}
