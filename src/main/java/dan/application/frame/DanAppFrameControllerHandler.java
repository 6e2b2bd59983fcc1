package dan.application.frame;

import dan.controlling.basic.BasicController;

/**
 * Nimmt die gestarteten Masken im Hauptfenster auf.
 */
public interface DanAppFrameControllerHandler {
	/**
	 * Zeigt die fertig aufgebaute Maske im Hauptfenster.
	 */
	void showController(BasicController pController);
}
