/*
 * Filter search for ambulant operation. It reuses the inherited query flow and changes only the
 * extra where condition. When ambulant mode is active and the intensive-care flag is set, the
 * extra condition is limited to the intensive-care clients returned by the ambulant billing
 * bridge.
 */
package dan.stammdaten.businessObjects;

import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Filtersuche im ambulanten Betrieb: auf Wunsch nur Klienten mit Intensivpflege.
 */
public class WBQueryBewohnerWithFilterHandlerAmbulant extends WBQueryBewohnerWithFilterHandler
{
	/**
	 * Set once in the constructor; it is only used when DanAmbulant.isActive() also holds.
	 */
	private final boolean iIntensivPflegeFilter;

	public WBQueryBewohnerWithFilterHandlerAmbulant(Liste pFilter, boolean pBewerber, DanDate pAktuellVon, DanDate pAktuellBis,
		boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter, Mandant... pMandant)
	{
		// Mandant and the other filter settings go unchanged to the base class, which builds the
		// query.
		super(pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, pMandant);
		iIntensivPflegeFilter = pIntensivPflegeFilter;
	}

	@Override
	protected String getExtraWhere() throws Exception
	{
		// Starts from the base condition, which is null unless only the logged-in user's reference
		// residents are wanted.
		String lWhere = super.getExtraWhere();
		// Both conditions must hold; otherwise the base condition is returned unchanged.
		if (DanAmbulant.isActive() && iIntensivPflegeFilter)
		{
			ArrayList<Bewohner> lIntensivPflegeKlientList = DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();
			// eine leere Liste schraenkt nicht ein (wie in Bewohner.queryBewohnerShort)
			if (!lIntensivPflegeKlientList.isEmpty())
			{
				// A null base is replaced by an empty string so the result still begins with " AND
				// ". For example, with no base condition and clients 3 and 5, the result is " AND
				// " followed by an IN condition on PERS_ID for those two.
				lWhere = (lWhere == null ? "" : lWhere) + " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList);
			}
		}
		return lWhere;
	}
}
