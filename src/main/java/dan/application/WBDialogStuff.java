package dan.application;

import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.gui.GUIFactory;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Arbeiten an den offenen Fenstern, nachdem ein Dialog (z.B. der Einstellungen) geschlossen wurde: neu zeichnen und
 * das Erscheinungsbild neu setzen.
 */
public class WBDialogStuff {
	private final Window iDialog;

	/**
	 * @param pDialog der geschlossene Dialog, der dabei übergangen wird (kann null sein)
	 */
	public WBDialogStuff(Window pDialog) {
		iDialog = pDialog;
	}

	public void doFrameRepaint() {
		for (Window lWindow : Window.getWindows()) {
			if (lWindow != iDialog && lWindow.isDisplayable()) {
				lWindow.repaint();
			}
		}
	}

	/**
	 * Setzt das Look and Feel der Anwendung neu und überträgt es auf alle offenen Fenster.
	 */
	public void changeLookAndFeel() {
		try {
			GUIFactory.initiateDanLookAndFeel();
		}
		catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
			return;
		}
		for (Window lWindow : Window.getWindows()) {
			if (lWindow != iDialog && lWindow.isDisplayable()) {
				SwingUtilities.updateComponentTreeUI(lWindow);
			}
		}
	}
}
