/*
 * Orders residents by last name, then first name, then birth date; each later key decides only
 * when all earlier ones are equal.
 */
package dan.util.comparator;

import java.util.Comparator;

import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanUtil;

/**
 * Sortiert Bewohner nach Nachname, Vorname und Geburtsdatum.
 */
public class BewohnerComparator implements Comparator<Bewohner>
{
	@Override
	public int compare(Bewohner pBewohner1, Bewohner pBewohner2)
	{
		// Both name comparisons pass true, while the birth date comparison passes false.
		int lVergleich = DanUtil.compareString(pBewohner1.getNachname(), pBewohner2.getNachname(), true);
		if (lVergleich == 0)
		{
			lVergleich = DanUtil.compareString(pBewohner1.getVorname(), pBewohner2.getVorname(), true);
		}
		if (lVergleich == 0)
		{
			lVergleich = DanUtil.compareTo(pBewohner1.getGeburtsdatum(), pBewohner2.getGeburtsdatum(), false);
		}
		return lVergleich;
	}
}
