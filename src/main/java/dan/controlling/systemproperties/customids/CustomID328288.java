package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.CustomIDUtil;

/**
 * Kundenanpassung 328288: Schnittstellenfelder der Personen. Die Einstellung customizing.id328288 ist "edit"
 * (Felder in der Maske bearbeitbar) oder "schnittstelle" (Felder werden von der Schnittstelle gefüllt).
 */
public class CustomID328288
{
	public static boolean isEditOderSchnittstelle()
	{
		String lWert = CustomIDUtil.getWert("customizing.id328288");
		return "edit".equalsIgnoreCase(lWert) || "schnittstelle".equalsIgnoreCase(lWert);
	}
}
