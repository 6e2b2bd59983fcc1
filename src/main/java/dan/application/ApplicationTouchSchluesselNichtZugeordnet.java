package dan.application;

import dan.util.thread.DanSwingInvoker;

/**
 * DAN Touch, Schlüssel ohne Mitarbeiter: meldet, dass der Schlüssel erst zugeordnet werden muss, und startet nach
 * der Meldung den Bildschirmschoner.
 */
class ApplicationTouchSchluesselNichtZugeordnet extends DanSwingInvoker {
	private final Application iApplication;

	ApplicationTouchSchluesselNichtZugeordnet(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	public void construct() {
		Application.showFehlenderSchluesselOf(iApplication);
		Application.startBildschirmschonerOf(iApplication);
	}
}
