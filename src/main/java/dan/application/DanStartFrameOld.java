/*
 * Start sequence of the basic program: the constructor shows the splash window, construct preloads
 * classes in the background, and finished builds the main frame on the Swing thread. showFrame
 * registers the frame with Application, disposes the splash, shows the frame and opens the login.
 * The key reader listener is registered only when the active program uses key login.
 */
package dan.application;

import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.shared.DanProgram;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Start des Basisprogramms: zeigt das Begrüßungsfenster, lädt im Hintergrund die Klassen vor
 * ({@link Application#preLoadClasses()}), baut dann das Hauptfenster ({@link ApplicationFrame}) auf, schließt das
 * Begrüßungsfenster und zeigt die Anmeldung.
 */
public class DanStartFrameOld extends DanStartFrame {

	public DanStartFrameOld(Application pApplication) {
		super(pApplication);
		// The splash window is shown only if the application already holds one.
		final ApplicationWelcomeFrame lWelcomeFrame = Application.getWelcomeFrameOf(pApplication);
		if (lWelcomeFrame != null) {
			lWelcomeFrame.setVisible(true);
		}
	}

	@Override
	public Object construct() {
		try {
			// Preload failures are only logged, so the main window is still built.
			Application.preLoadClasses();
		}
		catch (Throwable pThrowable) {
			ErrorHandling.printStackTraceOfException(pThrowable);
		}
		return null;
	}

	@Override
	public void finished() {
		// finished may run on the event thread or on another thread; invokeAndWait blocks until
		// the frame is built, so start-up cannot continue before it exists.
		if (EventQueue.isDispatchThread()) {
			showFrame();
		}
		else {
			try {
				EventQueue.invokeAndWait(this::showFrame);
			}
			catch (InterruptedException | InvocationTargetException pEx) {
				ErrorHandling.printStackTraceOfException(pEx);
			}
		}
	}

	private void showFrame() {
		final ApplicationFrame lFrame = new ApplicationFrame();
		// The frame is registered as the application frame, the controller handler and the active
		// main frame before anything can open a mask.
		Application.setFrameOf(iApplication, lFrame);
		Application.setControllerHandler(lFrame);
		Application.setActiveMainFrame(lFrame);

		final ApplicationWelcomeFrame lWelcomeFrame = Application.getWelcomeFrameOf(iApplication);
		// The reference is cleared before dispose, so later callers of getWelcomeFrameOf get null
		// instead of a disposed window.
		Application.setWelcomeFrameOf(iApplication, null);
		if (lWelcomeFrame != null) {
			lWelcomeFrame.dispose();
		}

		lFrame.setVisible(true);
		iApplication.startLoginDialog();

		// The key reader listener is registered after the login dialog has started, and only when
		// the active program has key login turned on.
		if (DanProgram.getActivatedProgram().isSchluesselLoginActivated()) {
			Application.registerChangeListenerForKeyReader();
		}
	}
}
