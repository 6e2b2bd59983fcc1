package dan.util.versions;

import dan.util.UtilLongTypAdapter;

/**
 * Datenstand einer Person (Spalte PERS_VERSION). Personen ohne gespeicherten Stand gelten als Version 1.
 */
public class PersonVersion extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final PersonVersion VERSION_1 = new PersonVersion(1L, "Version 1");

	private PersonVersion(Long pDatabaseTag, String pDisplayText)
	{
		super(PersonVersion.class, pDatabaseTag, pDisplayText);
	}

	/** Zugriff auf die Versionen (über UtilTypeHandler) */
	public static class Storage
	{
		public PersonVersion getVersion_1()
		{
			return VERSION_1;
		}

		/** @return der Stand, mit dem neue Personen angelegt werden */
		public PersonVersion getCurrentVersion()
		{
			return VERSION_1;
		}
	}
}
