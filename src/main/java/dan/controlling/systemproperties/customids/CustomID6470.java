/*
 * Reports whether customizing.id6470 is switched on, meaning its trimmed value equals true in any
 * case.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Kundenanpassung 6470: eigener Nummernkreis der Bewohner.
 */
public class CustomID6470
{
	public static boolean isAktive()
	{
		return CustomIDUtil.isAktive("customizing.id6470");
	}
}
