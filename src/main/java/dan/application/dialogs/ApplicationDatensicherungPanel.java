package dan.application.dialogs;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.DanDate;
import dan.util.Uhr;

import javax.swing.JLabel;

/**
 * Erinnerung an die Datensicherung: der Administrator trägt hier ein, dass die Datenbank gesichert wurde. Liegt
 * die letzte eingetragene Sicherung länger als {@value #INTERVALL_TAGE} Tage zurück, erinnert die Anmeldung daran
 * ({@link #checkBackup()}).
 */
public class ApplicationDatensicherungPanel extends ApplicationDialog {
	public static final String PARAMETER = "DATENSICHERUNG_LETZTE";
	public static final int INTERVALL_TAGE = 7;

	private final JLabel iLetzte = new JLabel();

	public ApplicationDatensicherungPanel(Application pApplication) {
		super(Application.getActiveMainFrame(), getText("datensicherung.titel"), true);
		addZeile(getText("datensicherung.label.letzte"), iLetzte);
		iLetzte.setText(getLetzteAlsText(PARAMETER));
		addKnopf(getText("datensicherung.button.eintragen"), this::eintragen);
		getWindow().getRootPane().setDefaultButton(addKnopf(getText("button.schliessen"), this::dispose));
	}

	private void eintragen() {
		try {
			speichereHeute(PARAMETER);
			iLetzte.setText(getLetzteAlsText(PARAMETER));
		}
		catch (Exception pEx) {
			AbstractController.showErrorMessage(pEx, getWindow());
		}
	}

	/**
	 * Die Erinnerung an die Datensicherung oder null, wenn keine fällig ist (oder noch nie eine eingetragen wurde).
	 */
	public static String checkBackup() throws Exception {
		return getErinnerung(PARAMETER, INTERVALL_TAGE, "datensicherung.erinnerung");
	}

	static String getErinnerung(String pParameter, int pIntervallTage, String pKey) throws Exception {
		final SystemParameter lParameter = SystemParameter.getParameter(pParameter);
		final DanDate lLetzte = lParameter == null ? null : lParameter.getWertDanDate();
		if (lLetzte == null) {
			return null;
		}
		final int lTage = DanDate.getDifferenzInTagen(Uhr.getTime(), lLetzte);
		if (lTage <= pIntervallTage) {
			return null;
		}
		return getText(pKey).replace("<Datum>", lLetzte.toDateString()).replace("<Tage>", String.valueOf(lTage));
	}

	static String getLetzteAlsText(String pParameter) {
		try {
			final SystemParameter lParameter = SystemParameter.getParameter(pParameter);
			final DanDate lLetzte = lParameter == null ? null : lParameter.getWertDanDate();
			return lLetzte == null ? getText("datenbank.letzte.keine") : lLetzte.toDateString();
		}
		catch (Exception pEx) {
			return pEx.getMessage();
		}
	}

	/**
	 * Trägt das heutige Datum in den (datenbankweiten) Systemparameter ein.
	 */
	static void speichereHeute(String pParameter) throws Exception {
		SystemParameter lParameter = SystemParameter.getParameter(pParameter);
		if (lParameter == null) {
			lParameter = SystemParameter.getSystemParameterForSave(null, pParameter, null);
		}
		lParameter.setWert(Uhr.getTime().getDatumOhneZeit());
		TransactionHandler.save(lParameter);
	}
}
