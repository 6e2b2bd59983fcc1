package dan.database;

/**
 * Aufzaehlung, deren Werte in der Datenbank mit einer Zahl gespeichert werden.
 * @param <T> die Aufzaehlung selbst
 */
public interface DanPersistentEnum<T>
{
	/** gespeicherter Wert */
	Long getDatabaseTag();
}
