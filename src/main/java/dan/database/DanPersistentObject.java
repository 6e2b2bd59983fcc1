package dan.database;

/**
 * Objekt, das in der Datenbank ueber eine Zahl (Interim-Id) gespeichert wird.
 */
public interface DanPersistentObject
{
	Object getInterimId();
}
