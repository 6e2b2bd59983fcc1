package dan.application;

/**
 * DAN Touch, Kennwort gleich Handzeichen: die Anmeldung mit dem Schlüssel wird abgebrochen.
 */
class ApplicationTouchAbbruchKennwortGleichHdz implements Runnable {
	private final Application iApplication;

	ApplicationTouchAbbruchKennwortGleichHdz(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	public void run() {
		Application.showInfoOnTouchLoginAbortOf(iApplication, "login.touch.abbruch.kennwort.gleich.hdz");
	}
}
