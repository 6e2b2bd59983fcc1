package dan.stammdaten.businessObjects.util;

import dan.application.Application;
import dan.database.DanConnection;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.SystemParameter;

/**
 * Grundlage der Einstellungen eines Mandanten, die als Systemparameter gespeichert sind: liest den
 * Parameter mit der Bezeichnung beim Anlegen (ohne Mandant: der aktuelle Mandant; ohne Bezeichnung
 * keinen).
 */
abstract class MandantSystemParameter
{
	private final SystemParameter iSystemParameter;

	protected MandantSystemParameter(DanConnection pDanConnection, Mandant pMandant, String pBezeichnung) throws Exception
	{
		DanConnection lDanConnection = pDanConnection != null ? pDanConnection : Application.getInstance().getDanConnection();
		iSystemParameter = pBezeichnung == null ? null : SystemParameter.getParameterForMand(pMandant, pBezeichnung, lDanConnection);
	}

	/** Der gespeicherte Parameter; null, wenn die Einstellung nie gespeichert wurde. */
	public SystemParameter getSystemParameter()
	{
		return iSystemParameter;
	}

	/** Der Wert als Wahrheitswert; pVorgabe, wenn es den Parameter nicht gibt. */
	protected boolean isGesetzt(boolean pVorgabe)
	{
		if (iSystemParameter == null || iSystemParameter.getWertBoolean() == null)
		{
			return pVorgabe;
		}
		return iSystemParameter.getWertBoolean().booleanValue();
	}
}
