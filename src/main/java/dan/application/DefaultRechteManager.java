/*
 * Caches the function rights of the connection's current user in its current Mandant and loads
 * them from the Stammdaten query again only when nothing is cached or the user or Mandant has
 * changed. The method is synchronized, so concurrent callers share one load and one map.
 */
package dan.application;

import dan.application.frame.DanAppFrameRightsHandler;
import dan.database.DanConnection;
import dan.database.FunktionsRecht;
import dan.database.User;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.Mandant;

import java.util.HashMap;

/**
 * Liest die Rechte des angemeldeten Benutzers im aktuellen Mandanten aus der Datenbank und hält sie, bis sich
 * Benutzer oder Mandant ändern.
 */
public class DefaultRechteManager implements DanAppFrameRightsHandler {
	private final Application iApplication;

	private User iUser;
	private Mandant iMandant;
	private HashMap<DanUserAuthorization, FunktionsRecht> iRechte;

	public DefaultRechteManager(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized HashMap<DanUserAuthorization, FunktionsRecht> getRechteList() {
		final DanConnection lConnection = iApplication.getDanConnection();
		final User lUser = lConnection == null ? null : lConnection.getCurrentUser();
		// Without a connection, user or Mandant the result is null and the cache stays as it was.
		if (lUser == null || lConnection.getCurrentMandant() == null) {
			return null;
		}
		final Mandant lMandant = lConnection.getCurrentMandant();
		// The user is compared by identity and the Mandant by equals. If the query throws, the old
		// map, user and Mandant stay and the caller gets an unchecked exception.
		if (iRechte == null || iUser != lUser || !lMandant.equals(iMandant)) {
			try {
				iRechte = (HashMap<DanUserAuthorization, FunktionsRecht>) lConnection.getStammdatenQuery().getFunktionsRechte(lUser, true, lMandant);
			}
			catch (Exception pEx) {
				throw new DanWrappedRunTimeException(pEx);
			}
			iUser = lUser;
			iMandant = lMandant;
		}
		return iRechte;
	}
}
