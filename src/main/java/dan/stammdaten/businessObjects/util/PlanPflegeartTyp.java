/*
 * Constants for the four kinds of care that service planning tells apart, plus findTypFor, which
 * maps the type of a Pflegeart onto one of them.
 */
package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.Pflegeart;
import dan.util.UtilLongTypAdapter;

/**
 * Pflegeart, wie sie die Leistungsplanung unterscheidet; ergibt sich aus dem Typ der Pflegeart.
 */
public class PlanPflegeartTyp extends UtilLongTypAdapter
{
	public static final PlanPflegeartTyp VOLLSTATIONAER = new PlanPflegeartTyp(1L, "Vollstationär");
	public static final PlanPflegeartTyp KURZZEITPFLEGE = new PlanPflegeartTyp(2L, "Kurzzeit-/Verhinderungspflege");
	public static final PlanPflegeartTyp TEILSTATIONAER = new PlanPflegeartTyp(3L, "Tages-/Nachtpflege");
	public static final PlanPflegeartTyp BETREUTES_WOHNEN = new PlanPflegeartTyp(4L, "Betreutes Wohnen");

	private PlanPflegeartTyp(long pDatabaseTag, String pDisplayText)
	{
		super(PlanPflegeartTyp.class, Long.valueOf(pDatabaseTag), pDisplayText);
	}

	/** Der Planungs-Typ zur Pflegeart; null ohne Pflegeart oder Typ. */
	public static PlanPflegeartTyp findTypFor(Pflegeart pPflegeart)
	{
		// A missing Pflegeart and a Pflegeart without a type both end in the null result.
		PflegeartTyp lTyp = pPflegeart == null ? null : pPflegeart.getTyp();
		if (lTyp == null)
		{
			return null;
		}
		if (PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(lTyp))
		{
			return VOLLSTATIONAER;
		}
		// Day care and night care both count as TEILSTATIONAER.
		if (PflegeartTyp.TAGESPFLEGE.equals(lTyp) || PflegeartTyp.NACHTPFLEGE.equals(lTyp))
		{
			return TEILSTATIONAER;
		}
		if (PflegeartTyp.BETREUTES_WOHNEN.equals(lTyp))
		{
			return BETREUTES_WOHNEN;
		}
		// Fallback: any type not matched above, for example short-term care or any type added
		// later, is planned as KURZZEITPFLEGE.
		return KURZZEITPFLEGE;
	}
}
