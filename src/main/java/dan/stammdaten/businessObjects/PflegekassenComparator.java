package dan.stammdaten.businessObjects;

import dan.util.DanDate;

import java.util.Comparator;

/**
 * Reihenfolge der Pflegekassenbeziehungen eines Bewohners: zuerst die gesetzlichen (nicht privat
 * versicherten), dann die zuletzt beginnende zuerst; die erste ist die Pflegekasse des Bewohners.
 */
public class PflegekassenComparator implements Comparator<KostentraegerBeziehung>
{
	@Override
	public int compare(KostentraegerBeziehung pBeziehung1, KostentraegerBeziehung pBeziehung2)
	{
		int lPrivat = Boolean.compare(pBeziehung1.getPrivatversichert().booleanValue(), pBeziehung2.getPrivatversichert().booleanValue());
		if (lPrivat != 0)
		{
			return lPrivat;
		}
		DanDate lVon1 = pBeziehung1.getGueltigVon();
		DanDate lVon2 = pBeziehung2.getGueltigVon();
		if (lVon1 == null || lVon2 == null)
		{
			return lVon1 == lVon2 ? 0 : (lVon1 == null ? 1 : -1);
		}
		return lVon2.compareTo(lVon1);
	}
}
