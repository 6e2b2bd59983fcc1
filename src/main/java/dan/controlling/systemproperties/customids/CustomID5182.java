/*
 * True only when the setting customizing.id5182 reads true, in any case, after trimming spaces.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Kundenanpassung 5182: Pflegewohngeld.
 */
public class CustomID5182
{
	public static boolean isAktive()
	{
		return CustomIDUtil.isAktive("customizing.id5182");
	}
}
