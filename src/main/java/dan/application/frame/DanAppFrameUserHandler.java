package dan.application.frame;

/**
 * Wird nach jeder Änderung des angemeldeten Benutzers oder des Mandanten aufgerufen.
 */
public interface DanAppFrameUserHandler {
	void refreshUser();
}
