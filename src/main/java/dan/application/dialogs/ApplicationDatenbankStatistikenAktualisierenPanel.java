/*
 * Runs ANALYZE on the application's connection when the button is pressed and reports success or
 * the error in the dialog's own window.
 */
package dan.application.dialogs;

import dan.application.Application;
import dan.controlling.AbstractController;

import javax.swing.JLabel;

/**
 * Aktualisiert die Statistiken der Datenbank (PostgreSQL: ANALYZE), nach denen sie ihre Abfragen plant.
 */
public class ApplicationDatenbankStatistikenAktualisierenPanel extends ApplicationDialog {
	private final Application iApplication;

	public ApplicationDatenbankStatistikenAktualisierenPanel(Application pApplication) {
		super(Application.getActiveMainFrame(), getText("statistiken.titel"), true);
		iApplication = pApplication;
		addZeile(null, new JLabel(getText("statistiken.text")));
		addKnopf(getText("statistiken.button.aktualisieren"), this::aktualisieren);
		getWindow().getRootPane().setDefaultButton(addKnopf(getText("button.schliessen"), this::dispose));
	}

	private void aktualisieren() {
		try {
			Application.startWaitCursor();
			try {
				iApplication.getDanConnection().executeUpdate("ANALYZE");
			}
			finally {
				Application.stopWaitCursor();
			}
			AbstractController.showInformationMessageBox(getText("statistiken.ok"), getWindow());
		}
		catch (Exception pEx) {
			AbstractController.showErrorMessage(pEx, getWindow());
		}
	}
}
