/*
 * Offers a modal dialog that lists the tables described by the program but absent from the
 * database, and records the check date in a system parameter. The date handling is shared with
 * ApplicationDatensicherungPanel: getLetzteAlsText fills the label, speichereHeute stores today,
 * and getErinnerung turns a date older than the interval into a login reminder.
 */
package dan.application.dialogs;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.database.DanConnection;
import dan.database.metaData.TableDescription;
import dan.database.metaData.databaseCreation.DatabaseManipulator;

import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Prüft, ob die Datenbank jede Tabelle enthält, die das Programm beschreibt. Liegt die letzte Prüfung länger als
 * {@value #INTERVALL_TAGE} Tage zurück, erinnert die Anmeldung daran ({@link #checkCheckDatabase()}).
 */
public class ApplicationDatenbankPruefenPanel extends ApplicationDialog {
	public static final String PARAMETER = "DATENBANK_PRUEFUNG_LETZTE";
	public static final int INTERVALL_TAGE = 30;

	private final Application iApplication;
	private final JLabel iLetzte = new JLabel();

	public ApplicationDatenbankPruefenPanel(Application pApplication) {
		super(Application.getActiveMainFrame(), getText("datenbankpruefen.titel"), true);
		iApplication = pApplication;
		addZeile(getText("datenbankpruefen.label.letzte"), iLetzte);
		iLetzte.setText(ApplicationDatensicherungPanel.getLetzteAlsText(PARAMETER));
		addKnopf(getText("datenbankpruefen.button.pruefen"), this::pruefen);
		getWindow().getRootPane().setDefaultButton(addKnopf(getText("button.schliessen"), this::dispose));
	}

	private void pruefen() {
		try {
			final ArrayList<String> lFehlend = getFehlendeTabellen(iApplication.getDanConnection());
			// The date is stored only after the lookup has finished, even when tables are missing.
			// An exception during the lookup skips storing and is shown as an error.
			ApplicationDatensicherungPanel.speichereHeute(PARAMETER);
			iLetzte.setText(ApplicationDatensicherungPanel.getLetzteAlsText(PARAMETER));
			if (lFehlend.isEmpty()) {
				AbstractController.showInformationMessageBox(getText("datenbankpruefen.ok"), getWindow());
			}
			else {
				final StringBuilder lText = new StringBuilder(getText("datenbankpruefen.fehlend"));
				for (int i = 0; i < lFehlend.size(); i++) {
					// Starts a new line before every fifth name. With seven names A to G the text
					// is heading, then "A, B, C, D, E", then a new line with "F, G".
					lText.append(i % 5 == 0 ? "\n" : ", ").append(lFehlend.get(i));
				}
				AbstractController.showWarningMessageBox(lText.toString(), getWindow());
			}
		}
		catch (Exception pEx) {
			AbstractController.showErrorMessage(pEx, getWindow());
		}
	}

	/**
	 * Die beschriebenen Tabellen, die es in der Datenbank nicht gibt.
	 */
	public static ArrayList<String> getFehlendeTabellen(DanConnection pConnection) throws Exception {
		final ArrayList<String> lFehlend = new ArrayList<String>();
		for (Object lObject : DatabaseManipulator.getDescriptions(false, false)) {
			final String lName = ((TableDescription) lObject).getTableName();
			// Looks the name up in lower case, the form in which the database metadata is
			// searched. Each ResultSet is closed before the next table is checked. No rows means
			// the table is missing.
			try (ResultSet lTabellen = pConnection.getMetaData().getTables(null, null, lName.toLowerCase(), null)) {
				if (!lTabellen.next()) {
					lFehlend.add(lName);
				}
			}
		}
		return lFehlend;
	}

	/**
	 * Die Erinnerung an die Prüfung der Datenbank oder null, wenn keine fällig ist.
	 */
	public static String checkCheckDatabase() throws Exception {
		return ApplicationDatensicherungPanel.getErinnerung(PARAMETER, INTERVALL_TAGE, "datenbankpruefen.erinnerung");
	}
}
