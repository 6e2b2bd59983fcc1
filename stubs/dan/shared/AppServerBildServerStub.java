package dan.shared;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.logging.DanLogger;

/**
 * STAND-IN for the application server's picture store (host not present on this machine).
 * <p>
 * The real store takes a picture that was chosen locally (a temporary local file definition in the photo column)
 * and moves it to the server. Without a server the picture stays at its local path: the column keeps its value.
 */
public class AppServerBildServerStub implements DanProgramAppServerBildHandler
{
	@Override
	public void checkFileDefinitionTempLocal(BusinessObject pBusinessObject, String pColumn)
	{
		Object lWert = pBusinessObject.getValue(pColumn);
		if (lWert != null)
		{
			DanLogger.getLogger().debug("Bildspeicher (Stellvertreter): Bild bleibt lokal: " + lWert);
		}
	}
}
