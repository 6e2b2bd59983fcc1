package dan.application;

/**
 * DAN Touch, Schlüssel eines nicht mehr aktuellen Mitarbeiters: meldet, dass die Anmeldung abgebrochen wurde.
 */
class ApplicationClosure implements Runnable {
	private final Application iApplication;

	ApplicationClosure(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	public void run() {
		Application.showInfoOnTouchLoginAbortOf(iApplication, "login.touch.abbruch.userNichtAktuell");
	}
}
