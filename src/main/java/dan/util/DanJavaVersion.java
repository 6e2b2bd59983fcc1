package dan.util;

/**
 * Prüft, ob die laufende Java-Version freigegeben ist (Java 17 oder neuer).
 */
public final class DanJavaVersion
{
	/** kleinste freigegebene Java-Hauptversion */
	private static final int MINDEST_VERSION = 17;

	private static final DanJavaVersion INSTANCE = new DanJavaVersion();

	private DanJavaVersion()
	{
	}

	public static DanJavaVersion getInstance()
	{
		return INSTANCE;
	}

	/** @return null, wenn die Version passt, sonst eine Beschreibung des Fehlers */
	public String check()
	{
		int lVersion = Runtime.version().feature();
		if (lVersion < MINDEST_VERSION)
		{
			return "Java " + System.getProperty("java.version") + " ist zu alt, benötigt wird Java " + MINDEST_VERSION
					+ " oder neuer";
		}
		return null;
	}
}
