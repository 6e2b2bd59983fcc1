package dan.application;

import dan.database.privileges.UserImpl;
import dan.stammdaten.businessObjects.Transaction;

/**
 * Speichert den Benutzer mit dem zugeordneten Schlüssel und dem verschlüsselt abgelegten Kennwort. Scheitert das
 * Speichern, ist dem Benutzer kein Schlüssel zugeordnet.
 */
class ApplicationSchluesselZuordnungSpeichern implements Transaction {
	private final Application iApplication;
	private final UserImpl iUser;

	ApplicationSchluesselZuordnungSpeichern(Application pApplication, UserImpl pUser) {
		iApplication = pApplication;
		iUser = pUser;
	}

	@Override
	public Object save() throws Exception {
		iUser.save(null);
		return iUser;
	}

	@Override
	public void rollback() throws Exception {
		iUser.setKeyCode(null);
	}
}
