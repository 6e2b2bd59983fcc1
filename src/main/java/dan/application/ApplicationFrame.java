/*
 * Builds the main window with the menu bar, the toolbar at the top and the desktop tab, where
 * masks open as internal frames, in the center. Each menu item runs its action through a wrapper
 * that shows any exception as an error message. Items that need a logged-in user are collected so
 * that refreshUser can enable or disable them together when the user changes. showController
 * places a controller's internal frame on the desktop. Closing the window and the quit item both
 * go through beenden, and abmelden disposes the session dialogs, closes the connection and reopens
 * the login.
 */
package dan.application;

import dan.application.dialogs.ApplicationDialog;
import dan.application.dialogs.ApplicationLoginPanel;
import dan.application.frame.ApplicationToolbar;
import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.application.frame.DanAppFrameControllerHandler;
import dan.controlling.basic.BasicController;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.danReport.util.DanRLeistungszuschlag43cController;
import dan.finanz.finanzbuchhaltung.FinanzbuchhaltungExportController;
import dan.gui.DanDialog;
import dan.gui.DanDialogReal;
import dan.gui.DanFrame;
import dan.gui.tabs.DanBasicDisplayTab;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenController;
import dan.stammdaten.adressen.krankenpflegekasse.KrankenPflegeKasseController;
import dan.stammdaten.mandant.MandantController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

/**
 * Hauptfenster: Menü, Werkzeugleiste und der Arbeitsbereich, in dem sich die Masken als innere Fenster öffnen.
 */
public class ApplicationFrame extends DanFrame implements DanAppFrameControllerHandler {
	private static final long serialVersionUID = 1L;

	private final ApplicationToolbar iToolbar = new ApplicationToolbar();
	private final DanBasicDisplayTab iDanBasicDisplayTab = new DanBasicDisplayTab();
	/** Menüpunkte, die nur mit angemeldetem Benutzer gehen */
	private final ArrayList<JMenuItem> iNurAngemeldet = new ArrayList<JMenuItem>();

