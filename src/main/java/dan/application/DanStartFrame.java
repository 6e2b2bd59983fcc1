package dan.application;

import dan.util.thread.DanSwingWorker;

/**
 * Start des Hauptfensters: {@link #construct()} bereitet im Hintergrund vor, {@link #finished()} baut danach im
 * Swing-Thread das Fenster auf ({@link #start()} führt beides nacheinander aus).
 */
public abstract class DanStartFrame extends DanSwingWorker {
	protected final Application iApplication;

	protected DanStartFrame(Application pApplication) {
		iApplication = pApplication;
	}
}
