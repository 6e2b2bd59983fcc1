/*
 * Reports whether customizing.id87361 is set to true; a missing or other value means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Kundenanpassung 87361: Zeitstempel für die Schnittstelle.
 */
public class CustomID87361
{
	public static boolean isAktive()
	{
		return CustomIDUtil.isAktive("customizing.id87361");
	}
}
