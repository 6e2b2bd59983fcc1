package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Kundenanpassung 260366: gemeinsamer Nummernkreis der Kranken- und Pflegekassen.
 */
public class CustomID260366
{
	public static boolean isAktive()
	{
		return CustomIDUtil.isAktive("customizing.id260366");
	}
}
