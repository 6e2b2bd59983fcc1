package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * News-Ticker: im Entwicklermodus (newsticker.developer=true) werden auch die Nachrichten der Entwicklung gezeigt.
 */
public class CustomNewsTicker
{
	public static boolean isDeveloperMode()
	{
		return CustomIDUtil.isAktive("newsticker.developer");
	}
}
