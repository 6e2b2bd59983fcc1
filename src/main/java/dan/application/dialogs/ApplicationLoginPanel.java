package dan.application.dialogs;

import dan.application.Application;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.exceptionHandling.DanValidationException;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanUtil;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Anmeldung mit Handzeichen und Kennwort (oder mit dem Hardware-Schlüssel, siehe
 * {@link Application#keyErkannt(String)}). Nach der Anmeldung werden die Version und die Datenbankadministration
 * geprüft, dann wird der Mandant gewählt.
 */
public class ApplicationLoginPanel extends ApplicationDialog {
	private final JTextField iHandzeichen = new JTextField(14);
	private final JPasswordField iKennwort = new JPasswordField(14);
	private final JLabel iMeldung = new JLabel(" ");
	private volatile boolean iAcceptsLogin = true;

	/**
	 * @param pHandzeichen vorbelegtes Handzeichen (kann null sein)
	 */
	public ApplicationLoginPanel(Window pOwner, boolean pModal, String pHandzeichen) {
		super(pOwner, getText("login.titel") + " - " + Application.getProgramName(), pModal);
		iHandzeichen.setText(pHandzeichen == null ? "" : pHandzeichen);
		addZeile(getText("login.label.benutzer"), iHandzeichen);
		addZeile(getText("login.label.kennwort"), iKennwort);
		addZeile(null, iMeldung);
		displayText(getText("login.text.bitteAnmelden"), false);
		getWindow().getRootPane().setDefaultButton(addKnopf(getText("login.button.anmelden"), this::anmelden));
		addKnopf(getText("login.button.beenden"), ApplicationLoginPanel::beenden);
		getWindow().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getWindow().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent pEvent) {
				beenden();
			}
		});
	}

	private static void beenden() {
		if (Application.ggfBeendenQuestion()) {
			Application.systemExit(0);
		}
	}

	private void anmelden() {
		login(iHandzeichen.getText().trim(), new String(iKennwort.getPassword()), false);
	}

	/**
	 * Zeigt einen Hinweis (pFehler: als Fehler) im Dialog.
	 */
	public void displayText(final String pText, final boolean pFehler) {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(() -> displayText(pText, pFehler));
			return;
		}
		iMeldung.setText(pText);
		iMeldung.setForeground(pFehler ? Color.RED : Color.DARK_GRAY);
		getWindow().pack();
	}

	/**
	 * false, solange eine Anmeldung läuft.
	 */
	public boolean acceptsLogin() {
		return iAcceptsLogin;
	}

	/**
	 * Das eingegebene Handzeichen oder null.
	 */
	public String getUsername() {
		final String lHandzeichen = iHandzeichen.getText().trim();
		return lHandzeichen.length() == 0 ? null : lHandzeichen;
	}

	/**
	 * Das eingegebene Kennwort, wenn es zum Handzeichen pUsername eingegeben wurde, sonst null.
	 */
	public String getPassword(String pUsername) {
		final String lKennwort = new String(iKennwort.getPassword());
		if (pUsername == null || !pUsername.equalsIgnoreCase(iHandzeichen.getText().trim()) || lKennwort.length() == 0) {
			return null;
		}
		return lKennwort;
	}

	/**
	 * Meldet den Benutzer an. Läuft im Event-Dispatch-Thread; aus einem anderen Thread wird die Anmeldung dorthin
	 * übergeben.
	 */
	public void login(final String pHandzeichen, final String pKennwort, final boolean pPerSchluessel) {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(() -> login(pHandzeichen, pKennwort, pPerSchluessel));
			return;
		}
		if (!iAcceptsLogin) {
			return;
		}
		iAcceptsLogin = false;
		try {
			if (DanUtil.isEmpty(pHandzeichen)) {
				displayText(getText("login.exception.handzeichenFehlt"), true);
				return;
			}
			final Application lApplication = Application.getInstance();
			final DanConnection lConnection = verbinden(lApplication, pHandzeichen, pKennwort);
			if (lConnection == null) {
				return;
			}
			Application.checkVersion(lConnection);

			final ArrayList<Mandant> lMandanten = lConnection.getCurrentUser().getErlaubteMandanten();
			if (lMandanten.isEmpty()) {
				lApplication.closeAndDisconnectDanConnection();
				displayText(getText("login.exception.keinMandant"), true);
				return;
			}
			// Die Rechte werden im Mandanten gelesen; bis zur Wahl gilt der erste erlaubte
			lConnection.setCurrentMandant(lMandanten.get(0));
			lApplication.setLoginByKey(pPerSchluessel);
			setVisible(false);
			dispose();

			lApplication.checkDatenbankadministration();
			Application.refreshUser();
			lApplication.showGgfNewMailInformation();

			final ApplicationMandantPanel lMandantPanel = lApplication.getMandantFrame();
			if (lMandanten.size() == 1) {
				lMandantPanel.bestaetigen();
			}
			else {
				lMandantPanel.setVisible(true);
			}
		}
		catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
			Application.showErrorMessage(pEx, Application.getActiveMainFrame());
			try {
				Application.getInstance().closeAndDisconnectDanConnection();
			}
			catch (Exception pEx2) {
				ErrorHandling.printStackTraceOfException(pEx2);
			}
			Application.getInstance().startLoginDialog();
		}
		finally {
			iAcceptsLogin = true;
		}
	}

	/**
	 * Verbindet die Verbindung der Anwendung als der Benutzer. Scheitert die Anmeldung, steht der Grund im Dialog und
	 * das Ergebnis ist null.
	 */
	private DanConnection verbinden(Application pApplication, String pHandzeichen, String pKennwort) {
		try {
			DanConnection lConnection = pApplication.getDanConnection();
			if (lConnection == null) {
				lConnection = DanConnection.getDanConnection();
				Application.getInstance(lConnection);
			}
			if (lConnection.isConnected()) {
				lConnection.disconnect();
			}
			lConnection.connect(pHandzeichen, pKennwort);
			return lConnection;
		}
		catch (DanValidationException pEx) {
			iKennwort.setText("");
			displayText(getText("login.exception.falsch"), true);
		}
		catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
			displayText(pEx.getMessage(), true);
		}
		return null;
	}
}
