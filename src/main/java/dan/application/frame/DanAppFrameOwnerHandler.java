package dan.application.frame;

import java.awt.Window;

/**
 * Liefert das Fenster, dem Meldungen gehören, wenn keine Maske aktiv ist.
 */
public interface DanAppFrameOwnerHandler {
	Window getDanAppOwner();
}
