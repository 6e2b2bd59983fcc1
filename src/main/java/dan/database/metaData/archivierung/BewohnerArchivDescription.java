package dan.database.metaData.archivierung;

import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;
import dan.util.Uhr;

/**
 * Archivbeschreibung der Bewohner: bestimmt das Datum, ab dem ein Bewohner oder Bewerber
 * archiviert werden darf.
 */
public class BewohnerArchivDescription extends ArchivDescription
{
	/** Aufbewahrung der Daten eines Bewerbers in Jahren */
	private static final int JAHRE_BEWERBER = 1;
	/** Aufbewahrung der Daten eines Bewohners in Jahren */
	private static final int JAHRE_BEWOHNER = 10;

	/**
	 * Archivdatum ab heute: Bewohner werden laenger aufbewahrt als Bewerber.
	 */
	public DanDate createArchivdatum(Bewohner pBewohner)
	{
		return Uhr.getTime().getDatumOhneZeit().getNextYear(Boolean.TRUE.equals(pBewohner.isBewohner()) ? JAHRE_BEWOHNER : JAHRE_BEWERBER);
	}
}
