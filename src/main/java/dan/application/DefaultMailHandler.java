/*
 * Switches the mail button icon on the main window's toolbar between the "new mail" image and the
 * normal image.
 */
package dan.application;

import dan.application.frame.DanAppFrameMailHandler;

/**
 * Zeigt neue Mail am Mail-Knopf der Werkzeugleiste des Hauptfensters.
 */
public class DefaultMailHandler implements DanAppFrameMailHandler {
	private final Application iApplication;

	public DefaultMailHandler(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	public void setHasMail() {
		final ApplicationFrame lFrame = iApplication.getApplicationFrame();
		// Until the main frame exists, mail state changes are ignored.
		if (lFrame != null) {
			lFrame.getToolbar().setMailImageNew();
		}
	}

	@Override
	public void setHasNoMail() {
		final ApplicationFrame lFrame = iApplication.getApplicationFrame();
		if (lFrame != null) {
			lFrame.getToolbar().setMailImageNormal();
		}
	}
}
