package dan.project.reporter.core.script.util;

import dan.util.logging.DanLogger;

/**
 * Arten der Berichtsskripte.
 */
public enum DanRScriptTyp
{
	/** Skript, das die Daten eines Berichts aufbereitet */
	DATEN,
	/** Skript, das die Ausgabe eines Berichts gestaltet */
	AUSGABE;

	/**
	 * Lädt die Skriptarten vorab (verkürzt den ersten Aufruf eines Berichts).
	 */
	public static void preloadTypes()
	{
		DanLogger.getLogger().debug("Skriptarten geladen: " + values().length);
	}
}
