package dan.keyreader.events;

/**
 * Zustand des Schlüssellesers.
 */
public enum DanKeyReaderStatus
{
	/** kein Lesegerät angeschlossen */
	KEIN_LESEGERAET,
	/** Lesegerät ohne Schlüssel */
	KEIN_SCHLUESSEL,
	/** ein Schlüssel steckt */
	SCHLUESSEL_ERKANNT
}
