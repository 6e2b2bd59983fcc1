package dan.finanz.dta.model;

import java.util.HashMap;

/**
 * Daten des DTA-Exports. Die Annahmestellen der Kassen werden je Lauf zwischengespeichert; jede Abrechnung beginnt mit
 * leerem Zwischenspeicher, damit geaenderte Annahmestellen gelten.
 */
public class DTA_ExportModel
{
	private static final HashMap<Long, Object> sAnnahmestellenMap = new HashMap<Long, Object>();

	private DTA_ExportModel()
	{
	}

	public static void clearAnnahmestellenMap()
	{
		synchronized (sAnnahmestellenMap)
		{
			sAnnahmestellenMap.clear();
		}
	}
}
