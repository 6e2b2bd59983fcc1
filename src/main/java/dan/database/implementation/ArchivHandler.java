package dan.database.implementation;

import dan.exceptionHandling.DanValidationException;
import dan.util.DanDate;

/**
 * Pruefungen gegen die Loeschgrenze der Archivierung: Daten vor der Loeschgrenze sind archiviert
 * und duerfen nicht mehr bearbeitet werden. Die Archivierung gehoert zum neuen Rahmenwerk, das
 * nicht installiert ist; ohne sie gibt es keine Loeschgrenze.
 */
public class ArchivHandler
{
	private static final ArchivHandler sInstance = new ArchivHandler();

	private ArchivHandler()
	{
	}

	public static ArchivHandler getInstance()
	{
		return sInstance;
	}

	/**
	 * Das Datum muss angegeben sein (eine Loeschgrenze, vor der es nicht liegen duerfte, gibt es
	 * ohne Archivierung nicht).
	 * @throws DanValidationException ohne Datum
	 */
	public void checkLoeschgrenzeErrorWithNull(DanDate pDatum) throws DanValidationException
	{
		if (pDatum == null)
		{
			throw new DanValidationException("Es ist kein Datum angegeben.");
		}
	}
}
