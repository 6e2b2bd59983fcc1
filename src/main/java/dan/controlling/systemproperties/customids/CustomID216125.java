package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Kundenanpassung 216125: Abrechnung ohne zusätzliche Prüfung der Abrechnungsmonate.
 */
public class CustomID216125
{
	public static boolean isAktive()
	{
		return CustomIDUtil.isAktive("customizing.id216125");
	}
}
