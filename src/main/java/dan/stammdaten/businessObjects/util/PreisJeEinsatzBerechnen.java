package dan.stammdaten.businessObjects.util;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.Mandant;

/**
 * Preise werden je Einsatz berechnet (ambulant); ohne Einstellung gilt ja.
 * Gespeichert als Systemparameter MANDANT_PREIS_JE_EINSATZ_BERECHNEN des Mandanten.
 */
public class PreisJeEinsatzBerechnen extends MandantSystemParameter
{
	public static final String BEZEICHNUNG = "MANDANT_PREIS_JE_EINSATZ_BERECHNEN";

	public PreisJeEinsatzBerechnen(DanConnection pDanConnection, Mandant pMandant) throws Exception
	{
		super(pDanConnection, pMandant, BEZEICHNUNG);
	}

	public boolean isPreisJeEinsaztBerechnen()
	{
		return isGesetzt(true);
	}
}
