package dan.util;

/**
 * Typobjekt, das in der Datenbank durch eine Zahl (Tag) gespeichert wird.
 */
public interface UtilLongTyp
{
	Long getDatabaseTag();
}
