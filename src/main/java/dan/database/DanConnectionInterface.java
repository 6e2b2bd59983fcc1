package dan.database;

/**
 * Sicht auf eine Datenbankverbindung, wie sie Parameter und Formatierer weiterreichen.
 */
public interface DanConnectionInterface
{
	/** true, solange eine Transaktion der Verbindung laeuft */
	boolean isInTransaction();
}
