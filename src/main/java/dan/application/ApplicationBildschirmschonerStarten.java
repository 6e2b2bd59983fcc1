/*
 * Swing task that asks the shared TMaskeHandler for its screensaver mask and starts that mask.
 */
package dan.application;

import dan.util.TMaskeHandler;
import dan.util.thread.DanSwingInvoker;

/**
 * DAN Touch: startet die Maske des Bildschirmschoners.
 */
class ApplicationBildschirmschonerStarten extends DanSwingInvoker {
	private final Application iApplication;

	ApplicationBildschirmschonerStarten(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	public void construct() {
		TMaskeHandler.getInstance().startMaske(TMaskeHandler.getInstance().getScreensaver());
	}
}
