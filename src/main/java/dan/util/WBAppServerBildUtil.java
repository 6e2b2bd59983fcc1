package dan.util;

import dan.shared.DanProgram;
import dan.shared.DanProgramAppServerBildHandler;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.logging.DanLogger;

/**
 * Übergibt das Foto einer Person beim Speichern an den Bildspeicher des Applikationsservers und räumt auf, wenn das
 * Speichern danach scheitert.
 */
public class WBAppServerBildUtil
{
	/**
	 * Prüft, ob in der Spalte pColumn ein neu gewähltes, lokales Bild steht, und übergibt es dem Bildspeicher.
	 *
	 * @param pPfad Pfad des Bildes vor dem Speichern
	 * @param pBreite Breite des Bildes im Bildspeicher
	 * @param pHoehe Höhe des Bildes im Bildspeicher
	 * @return Verweis auf das Bild, wie er nach der Übergabe in der Spalte steht (null ohne Bild)
	 */
	public String checkBildAppServerImageNew(BusinessObject pBusinessObject, String pColumn, String pPfad,
			DanProgramAppServerBildHandler.BILD_TYPE pTyp, int pBreite, int pHoehe) throws Exception
	{
		if (DanUtil.isEmpty(pPfad))
		{
			return null;
		}
		DanProgram.getActivatedProgram().getAppServerHandler().getBildServer().checkFileDefinitionTempLocal(pBusinessObject, pColumn);
		Object lVerweis = pBusinessObject.getValue(pColumn);
		return lVerweis == null ? pPfad : lVerweis.toString();
	}

	/**
	 * Nach einem gescheiterten Speichern: die Spalte erhält wieder den Pfad von vorher; ein inzwischen im Bildspeicher
	 * abgelegter Verweis wird protokolliert, damit er nicht verloren geht.
	 */
	public void exceptionHandlerBilderAppServer(Exception pEx, String pVerweis, BusinessObject pBusinessObject, String pColumn,
			String pPfad)
	{
		if (pVerweis != null && !pVerweis.equals(pPfad))
		{
			DanLogger.getLogger().warn("Speichern gescheitert, Bild " + pVerweis + " bleibt ungenutzt im Bildspeicher", pEx);
			pBusinessObject.setValue(pColumn, pPfad);
		}
	}
}
