/*
 * Process-wide singleton giving access to master-data storage objects. Its single Stammdaten
 * creates one PersonVersion storage and one CannylineMappeTyp storage when the handler is built,
 * and every caller receives those same instances.
 */
package dan.util;

import dan.util.versions.PersonVersion;

/**
 * Zugang zu den Typklassen, deren Werte über Storage-Objekte abgefragt werden.
 */
public final class UtilTypeHandler
{
	/**
	 * Created during class initialisation, so both storages already exist by the first getInstance
	 * call.
	 */
	private static final UtilTypeHandler INSTANCE = new UtilTypeHandler();

	private final Stammdaten iStammdaten = new Stammdaten();

	private UtilTypeHandler()
	{
	}

	public static UtilTypeHandler getInstance()
	{
		return INSTANCE;
	}

	public Stammdaten getStammdaten()
	{
		return iStammdaten;
	}

	/** Typen der Stammdaten */
	public static class Stammdaten
	{
		private final PersonVersion.Storage iPersonVersionStorage = new PersonVersion.Storage();
		private final CannylineMappeTyp.Storage iCannylineMappeTypen = new CannylineMappeTyp.Storage();

		public PersonVersion.Storage getPersonVersionStorage()
		{
			return iPersonVersionStorage;
		}

		public CannylineMappeTyp.Storage getCannylineMappeTypen()
		{
			return iCannylineMappeTypen;
		}
	}
}
