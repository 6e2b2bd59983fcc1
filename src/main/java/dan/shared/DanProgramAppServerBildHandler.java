package dan.shared;

import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Bildspeicher des Applikationsservers (Fotos der Personen).
 */
public interface DanProgramAppServerBildHandler
{
	enum BILD_TYPE
	{
		BEWOHNER
	}

	/**
	 * Prüft vor dem Speichern die Dateiangabe der Spalte pColumn (Pfad des Bildes).
	 */
	void checkFileDefinitionTempLocal(BusinessObject pBusinessObject, String pColumn) throws Exception;
}
