package dan.controlling;

import dan.database.DanConnection;
import dan.exceptionHandling.DanValidationException;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.sap_AWOBraunschweig.SAP_AWOBraunschweigFibu;
import dan.stammdaten.businessObjects.SystemParameter;

/**
 * Liefert die Fibu-Schnittstelle, die der Mandant eingestellt hat (Systemparameter {@link #SYSP_FIBU_SCHNITTSTELLE}).
 */
public class DanFactoryFibu
{
	/** Systemparameter des Mandanten: Name der Fibu-Schnittstelle */
	public static final String SYSP_FIBU_SCHNITTSTELLE = "MANDANT_FIBU_SCHNITTSTELLE";
	/** Wert des Systemparameters für die SAP-Schnittstelle der AWO Braunschweig */
	public static final String SCHNITTSTELLE_SAP_AWO_BRAUNSCHWEIG = "SAP_AWOBraunschweig";

	private DanFactoryFibu()
	{
	}

	/**
	 * @return die Schnittstelle des aktuellen Mandanten der Verbindung
	 * @throws DanValidationException wenn der Mandant keine (bekannte) Schnittstelle eingestellt hat
	 */
	public static AbstractFibuInterface getFibuInterface(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		SystemParameter lParameter = SystemParameter.getParameterForMand(pDanConnection.getCurrentMandant(), SYSP_FIBU_SCHNITTSTELLE, pDanConnection);
		String lName = lParameter == null ? null : lParameter.getWert();
		if (SCHNITTSTELLE_SAP_AWO_BRAUNSCHWEIG.equals(lName))
		{
			return new SAP_AWOBraunschweigFibu(pDanConnection, pUebergabeTyp);
		}
		throw new DanValidationException("F\u00fcr den Mandanten ist keine Fibu-Schnittstelle eingestellt (Systemparameter " + SYSP_FIBU_SCHNITTSTELLE
				+ (lName == null ? "" : ": " + lName) + ").");
	}
}
