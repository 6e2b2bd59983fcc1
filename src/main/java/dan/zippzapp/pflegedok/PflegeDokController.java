package dan.zippzapp.pflegedok;

import dan.controlling.basic.WBNewFrameworkPanelHandler;

/**
 * Pflegedokumentation (ZippZapp, auf diesem System nicht vorhanden): hier nur die Kennungen ihrer Panels im neuen
 * Framework, die andere Masken als Register einbinden.
 */
public final class PflegeDokController
{
	/** Register "Visitenkarte" des Klienten */
	public static final WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_VISITENKARTE =
		new WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit("NEW_FRAMEWORK_VISITENKARTE");

	private PflegeDokController()
	{
	}
}
