package dan.database.metaData;

/**
 * Verhalten beim Loeschen des Master-Datensatzes.
 */
public enum DependendTableOnDeleteRule
{
	/** abhaengige Zeilen werden mitgeloescht */
	CASCADE,
	/** Loeschen wird verweigert, solange abhaengige Zeilen existieren */
	RESTRICT
}
