package dan.application.frame;

import dan.database.FunktionsRecht;
import dan.shared.DanUserAuthorization;

import java.util.HashMap;

/**
 * Liefert die Rechte des angemeldeten Benutzers im aktuellen Mandanten.
 */
public interface DanAppFrameRightsHandler {
	/**
	 * @return die Rechte des Benutzers; null, wenn niemand angemeldet ist
	 */
	HashMap<DanUserAuthorization, FunktionsRecht> getRechteList();
}
