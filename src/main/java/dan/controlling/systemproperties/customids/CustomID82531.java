/*
 * Checks customizing.id82531; it is on only when the trimmed value equals true, ignoring case.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Kundenanpassung 82531: Sammelrechnungen wie Anpassung 5182.
 */
public class CustomID82531
{
	public static boolean isAktive()
	{
		return CustomIDUtil.isAktive("customizing.id82531");
	}
}
