package dan.stammdaten.businessObjects;

import org.apache.logging.log4j.LogManager;

/**
 * Protokolliert Fehler der Datenzugriffe unter dem Namen der Klasse, in der sie auftraten.
 */
public final class Logger
{
	private Logger()
	{
	}

	public static void printMessage(Exception pException, Class<?> pKlasse)
	{
		LogManager.getLogger(pKlasse).error(pException.getMessage(), pException);
	}
}
