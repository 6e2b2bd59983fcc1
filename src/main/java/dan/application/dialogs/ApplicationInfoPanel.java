/*
 * Fills a modal dialog with one label row per fact: program, version, licence state, Java and OS,
 * host, and connection details when present. Every row goes through zeile, which resolves the
 * caption from the bundle.
 */
package dan.application.dialogs;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.User;
import dan.shared.DanLicence;

import javax.swing.JLabel;

/**
 * Zeigt Programm, Version, Lizenzstand, Datenbank, Benutzer und Mandant.
 */
public class ApplicationInfoPanel extends ApplicationDialog {

	public ApplicationInfoPanel(Application pApplication) {
		super(Application.getActiveMainFrame(), getText("info.titel"), true);
		zeile("info.programm", Application.getProgramName());
		zeile("info.version", String.valueOf(Application.getVersion()));
		zeile("info.lizenz", getText(DanLicence.getHandler().hasValidLicence() ? "info.lizenz.gueltig" : "info.lizenz.keine"));
		zeile("info.java", System.getProperty("java.version") + " (" + System.getProperty("os.name") + ")");
		// The host name is requested with an empty prefix and trimmed before display.
		zeile("info.rechner", Application.getHostName("", true).trim());
		final DanConnection lConnection = pApplication.getDanConnection();
		// Without a connection the database, user and Mandant rows are left out. Without a
		// logged-in user only the database URL appears.
		if (lConnection != null) {
			zeile("info.datenbank", lConnection.getURL());
			final User lUser = lConnection.getCurrentUser();
			if (lUser != null) {
				zeile("info.benutzer", String.valueOf(lUser));
				zeile("info.mandant", String.valueOf(lConnection.getCurrentMandant()));
			}
		}
		getWindow().getRootPane().setDefaultButton(addKnopf(getText("button.ok"), this::dispose));
	}

	private void zeile(String pKey, String pWert) {
		addZeile(getText(pKey), new JLabel(pWert));
	}
}
