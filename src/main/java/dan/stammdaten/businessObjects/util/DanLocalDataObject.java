package dan.stammdaten.businessObjects.util;

/**
 * Ein Datenobjekt, das in der Datenbank ueber eine eigene Kennung (vorlaeufige Id) bzw. einen Tag
 * gespeichert wird.
 */
public interface DanLocalDataObject
{
	/** Kennung, unter der das Objekt in einer Zahlenspalte steht */
	Long getInterimId();

	/** Gespeicherter Wert (Long oder String) */
	Object getDatabaseTag();
}
