package dan.application;

import dan.application.frame.DanAppFrameUserHandler;

/**
 * Passt das Hauptfenster an den angemeldeten Benutzer und den aktuellen Mandanten an: Titel, Menü und
 * Werkzeugleiste.
 */
public class DefaultUserHandler implements DanAppFrameUserHandler {
	private final Application iApplication;

	public DefaultUserHandler(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	public void refreshUser() {
		iApplication.setActiveFrameTitle();
		final ApplicationFrame lFrame = iApplication.getApplicationFrame();
		if (lFrame != null) {
			lFrame.refreshUser();
		}
	}
}
