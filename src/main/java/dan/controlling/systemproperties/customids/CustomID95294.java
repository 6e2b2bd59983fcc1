/*
 * True only when customizing.id95294 holds true, ignoring case and leading or trailing spaces.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Kundenanpassung 95294: Auswertungsgruppen.
 */
public class CustomID95294
{
	public static boolean isAktive()
	{
		return CustomIDUtil.isAktive("customizing.id95294");
	}
}
