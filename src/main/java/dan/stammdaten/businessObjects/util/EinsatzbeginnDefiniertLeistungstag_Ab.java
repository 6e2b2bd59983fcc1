package dan.stammdaten.businessObjects.util;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.util.DanDate;

/**
 * Ab wann der Beginn eines Einsatzes den Leistungstag bestimmt (ambulant). Gespeichert als Datum
 * im Systemparameter MANDANT_EINSATZBEGINN_LEISTUNGSTAG_AB; ohne Parameter nie.
 */
public class EinsatzbeginnDefiniertLeistungstag_Ab extends MandantSystemParameter
{
	public static final String BEZEICHNUNG = "MANDANT_EINSATZBEGINN_LEISTUNGSTAG_AB";

	private final DanDate iGueltigVon;

	public EinsatzbeginnDefiniertLeistungstag_Ab(DanConnection pDanConnection, Mandant pMandant) throws Exception
	{
		super(pDanConnection, pMandant, BEZEICHNUNG);
		SystemParameter lParameter = getSystemParameter();
		iGueltigVon = lParameter == null ? null : lParameter.getWertDanDate();
	}

	public DanDate getGueltigVon()
	{
		return iGueltigVon;
	}
}
