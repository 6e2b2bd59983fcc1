package dan.controlling.errorInfoHandling;

import dan.controlling.AbstractController;
import dan.util.logging.DanLogger;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Zeigt Meldungen als {@link JOptionPane}. Ohne Bildschirm (headless) wird die Meldung nur protokolliert und die
 * voreingestellte Antwort geliefert.
 */
public class ErrorInfoHandling {

	private ErrorInfoHandling() {
	}

	/**
	 * Zeigt die Meldung mit den angegebenen Antworten.
	 * 
	 * @return die gewählte Antwort, null wenn das Fenster ohne Antwort geschlossen wurde
	 */
	public static Object showDanMessageBox(DefaultDanDialogOptions pOptions) {
		if (GraphicsEnvironment.isHeadless()) {
			DanLogger.getLogger().info(pOptions.getTitle() + ": " + pOptions.getMessage());
			return pOptions.getInitialValue();
		}
		final Object lMessage = pOptions.getZusatzKomponente() == null ? pOptions.getMessage()
				: new Object[] { pOptions.getMessage(), pOptions.getZusatzKomponente() };
		final int lAuswahl = JOptionPane.showOptionDialog(pOptions.getOwner(), lMessage, pOptions.getTitle(),
				JOptionPane.DEFAULT_OPTION, pOptions.getMessageType(), pOptions.getIcon(), pOptions.getOptions(),
				pOptions.getInitialValue());
		if (lAuswahl < 0) {
			return null;
		}
		return pOptions.getOptions() == null ? Integer.valueOf(lAuswahl) : pOptions.getOptions()[lAuswahl];
	}

	/**
	 * Hinweis mit der Schaltfläche OK.
	 */
	public static void showDanMessageBoxOk(String pMessage, String pTitle, java.awt.Window pOwner) {
		showDanMessageBox(new DefaultDanDialogOptions(pOwner, pMessage, pTitle, JOptionPane.WARNING_MESSAGE, null,
				new Object[] { AbstractController.OK_OPTION }, AbstractController.OK_OPTION, null));
	}

	public static void showInformationMessageBox(String pTitle, String pMessage, java.awt.Window pOwner) {
		showDanMessageBox(new DefaultDanDialogOptions(pOwner, pMessage, pTitle, JOptionPane.INFORMATION_MESSAGE, null,
				new Object[] { AbstractController.OK_OPTION }, AbstractController.OK_OPTION, null));
	}
}
