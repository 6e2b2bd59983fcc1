package dan.stammdaten.businessObjects.util;

/**
 * Ein Datenobjekt der Anwendung; Listen solcher Objekte lassen sich sortieren.
 */
public interface DanDataObject extends Comparable<DanDataObject>
{
	@Override
	int compareTo(DanDataObject pObject);
}
