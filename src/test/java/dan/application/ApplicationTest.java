/*
 * Runs the application start end to end through its real Swing dialogs: the static setup starts
 * the Application as the Basis program, and the ordered tests then log in, switch the client,
 * check rights, change the password, log in with a key and finally log in with the last password.
 * The tests build on each other's state (current user, client, stored password, assigned key), so
 * the @Order values must keep their sequence. The helpers find windows by title prefix, collect
 * components of a type recursively, click buttons asynchronously on the event thread and poll a
 * condition for up to 20 seconds. The teardown writes the initial password back to ADMIN, clears
 * its key and hands the earlier connection back to the Application.
 */
package dan.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.keyreader.DanKeyReaderDevice;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.TransactionHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Der Start wie mit DanStart: Anmeldung im Anmeldedialog, Mandantenwechsel, Rechte, Kennwortänderung und die
 * Anmeldung mit dem Hardware-Schlüssel (über den Stand-in des Lesegeräts). Die Dialoge werden bedient wie vom
 * Benutzer; am Ende bekommt ADMIN sein Kennwort zurück.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApplicationTest
{
	/**
	 * Connection of an Application instance that existed before this class ran, or null; it is
	 * read before clearInstance drops that instance, so that the teardown can pass it back.
	 */
	private static DanConnection sVorher;

	@BeforeAll
	static void starten() throws Exception
	{
		// The Basis program is set up, given the old framework and activated before the
		// Application starts, so that the start runs as that program.
		DanProgram.Basis.setUp("Test");
		new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.Basis);
		DanProgram.Basis.activate();
		// Must come before clearInstance, which discards the instance this connection would be
		// read from.
		sVorher = Application.isInstance() ? Application.getInstance().getDanConnection() : null;
		Application.clearInstance();
		// After start the login dialog shows; the first test waits for it by its title.
		Application.startUp("DanStart.jar");
		Application.start();
	}

	@AfterAll
	static void aufraeumen() throws Exception
	{
		// A key left presented, for example after a failed key test, would log in again while the
		// admin is being reset.
		DanKeyReaderDevice.removeKey();
		// Test 5 switches back to Basis only on its last line, so if it failed midway this
		// restores the program.
		DanProgram.Basis.activate();
		DanConnection lConnection = Application.getInstance().getDanConnection();
		Mitarbeiter lAdmin = Mitarbeiter.getMitarbeiter("ADMIN", lConnection);
		// The hash is rebuilt from the password test 1 logs in with, and the key code from test 5
		// is cleared; all three changes are written by one save.
		lAdmin.setKennwortHash(lConnection.buildPasswordHash("ADMIN"));
		lAdmin.setKeyCode(null);
		lAdmin.setBemerkung3(null);
		TransactionHandler.save(lAdmin);
		// Only when an instance existed before setup is there a connection to hand back.
		if (sVorher != null)
		{
			Application.getInstance(sVorher);
		}
	}

	@Test
	@Order(1)
	void anmeldungAbgelehntUndAngenommen() throws Exception
	{
		// A wrong password must show the error label and leave no current user; without a user,
		// even the read right on TAB_KIM is missing.
		abgelehnt(anmeldenVersuchen("ADMIN", "falsch"));
		assertNull(Application.getInstance().getCurrentUser());
		assertFalse(Application.hasReadRights(StatPflegeRechte.TAB_KIM));

		// The lowercase login name is expected to be accepted for the user ADMIN, and the title to
		// carry both the client and the user name.
		anmelden("admin", "ADMIN");
		String lTitel = Application.getActiveMainFrame().getTitle();
		assertTrue(lTitel.startsWith("DAN Heimverwaltung - Mandant: " + Application.getInstance().getDanConnection().getCurrentMandant()), lTitel);
		assertTrue(lTitel.endsWith(" - Benutzer: Administrator (nicht registriert)"), lTitel);
	}

	@Test
	@Order(2)
	void mandantWechseln() throws Exception
	{
		Application lApp = Application.getInstance();
		Mandant lVorher = lApp.getDanConnection().getCurrentMandant();
		// invokeLater rather than invokeAndWait, because showing a modal dialog blocks until it
		// closes; fenster then waits for it to appear.
		EventQueue.invokeLater(() -> lApp.getMandantFrame().setVisible(true));
		Window lDialog = fenster("Mandant wechseln");
		JComboBox<?> lAuswahl = teile(lDialog, JComboBox.class).get(0);
		// Switches to whichever entry is not selected: a selection at index 0 picks 1, any other
		// index picks 0, so the combo box needs at least two clients.
		EventQueue.invokeAndWait(() -> lAuswahl.setSelectedIndex(lAuswahl.getSelectedIndex() == 0 ? 1 : 0));
		Mandant lNeu = (Mandant) lAuswahl.getSelectedItem();
		klicke(lDialog, "OK");
		warte(() -> !lDialog.isShowing());

		// The title changes asynchronously, so it is polled; the trailing " - " makes sure the
		// whole client name matched and not just the start of a longer one.
		warte(() -> Application.getActiveMainFrame().getTitle().contains("Mandant: " + lNeu + " - "));
		assertEquals(lNeu, lApp.getDanConnection().getCurrentMandant());
		assertFalse(lNeu.equals(lVorher));
		// After the switch the read right on TAB_KIM, missing before login, is present.
		assertTrue(Application.hasReadRights(StatPflegeRechte.TAB_KIM));
	}

	@Test
	@Order(3)
	void rechte() throws Exception
	{
		// After the client switch the admin is expected to have both read and modify rights on
		// personal staff data.
		assertTrue(Application.hasReadRights(StatPflegeRechte.TAB_MITARBEITER_PERSOENLICHE_DATEN));
		assertTrue(Application.hasModifyRights(StatPflegeRechte.TAB_MITARBEITER_PERSOENLICHE_DATEN));
	}

	@Test
	@Order(4)
	void kennwortAendern() throws Exception
	{
		Application lApp = Application.getInstance();
		// Shown with invokeLater for the same reason as the client dialog: it is modal.
		EventQueue.invokeLater(() -> lApp.getPasswordFrame().setVisible(true));
		Window lDialog = fenster("Kennwort");
		ArrayList<JPasswordField> lFelder = teile(lDialog, JPasswordField.class);
		// The three password fields are taken in component order: old password, new password,
		// repetition.
		EventQueue.invokeAndWait(() -> {
			lFelder.get(0).setText("ADMIN");
			lFelder.get(1).setText("geheim4");
			lFelder.get(2).setText("geheim4");
		});
		// After OK the change is confirmed by an information message, which must be closed too.
		klicke(lDialog, "OK");
		klicke(fenster("Information"), "OK");
		DanConnection lConnection = lApp.getDanConnection();
		// The employee is loaded again from the connection, so the check sees the stored hash.
		Mitarbeiter lAdmin = Mitarbeiter.getMitarbeiter("ADMIN", lConnection);
		assertTrue(lAdmin.isKennwortKorrekt("geheim4"));
		// gesalzen: derselbe Text ergibt jedes Mal einen anderen Hash
		assertNotEquals(lConnection.buildPasswordHash("geheim4"), lAdmin.getKennwortHash());
	}

	/** In derselben Sitzung wie die Kennwortänderung: der Schlüssel bekommt das neue Kennwort, auch bei späteren Änderungen */
	@Test
	@Order(5)
	void schluesselZuordnenUndAnmelden() throws Exception
	{
		// Die Schlüssel-Anmeldung gibt es in Touch-Basis
		new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TouchBasis);
		// The key reader only logs in under Touch-Basis, so this program is active for the whole
		// key test.
		DanProgram.TouchBasis.activate();
		// nanoTime makes the key code unique per run, so no key assigned in an earlier run matches
		// it.
		String lCode = "K4" + System.nanoTime();
		// Presenting an unknown key while logged in assigns it to the current user, which a
		// confirmation message reports.
		DanKeyReaderDevice.presentKey(lCode);
		klicke(fenster("Schlüssel zugeordnet"), "OK");

		// Removing the key logs the user out: the login dialog appears and there is no current
		// user.
		DanKeyReaderDevice.removeKey();
		fenster("Anmeldung");
		assertNull(Application.getInstance().getCurrentUser());

		// Presenting the same key logs the admin in again; the client dialog has to be confirmed
		// as with a password login.
		DanKeyReaderDevice.presentKey(lCode);
		klicke(fenster("Mandant wechseln"), "OK");
		warte(() -> Application.getActiveMainFrame().getTitle().contains("Benutzer: Administrator"));
		assertTrue(Application.getInstance().isLoginByKey());
		// nach einer weiteren Kennwortänderung meldet der Schlüssel mit dem neuen Kennwort an
		assertNull(Application.getInstance().getPasswordFrame().aendern("geheim4", "geheim5", "geheim5"));
		// Second round after the password was changed through aendern: the same key still has to
		// log in.
		DanKeyReaderDevice.removeKey();
		fenster("Anmeldung");
		DanKeyReaderDevice.presentKey(lCode);
		klicke(fenster("Mandant wechseln"), "OK");
		warte(() -> Application.getInstance().getCurrentUser() != null);
		// Logs out and switches back to Basis, so test 6 logs in by password.
		DanKeyReaderDevice.removeKey();
		fenster("Anmeldung");
		DanProgram.Basis.activate();
	}

	@Test
	@Order(6)
	void anmeldungMitNeuemKennwort() throws Exception
	{
		// The password set in test 4 is no longer valid after the change made in test 5.
		abgelehnt(anmeldenVersuchen("ADMIN", "geheim4"));
		anmelden("ADMIN", "geheim5");
	}

	/**
	 * Fills in and submits the login dialog and returns it, so abgelehnt can look for the error
	 * label in that window.
	 */
	private static Window anmeldenVersuchen(String pHandzeichen, String pKennwort) throws Exception
	{
		Window lLogin = fenster("Anmeldung");
		EventQueue.invokeAndWait(() -> {
			// JPasswordField extends JTextField, so the login name field is the first text field
			// that is not a password field.
			teile(lLogin, JTextField.class).stream().filter(f -> !(f instanceof JPasswordField)).findFirst().get().setText(pHandzeichen);
			teile(lLogin, JPasswordField.class).get(0).setText(pKennwort);
		});
		klicke(lLogin, "Anmelden");
		return lLogin;
	}

	/**
	 * Passes once the login window shows the wrong-login label; if that label never appears, warte
	 * fails after its timeout.
	 */
	private static void abgelehnt(Window pLogin) throws Exception
	{
		warte(() -> teile(pLogin, JLabel.class).stream().anyMatch(l -> "Das Handzeichen oder das Kennwort ist falsch.".equals(l.getText())));
	}

	/**
	 * Full login: submit, confirm the client dialog, then wait until it has closed and the main
	 * frame title names a user.
	 */
	private static void anmelden(String pHandzeichen, String pKennwort) throws Exception
	{
		anmeldenVersuchen(pHandzeichen, pKennwort);
		Window lMandant = fenster("Mandant wechseln");
		klicke(lMandant, "OK");
		warte(() -> !lMandant.isShowing());
		warte(() -> Application.getActiveMainFrame().getTitle().contains("Benutzer: "));
	}

	/**
	 * Waits for a showing Dialog or Frame whose title starts with pTitel and returns the first one
	 * found; windows of other kinds have no title and are skipped.
	 */
	private static Window fenster(String pTitel) throws Exception
	{
		// One-element array, because the lambda cannot assign to a local variable.
		Window[] lGefunden = new Window[1];
		warte(() -> {
			for (Window lWindow : Window.getWindows())
			{
				String lTitel = lWindow instanceof Dialog ? ((Dialog) lWindow).getTitle() : lWindow instanceof Frame ? ((Frame) lWindow).getTitle() : null;
				if (lWindow.isShowing() && lTitel != null && lTitel.startsWith(pTitel))
				{
					lGefunden[0] = lWindow;
					return true;
				}
			}
			return false;
		});
		return lGefunden[0];
	}

	/** Klickt den Knopf im Event-Thread, ohne zu warten (er kann einen modalen Dialog öffnen). */
	private static void klicke(Window pWindow, String pText)
	{
		// findFirst().get() throws NoSuchElementException if the window holds no button with
		// exactly this text.
		AbstractButton lKnopf = teile(pWindow, AbstractButton.class).stream().filter(b -> pText.equals(b.getText())).findFirst().get();
		EventQueue.invokeLater(lKnopf::doClick);
	}

	/**
	 * Walks the component tree depth first, a parent before its children; since every Swing
	 * component is a Container, the recursion reaches all nested components.
	 */
	private static <T> ArrayList<T> teile(Container pContainer, Class<T> pKlasse)
	{
		ArrayList<T> lTeile = new ArrayList<T>();
		for (Component lKomponente : pContainer.getComponents())
		{
			if (pKlasse.isInstance(lKomponente))
			{
				lTeile.add(pKlasse.cast(lKomponente));
			}
			if (lKomponente instanceof Container)
			{
				lTeile.addAll(teile((Container) lKomponente, pKlasse));
			}
		}
		return lTeile;
	}

	/**
	 * Polls the condition every 100 ms until it holds; after 20000 ms, about 200 polls, the
	 * assertion fails with "Zeit abgelaufen". A condition that is already true returns without
	 * sleeping.
	 */
	private static void warte(BooleanSupplier pBedingung) throws Exception
	{
		long lEnde = System.currentTimeMillis() + 20000;
		while (!pBedingung.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < lEnde, "Zeit abgelaufen");
			Thread.sleep(100);
		}
	}
}
