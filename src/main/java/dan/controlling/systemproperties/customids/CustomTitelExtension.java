package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Zusatz vor dem Fenstertitel (Einstellung titel.extension), z.B. zur Unterscheidung von Test und Produktion.
 */
public class CustomTitelExtension
{
	/**
	 * Der Zusatz oder null, wenn keiner eingestellt ist.
	 */
	public static String getTitelExt()
	{
		String lWert = CustomIDUtil.getWert("titel.extension");
		return lWert == null || lWert.isEmpty() ? null : lWert;
	}
}
