/*
 * Swing task shown when an unassigned key is inserted: it asks for initials and password in an
 * OK/Cancel dialog and, on OK, links the key to that employee. If nobody is logged in, the
 * employee logs in for the assignment on a fresh connection, which is closed again afterwards.
 * Otherwise the entered initials and password must match the logged-in user. The key code and the
 * encrypted password are saved through a transaction, and failures end in a warning or an error
 * message.
 */
package dan.application;

import dan.application.dialogs.ApplicationDialog;
import dan.controlling.AbstractController;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.database.privileges.UserImpl;
import dan.exceptionHandling.DanValidationException;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.security.DanAESHandler;
import dan.util.thread.DanSwingInvoker;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Ein Schlüssel ohne Mitarbeiter wurde eingesteckt (Customizing 4424): der Mitarbeiter meldet sich mit Handzeichen
 * und Kennwort an, und der Schlüssel wird ihm zugeordnet.
 */
class ApplicationKeyConnectKeyboard extends DanSwingInvoker {
	private final Application iApplication;
	private final String iKeyCode;

	ApplicationKeyConnectKeyboard(Application pApplication, String pKeyCode) {
		iApplication = pApplication;
		iKeyCode = pKeyCode;
	}

	@Override
	public void construct() {
		final JTextField lHandzeichen = new JTextField(12);
		final JPasswordField lKennwort = new JPasswordField(12);
		final JPanel lPanel = new JPanel(new GridLayout(0, 2, 4, 4));
		lPanel.add(new JLabel(ApplicationDialog.getText("login.label.benutzer")));
		lPanel.add(lHandzeichen);
		lPanel.add(new JLabel(ApplicationDialog.getText("login.label.kennwort")));
		lPanel.add(lKennwort);
		// Key reader events are ignored while the dialog is open; the finally block turns them
		// back on even if the dialog or the assignment throws.
		Application.setIgnoreKeyHolderChangeEvents(true);
		try {
			if (JOptionPane.showConfirmDialog(iApplication.getOwner(), new Object[] { ApplicationDialog.getText("schluessel.zuordnen.text"), lPanel },
					ApplicationDialog.getText("schluessel.zuordnen.titel"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				// Surrounding spaces are trimmed from the initials but not from the password.
				zuordnen(lHandzeichen.getText().trim(), new String(lKennwort.getPassword()));
			}
		}
		finally {
			Application.setIgnoreKeyHolderChangeEvents(false);
		}
	}

	/**
	 * Ohne angemeldeten Benutzer meldet sich der Mitarbeiter für die Zuordnung kurz an; sonst muss er der
	 * angemeldete Benutzer sein.
	 */
	private void zuordnen(String pHandzeichen, String pKennwort) {
		final boolean lAngemeldet = iApplication.getCurrentUser() != null;
		try {
			// A logged-in user's connection is reused; otherwise a new connection is created and
			// connected with the entered credentials.
			final DanConnection lConnection = lAngemeldet ? iApplication.getDanConnection() : DanConnection.getDanConnection();
			if (!lAngemeldet) {
				// Binds the application to the new connection before it connects.
				Application.getInstance(lConnection);
				lConnection.connect(pHandzeichen, pKennwort);
			}
			final UserImpl lUser = (UserImpl) lConnection.getCurrentUser();
			// Matches the initials without regard to case and checks the password again, so an
			// already logged-in session cannot assign the key to someone else's entry; a mismatch
			// ends in the "wrong login" warning below.
			if (!lUser.getHandzeichen().equalsIgnoreCase(pHandzeichen) || !lUser.isKennwortKorrekt(pKennwort)) {
				throw new DanValidationException(pHandzeichen);
			}
			// An employee who already has a key gets the wrong-key message, and nothing is saved.
			if (Mitarbeiter.hasMitarbeiterAlreadyKeyCode(lConnection, lUser)) {
				iApplication.showFalscherSchluessel(pHandzeichen);
				return;
			}
			lUser.setKeyCode(iKeyCode);
			// Stores the password AES-encrypted in Bemerkung3 next to the key code.
			lUser.setBemerkung3(DanAESHandler.getInstance().encrypt(DanAESHandler.iKeyForDBPW, pKennwort));
			// If saving fails, the transaction's rollback sets the key code back to null.
			TransactionHandler.save(new ApplicationSchluesselZuordnungSpeichern(iApplication, lUser));
			iApplication.showZuordnungErfolgt(lConnection);
		}
		catch (DanValidationException pEx) {
			AbstractController.showWarningMessageBox(ApplicationDialog.getText("login.exception.falsch"), iApplication.getOwner());
		}
		catch (Exception pEx) {
			AbstractController.showErrorMessage(pEx, iApplication.getOwner());
		}
		finally {
			// Only a connection opened here is closed; a logged-in user's session stays connected.
			if (!lAngemeldet) {
				try {
					iApplication.closeAndDisconnectDanConnection();
				}
				catch (Exception pEx) {
					ErrorHandling.printStackTraceOfException(pEx);
				}
			}
		}
	}
}
