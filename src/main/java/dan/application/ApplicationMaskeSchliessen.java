/*
 * Swing task that closes the window of a mask by passing its controller to
 * ApplicationProgrammLauncher.disposeDisplay.
 */
package dan.application;

import dan.controlling.basic.BasicController;
import dan.util.thread.DanSwingInvoker;

/**
 * Schließt das Fenster einer zusätzlich geöffneten Maske.
 */
class ApplicationMaskeSchliessen extends DanSwingInvoker {
	private final Application iApplication;
	private final BasicController iController;

	ApplicationMaskeSchliessen(Application pApplication, BasicController pController) {
		iApplication = pApplication;
		iController = pController;
	}

	@Override
	public void construct() {
		ApplicationProgrammLauncher.disposeDisplay(iController);
	}
}
