package dan.util;

/**
 * Typobjekt, das in der Datenbank durch einen Text (Tag) gespeichert wird.
 */
public interface UtilStringTyp
{
	String getDatabaseTag();
}
