package dan.application;

import dan.util.thread.DanSwingInvoker;

/**
 * DAN Touch, Schlüssel ohne Mitarbeiter: meldet, dass der Schlüssel erst zugeordnet werden muss, und startet nach
 * der Meldung den Bildschirmschoner.
 */
class ApplicationClosure5 extends DanSwingInvoker {
	private final Application iApplication;

	ApplicationClosure5(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	public void construct() {
		Application.showFehlenderSchluesselOf(iApplication);
		Application.startBildschirmschonerOf(iApplication);
	}
}
