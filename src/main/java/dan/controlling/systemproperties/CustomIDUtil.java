package dan.controlling.systemproperties;

/**
 * Schalter einer Kundenanpassung. Eine Anpassung ist aus, solange die Einstellungen sie nicht mit
 * &lt;Schlüssel&gt;=true einschalten.
 */
public class CustomIDUtil
{
	private final String iSchluessel;

	public CustomIDUtil(String pSchluessel)
	{
		iSchluessel = pSchluessel;
	}

	public boolean isAktive()
	{
		return isAktive(iSchluessel);
	}

	public static boolean isAktive(String pSchluessel)
	{
		return "true".equalsIgnoreCase(getWert(pSchluessel));
	}

	/**
	 * Wert der Einstellung pSchluessel (null, wenn nicht gesetzt).
	 */
	public static String getWert(String pSchluessel)
	{
		String lWert = SystemPropertiesHandler.getInstance().getProperty(pSchluessel);
		return lWert != null ? lWert.trim() : null;
	}
}
