/*
 * Reports whether the setting customizing.id184493 is true, ignoring case and surrounding spaces.
 */
package dan.controlling.systemproperties;

/**
 * Kundenanpassung 184493: eindeutige FiBu-Klientennummer.
 */
public class CustomID184493
{
	public static boolean isAktive()
	{
		return CustomIDUtil.isAktive("customizing.id184493");
	}
}
