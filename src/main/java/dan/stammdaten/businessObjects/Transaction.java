package dan.stammdaten.businessObjects;

/**
 * Arbeit, die TransactionHandler in einer Datenbanktransaktion ausfuehrt.
 */
public interface Transaction
{
	/** Fuehrt die Arbeit aus; das Ergebnis gibt TransactionHandler.save zurueck. */
	Object save() throws Exception;

	/** Wird nach dem Zuruecksetzen der Datenbanktransaktion aufgerufen. */
	void rollback() throws Exception;
}
