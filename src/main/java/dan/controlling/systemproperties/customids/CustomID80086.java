/*
 * True when the setting customizing.id80086 is true in any case; an unset setting means off.
 */
package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Kundenanpassung 80086: laufende Nummer der Rechnungspositionen.
 */
public class CustomID80086
{
	public static boolean isAktive()
	{
		return CustomIDUtil.isAktive("customizing.id80086");
	}
}
