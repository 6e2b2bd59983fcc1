package dan.application;

/**
 * DAN Touch, Schlüssel eines nicht mehr aktuellen Mitarbeiters: meldet, dass die Anmeldung abgebrochen wurde.
 */
class ApplicationTouchAbbruchUserNichtAktuell implements Runnable {
	private final Application iApplication;

	ApplicationTouchAbbruchUserNichtAktuell(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	public void run() {
		Application.showInfoOnTouchLoginAbortOf(iApplication, "login.touch.abbruch.userNichtAktuell");
	}
}
