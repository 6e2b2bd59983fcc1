package dan.application.frame;

/**
 * Startet nach der Anmeldung (und nach dem Mandantenwechsel) die Masken, die automatisch geöffnet werden.
 */
public interface DanAppFrameAutoStartHandler {
	void startAutostarter();
}
