/*
 * Fixed care types with tags 1 to 7 and display texts, held as UtilLongTypAdapter constants.
 * Because the constructor is private, only the constants declared here exist.
 */
package dan.stammdaten.businessObjects.util;

import dan.util.UtilLongTypAdapter;

/**
 * Typ einer Pflegeart.
 */
public class PflegeartTyp extends UtilLongTypAdapter
{
	public static final PflegeartTyp VOLLSTATIONAEREPFLEGE = new PflegeartTyp(1L, "Vollstationäre Pflege");
	public static final PflegeartTyp KURZZEITPFLEGE = new PflegeartTyp(2L, "Kurzzeitpflege");
	public static final PflegeartTyp VERHINDERUNGSPFLEGE = new PflegeartTyp(3L, "Verhinderungspflege");
	public static final PflegeartTyp TAGESPFLEGE = new PflegeartTyp(4L, "Tagespflege");
	public static final PflegeartTyp NACHTPFLEGE = new PflegeartTyp(5L, "Nachtpflege");
	/**
	 * A separate type with tag 6, distinct from KURZZEITPFLEGE with tag 2.
	 */
	public static final PflegeartTyp KURZZEITPFLEGE_39c_SGB_V = new PflegeartTyp(6L, "Kurzzeitpflege (§39c SGB V)");
	public static final PflegeartTyp BETREUTES_WOHNEN = new PflegeartTyp(7L, "Betreutes Wohnen");

	private PflegeartTyp(long pDatabaseTag, String pDisplayText)
	{
		super(PflegeartTyp.class, Long.valueOf(pDatabaseTag), pDisplayText);
	}
}
