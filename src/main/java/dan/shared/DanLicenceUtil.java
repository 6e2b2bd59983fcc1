package dan.shared;

/**
 * Hilfen zur Lizenzverwaltung.
 */
public class DanLicenceUtil
{
	private static final DanLicenceUtil sInstance = new DanLicenceUtil();

	public static DanLicenceUtil getInstance()
	{
		return sInstance;
	}

	/**
	 * Gibt die angeforderten Lizenzen zurück (beim Abmelden und beim Mandantenwechsel).
	 */
	public void rejectLicences()
	{
		DanLicence.getHandler().rejectLicences();
	}
}
