package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Zeigt das Anwendungsverzeichnis im Fenstertitel (Einstellung titel.extension.dir=true).
 */
public class CustomTitelExtensionDir
{
	public static boolean isAktive()
	{
		return CustomIDUtil.isAktive("titel.extension.dir");
	}
}