	public ApplicationFrame() {
		super(Application.getProgramName());
		setJMenuBar(buildMenu());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(iToolbar, BorderLayout.NORTH);
		getContentPane().add(iDanBasicDisplayTab, BorderLayout.CENTER);
		// The window must not close by itself: the listener below routes closing through beenden,
		// which can decline, so the default close operation has to do nothing.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent pEvent) {
				beenden();
			}
		});
		// Starts at 1200 x 800 pixels; setLocationRelativeTo(null) then centers it on the screen.
		setSize(new Dimension(1200, 800));
		setLocationRelativeTo(null);
		// Sets up the desktop for the current licence once at construction; refreshUser does it
		// again after each change of user.
		iDanBasicDisplayTab.getDanDesktopPane().changeDesktopToCurrentLicence();
	}

	/**
	 * Works like Runnable but may throw checked exceptions, so menu actions can call throwing
	 * methods and eintrag catches them in one place.
	 */
	private interface Aktion {
		void run() throws Exception;
	}

	private JMenuBar buildMenu() {
		final JMenuBar lMenuBar = new JMenuBar();
		final Application lApp = Application.getInstance();

		final JMenu lDatei = menu(lMenuBar, "menu.datei", KeyEvent.VK_D);
		// A true flag puts the item into iNurAngemeldet; only the quit and info items pass false,
		// so they stay usable while nobody is logged in.
		eintrag(lDatei, "menu.mandant", true, () -> lApp.getMandantFrame().setVisible(true));
		eintrag(lDatei, "menu.kennwort", true, () -> lApp.getPasswordFrame().setVisible(true));
		lDatei.addSeparator();
		eintrag(lDatei, "menu.abmelden", true, this::abmelden);
		eintrag(lDatei, "menu.beenden", false, this::beenden);

		final JMenu lStammdaten = menu(lMenuBar, "menu.stammdaten", KeyEvent.VK_S);
		eintrag(lStammdaten, "menu.bewohner", true, () -> maske(BewohnerController.class));
		eintrag(lStammdaten, "menu.kassen", true, () -> maske(KrankenPflegeKasseController.class));
		eintrag(lStammdaten, "menu.mandanten", true, () -> maske(MandantController.class));

		final JMenu lFinanzen = menu(lMenuBar, "menu.finanzen", KeyEvent.VK_F);
		eintrag(lFinanzen, "menu.fibuexport", true, () -> maske(FinanzbuchhaltungExportController.class));
		// Creates a new billing-run dialog on each click, with this frame as its owner.
		eintrag(lFinanzen, "menu.abrechnung", true, () -> new dan.finanz.abrechnung.dialogs.AbrechnungslaufDialog(this).setVisible(true));

		final JMenu lAuswertungen = menu(lMenuBar, "menu.auswertungen", KeyEvent.VK_A);
		eintrag(lAuswertungen, "menu.qualitaetsindikatoren", true, () -> maske(QualitaetsindikatorenController.class));
		eintrag(lAuswertungen, "menu.leistungszuschlag43c", true, () -> maske(DanRLeistungszuschlag43cController.class));

		final JMenu lExtras = menu(lMenuBar, "menu.extras", KeyEvent.VK_E);
		eintrag(lExtras, "menu.datensicherung", true, () -> lApp.getDatensicherungFrame().setVisible(true));
		eintrag(lExtras, "menu.datenbankpruefen", true, () -> lApp.getDatenbankPruefenFrame().setVisible(true));
		eintrag(lExtras, "menu.statistiken", true, () -> lApp.getDatenbankAktualisierenFrame().setVisible(true));

		final JMenu lHilfe = menu(lMenuBar, "menu.hilfe", KeyEvent.VK_H);
		eintrag(lHilfe, "menu.info", false, () -> lApp.getInfoFrame().setVisible(true));
		return lMenuBar;
	}

	/**
	 * Opens the controller's mask non-modally on the desktop, with no title override and no
	 * methods to run.
	 */
	private void maske(Class<? extends BasicController> pClass) {
		ApplicationProgrammLauncher.startMaske(pClass, this, null, null, false);
	}

	/**
	 * Menus appear in the bar in the order this is called; the label comes from the text key and
	 * the mnemonic lets Alt plus the key open the menu.
	 */
	private static JMenu menu(JMenuBar pMenuBar, String pKey, int pMnemonic) {
		final JMenu lMenu = new JMenu(ApplicationDialog.getText(pKey));
		lMenu.setMnemonic(pMnemonic);
		pMenuBar.add(lMenu);
		return lMenu;
	}

	private void eintrag(JMenu pMenu, String pKey, boolean pNurAngemeldet, Aktion pAktion) {
		final JMenuItem lItem = new JMenuItem(ApplicationDialog.getText(pKey));
		// Any exception from the action becomes an error message owned by this frame instead of
		// reaching the Swing event thread.
		lItem.addActionListener(pEvent -> {
			try {
				pAktion.run();
			}
			catch (Exception pEx) {
				Application.showErrorMessage(pEx, this);
			}
		});
		if (pNurAngemeldet) {
			iNurAngemeldet.add(lItem);
		}
		pMenu.add(lItem);
	}

	/**
	 * Passt Menü und Werkzeugleiste an den angemeldeten Benutzer an.
	 */
	public void refreshUser() {
		// Login state is read when the method is called: a null current user disables every
		// registered item and marks the toolbar as logged out.
		final boolean lAngemeldet = Application.getInstance().getCurrentUser() != null;
		for (JMenuItem lItem : iNurAngemeldet) {
			lItem.setEnabled(lAngemeldet);
		}
		iToolbar.setAngemeldet(lAngemeldet);
		iDanBasicDisplayTab.getDanDesktopPane().changeDesktopToCurrentLicence();
	}

	public ApplicationToolbar getToolbar() {
		return iToolbar;
	}

	public DanBasicDisplayTab getDanBasicDisplayTab() {
		return iDanBasicDisplayTab;
	}

	/**
	 * Nimmt das innere Fenster der Maske in den Arbeitsbereich auf.
	 */
	@Override
	public void showController(BasicController pController) {
		final Object lDisplay = pController.getBasicDisplay();
		// The cast relies on the caller: ApplicationProgrammLauncher calls this only when the
		// display is a JInternalFrame.
		final JInternalFrame lFrame = (JInternalFrame) lDisplay;
		iDanBasicDisplayTab.getDanDesktopPane().add(lFrame);
		lFrame.setVisible(true);
		try {
			// Selecting brings the new frame to the front and gives it focus; if selection is
			// vetoed, this is only logged and the frame stays open.
			lFrame.setSelected(true);
		}
		catch (PropertyVetoException pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}
	}

	/**
	 * Der Schlüssel wurde abgezogen: der Benutzer wird abgemeldet.
	 */
	public void keyRemovedEvent() {
		// Moves the handling onto the Swing event thread and checks the user there, so removing
		// the key while nobody is logged in does nothing.
		EventQueue.invokeLater(() -> {
			if (Application.getInstance().getCurrentUser() != null) {
				abmelden();
			}
		});
	}

	/**
	 * Meldet den Benutzer ab (geänderte Einstellungen werden vorher gespeichert), schließt die offenen Dialoge der
	 * Sitzung (Wahl des Mandanten, Kennwort, Info, ...) und zeigt die Anmeldung.
	 */
	public void abmelden() {
		final Application lApp = Application.getInstance();
		// Goes through every window of the program but disposes only those wrapping an
		// ApplicationDialog that is not the login panel, so the login dialog survives the logout.
		for (Window lWindow : Window.getWindows()) {
			final DanDialog lDialog = lWindow instanceof DanDialogReal ? ((DanDialogReal) lWindow).getDanDialog() : null;
			if (lDialog instanceof ApplicationDialog && !(lDialog instanceof ApplicationLoginPanel)) {
				lWindow.dispose();
			}
		}
		// Errors during cleanup or disconnect are only logged, so the login dialog is still shown
		// afterwards.
		try {
			lApp.cleanUpZusatzFrameController();
			lApp.closeAndDisconnectDanConnection();
		}
		catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}
		lApp.setLoginByKey(false);
		lApp.startLoginDialog();
	}

	/**
	 * Beendet das Programm nach Rückfrage; geänderte Einstellungen werden vorher gespeichert.
	 */
	public void beenden() {
		// If the user declines the question, nothing is closed and the program keeps running.
		if (!Application.ggfBeendenQuestion()) {
			return;
		}
		// A failure while disconnecting is only logged and does not stop the exit with status 0.
		try {
			Application.getInstance().closeAndDisconnectDanConnection();
		}
		catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}
		Application.systemExit(0);
	}
}
