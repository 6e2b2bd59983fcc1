/*
 * Changes the password of the logged-in user. aendern validates the input in a fixed order and
 * returns the first failure as text. Otherwise it saves the employee with the new hash together
 * with a history entry holding the previous hash, in one save call, and then updates the in-memory
 * user. speichern shows the returned text as a warning or closes the dialog on success.
 */
package dan.application.dialogs;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.database.DanConnection;
import dan.database.privileges.UserImpl;
import dan.stammdaten.businessObjects.Kennworthistorie;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.DanUtil;
import dan.util.security.DanAESHandler;

import java.util.ArrayList;

import javax.swing.JPasswordField;

/**
 * Ändert das Kennwort des angemeldeten Benutzers. Gespeichert wird der Hash des neuen Kennworts
 * ({@link DanConnection#buildPasswordHash(String)}); der bisherige Hash kommt in die Kennworthistorie.
 */
public class ApplicationPasswordPanel extends ApplicationDialog {
	private final Application iApplication;
	private final JPasswordField iAlt = new JPasswordField(16);
	private final JPasswordField iNeu = new JPasswordField(16);
	private final JPasswordField iWiederholung = new JPasswordField(16);

	public ApplicationPasswordPanel(Application pApplication) {
		super(Application.getActiveMainFrame(), getText("kennwort.titel"), true);
		iApplication = pApplication;
		addZeile(getText("kennwort.label.alt"), iAlt);
		addZeile(getText("kennwort.label.neu"), iNeu);
		addZeile(getText("kennwort.label.wiederholung"), iWiederholung);
		getWindow().getRootPane().setDefaultButton(addKnopf(getText("button.ok"), this::speichern));
		addKnopf(getText("button.abbrechen"), this::dispose);
	}

	private void speichern() {
		try {
			final String lFehler = aendern(new String(iAlt.getPassword()), new String(iNeu.getPassword()),
					new String(iWiederholung.getPassword()));
			if (lFehler != null) {
				AbstractController.showWarningMessageBox(lFehler, getWindow());
				return;
			}
			dispose();
			AbstractController.showInformationMessageBox(getText("kennwort.erfolg"), Application.getActiveMainFrame());
		}
		catch (Exception pEx) {
			AbstractController.showErrorMessage(pEx, getWindow());
		}
	}

	/**
	 * Prüft die Eingaben und speichert das neue Kennwort.
	 * 
	 * @return der Grund, warum das Kennwort nicht geändert wurde, oder null
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String aendern(String pAlt, String pNeu, String pWiederholung) throws Exception {
		final DanConnection lConnection = iApplication.getDanConnection();
		final UserImpl lUser = (UserImpl) lConnection.getCurrentUser();
		final Mitarbeiter lMitarbeiter = Mitarbeiter.getMitarbeiter(lUser.getHandzeichen(), lConnection);
		// Also rejects when no employee matches the Handzeichen. The checks run in order: old
		// password, empty new password, mismatched repetition, then new equal to old.
		if (lMitarbeiter == null || !lMitarbeiter.isKennwortKorrekt(pAlt)) {
			return getText("kennwort.fehler.alt");
		}
		if (pNeu.length() == 0) {
			return getText("kennwort.fehler.leer");
		}
		if (!pNeu.equals(pWiederholung)) {
			return getText("kennwort.fehler.ungleich");
		}
		// Only the exact string is compared. A change of letter case counts as a new password.
		if (pNeu.equals(pAlt)) {
			return getText("kennwort.fehler.gleich");
		}
		final Kennworthistorie lHistorie = new Kennworthistorie();
		lHistorie.setValue(Kennworthistorie.KEHI_MITA_ID, lMitarbeiter);
		// Must run before setKennwortHash, because the history entry takes the hash that is about
		// to be replaced.
		lHistorie.setValue(Kennworthistorie.KEHI_KENNWORT_HASH, lMitarbeiter.getKennwortHash());
		lMitarbeiter.setKennwortHash(lConnection.buildPasswordHash(pNeu));
		// The encrypted copy is written only for employees with a key code, and it stores the new
		// password in upper case.
		if (!DanUtil.isEmpty(lMitarbeiter.getKeyCode())) {
			// die Schluessel-Anmeldung meldet mit dem hier verschluesselt abgelegten Kennwort an
			lMitarbeiter.setBemerkung3(DanAESHandler.getInstance().encrypt(DanAESHandler.iKeyForDBPW, pNeu.toUpperCase()));
		}
		final ArrayList lSpeichern = new ArrayList();
		lSpeichern.add(lMitarbeiter);
		lSpeichern.add(lHistorie);
		// Employee and history entry go into the same list, so both are handed to one save.
		TransactionHandler.save(lSpeichern);
		// der angemeldete Benutzer (z.B. fuer die Schluessel-Zuordnung) auf dem gespeicherten Stand
		lUser.setKennwortHash(lMitarbeiter.getKennwortHash());
		// The user is updated only after a successful save, so a failing save leaves the logged-in
		// user's hash and password unchanged.
		lUser.setBemerkung3(lMitarbeiter.getBemerkung3());
		lUser.setTimestamp(lMitarbeiter.getTimestamp());
		lUser.setPassword(pNeu);
		return null;
	}
}
