/*
 * Wraps an object so selection lists can sort it and show it by its text.
 */
package dan.danReport.zusatz.util.sorting;

/**
 * Hülle eines Objekts für Auswahllisten, sortiert nach seinem Text (ohne Groß-/Kleinschreibung).
 */
public class ZusatzObjectSorterDefault<T> implements Comparable<ZusatzObjectSorterDefault<T>>
{
	private final T iObject;

	public ZusatzObjectSorterDefault(T pObject)
	{
		iObject = pObject;
	}

	public T getObject()
	{
		return iObject;
	}

	@Override
	public int compareTo(ZusatzObjectSorterDefault<T> pAnderes)
	{
		// Case-insensitive text comparison; a null object compares as the text "null".
		return String.valueOf(iObject).compareToIgnoreCase(String.valueOf(pAnderes.iObject));
	}

	@Override
	public String toString()
	{
		return String.valueOf(iObject);
	}
}
