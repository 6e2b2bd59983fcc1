/*
 * Orders invoices field by field in the order of the given column names, as a Comparator for
 * sorting. The first column whose values differ decides. Values that refer to business objects are
 * compared by their ids.
 */
package dan.finanz.interfaces.util;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Rechnung;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Sortiert Rechnungen nach den Spalten der Sortierfelder (in dieser Reihenfolge); verweist eine Spalte
 * auf ein Objekt, zählt dessen Id. Leere Werte kommen zuerst.
 */
public class FibuRechnungenComparator implements Comparator<Rechnung>
{
	private final ArrayList<String> iSortierfelder;

	public FibuRechnungenComparator(ArrayList<String> pSortierfelder)
	{
		iSortierfelder = pSortierfelder;
	}

	@Override
	public int compare(Rechnung pRechnung1, Rechnung pRechnung2)
	{
		for (String lFeld : iSortierfelder)
		{
			int lErgebnis = vergleiche(pRechnung1.getValue(lFeld), pRechnung2.getValue(lFeld));
			if (lErgebnis != 0)
			{
				return lErgebnis;
			}
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	private static int vergleiche(Object pWert1, Object pWert2)
	{
		// A referenced object counts by its id, so two invoices for the same object compare as
		// equal in that column.
		Object lWert1 = pWert1 instanceof BusinessObject ? ((BusinessObject) pWert1).getId() : pWert1;
		Object lWert2 = pWert2 instanceof BusinessObject ? ((BusinessObject) pWert2).getId() : pWert2;
		if (lWert1 == null || lWert2 == null)
		{
			// Null sorts before any value; two nulls are equal, and the next column decides.
			return lWert1 == lWert2 ? 0 : (lWert1 == null ? -1 : 1);
		}
		if (lWert1 instanceof Comparable)
		{
			return ((Comparable<Object>) lWert1).compareTo(lWert2);
		}
		// The fallback compares text, so values that are not Comparable order lexically; for
		// example "10" comes before "9".
		return lWert1.toString().compareTo(lWert2.toString());
	}
}
