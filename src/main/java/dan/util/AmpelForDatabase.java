package dan.util;

/**
 * Ampelstatus (rot/gelb/grün), in der Datenbank als Zahl gespeichert, z.B. der Stand einer Datenübermittlung.
 */
public class AmpelForDatabase extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final AmpelForDatabase RED = new AmpelForDatabase(1L, "rot");
	public static final AmpelForDatabase YELLOW = new AmpelForDatabase(2L, "gelb");
	public static final AmpelForDatabase GREEN = new AmpelForDatabase(3L, "grün");

	private AmpelForDatabase(Long pDatabaseTag, String pDisplayText)
	{
		super(AmpelForDatabase.class, pDatabaseTag, pDisplayText);
	}
}
