/*
 * Gives controllers their texts and static message and question boxes built on ErrorInfoHandling.
 * Questions go through frage, which turns a null answer into a fallback chosen by the caller, so
 * each question method returns one of the button texts. The error overloads all end in
 * showErrorMessage(String, String, Window, Exception), which logs a given exception and shows a
 * box with one OK button. The instance overloads for row and field validation errors pick title
 * and body from the general bundle by reason code, and otherwise fall back to the exception's
 * message.
 */
package dan.controlling;

import dan.controlling.errorInfoHandling.DefaultDanDialogOptions;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Basis der Controller: die Texte (Bundle des Controllers und das allgemeine Bundle) und die Meldungsfenster.
 * Die Antworten der Rückfragen sind die Texte der Schaltflächen ({@link #YES_OPTION} ...).
 */
public abstract class AbstractController {
	/**
	 * frage returns the answer as a String and callers compare it with these constants, so each
	 * text is both the button label and the returned value; changing one changes both.
	 */
	public static final String YES_OPTION = "Ja";
	public static final String NO_OPTION = "Nein";
	public static final String OK_OPTION = "OK";
	public static final String CANCEL_OPTION = "Abbrechen";
	public static final String SAVE_OPTION = "Speichern";

	/**
	 * Base name of the general bundle, resolved by ResourceBundle.getBundle for the default
	 * locale.
	 */
	private static final String RESOURCES_ABSTRACT = "dan.resources.abstractController";

	/** Texte des Controllers */
	protected ResourceBundle resources;

	/** allgemeine Texte aller Controller */
	protected ResourceBundle abstractResources;

	protected AbstractController(ResourceBundle pResources) {
		resources = pResources;
		// Loaded once per controller; getBundle caches bundles, so repeated loads here and in
		// getText are cheap.
		abstractResources = getResourcesAbstract();
	}

	/**
	 * Das allgemeine Bundle der Controller.
	 */
	public static ResourceBundle getResourcesAbstract() {
		return ResourceBundle.getBundle(RESOURCES_ABSTRACT);
	}

	private static String getText(String pKey) {
		// getString throws MissingResourceException for an unknown key, so a missing text makes
		// the message call fail instead of showing an empty title.
		return getResourcesAbstract().getString(pKey);
	}

	private static String frage(String pTitle, String pBody, Window pOwner, Object[] pOptions, Object pDefault,
			String pBeiSchliessen) {
		final Object lAntwort = ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(pOwner, pBody, pTitle,
				JOptionPane.QUESTION_MESSAGE, null, pOptions, pDefault, null));
		// A null answer is reported as pBeiSchliessen, so for example showYesNoMessageBox yields
		// NO_OPTION instead of null; the cast holds because every option passed in is a String.
		return lAntwort == null ? pBeiSchliessen : (String) lAntwort;
	}

	public static void showInformationMessageBox(String pBody, Window pOwner) {
		ErrorInfoHandling.showInformationMessageBox(getText("messagebox.info.title"), pBody, pOwner);
	}

	public static void showWarningMessageBox(String pBody, Window pOwner) {
		// Warnings use the OK-only box with the bundle's warning title.
		ErrorInfoHandling.showDanMessageBoxOk(pBody, getText("messagebox.warning.title"), pOwner);
	}

	/**
	 * Zeigt einen Fehler; die Exception (kann null sein) wird protokolliert.
	 */
	public static void showErrorMessage(String pBody, String pTitle, Window pOwner, Exception pException) {
		// Passing null shows the box without logging anything.
		if (pException != null) {
			ErrorHandling.printStackTraceOfException(pException);
		}
		ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(pOwner, pBody, pTitle,
				JOptionPane.ERROR_MESSAGE, null, new Object[] { OK_OPTION }, OK_OPTION, null));
	}

	/**
	 * Zeigt den Text der Exception als Fehler und protokolliert sie.
	 */
	public static void showErrorMessage(Exception pException, Window pOwner) {
		String lBody = pException.getMessage();
		// A null or blank message is replaced by the simple class name, so an
		// IllegalStateException without a text shows "IllegalStateException".
		if (lBody == null || lBody.trim().length() == 0) {
			lBody = pException.getClass().getSimpleName();
		}
		showErrorMessage(lBody, getText("messagebox.error.undefinedError.title"), pOwner, pException);
	}

	public static String showYesNoMessageBox(String pBody, Window pOwner) {
		return showYesNoMessageBox(getText("messagebox.question.title"), pBody, pOwner);
	}

	/**
	 * @return {@link #YES_OPTION} oder {@link #NO_OPTION}
	 */
	public static String showYesNoMessageBox(String pTitle, String pBody, Window pOwner) {
		// YES is preselected; a null answer counts as NO.
		return frage(pTitle, pBody, pOwner, new Object[] { YES_OPTION, NO_OPTION }, YES_OPTION, NO_OPTION);
	}

	/**
	 * @return {@link #YES_OPTION} oder {@link #CANCEL_OPTION}
	 */
	public static String showYesCancelMessageBox(String pBody, String pTitle, Window pOwner, String pDefault) {
		// The preselected button is the caller's choice, while a null answer always counts as
		// CANCEL.
		return frage(pTitle, pBody, pOwner, new Object[] { YES_OPTION, CANCEL_OPTION }, pDefault, CANCEL_OPTION);
	}

	/**
	 * @return {@link #OK_OPTION} oder {@link #CANCEL_OPTION}
	 */
	public static String showOkCancelMessageBox(String pBody, Window pOwner) {
		return frage(getText("messagebox.question.title"), pBody, pOwner, new Object[] { OK_OPTION, CANCEL_OPTION },
				OK_OPTION, CANCEL_OPTION);
	}

	/**
	 * Zeigt den Fehler beim Speichern oder Löschen eines Datensatzes nach seinem Grund. Die Controller ergänzen die
	 * Texte für ihre Tabellen.
	 */
	public void showErrorMessage(DanRowValidationException pEx, Window pOwner) {
		// Reasons not listed in the switch keep this generic title and leave lBody null.
		String lTitle = abstractResources.getString("messagebox.error.undefinedError.title");
		String lBody = null;
		// For reasons 1 and 2 the body starts with the business object's toString; for 3, 4 and 7
		// it is a fixed text from the bundle.
		switch (pEx.getReason()) {
			case 1:
				lTitle = abstractResources.getString("messagebox.error.DanRowValidationException.ROW_CHANGED_BY_ANOTHER_USER.title");
				lBody = pEx.getBusinessObject() + abstractResources.getString("messagebox.error.DanRowValidationException.ROW_CHANGED_BY_ANOTHER_USER.body");
				break;
			case 2:
				lTitle = abstractResources.getString("messagebox.error.DanRowValidationException.ROW_DELETED_BY_ANOTHER_USER.title");
				lBody = pEx.getBusinessObject() + abstractResources.getString("messagebox.error.DanRowValidationException.ROW_DELETED_BY_ANOTHER_USER.body");
				break;
			case 3:
				lTitle = abstractResources.getString("messagebox.error.DanRowValidationException.UNIQUE_KEY_VIOLATED.title");
				lBody = abstractResources.getString("messagebox.error.danFieldValidationException.UNIQUE_KEY_VIOLATED.body");
				break;
			case 4:
				lTitle = abstractResources.getString("messagebox.error.DanRowValidationException.DELETE_RESTRICTION_VIOLATED.title");
				lBody = abstractResources.getString("messagebox.error.DanRowValidationException.DELETE_RESTRICTION_VIOLATED.body");
				break;
			case 7:
				lTitle = abstractResources.getString("messagebox.error.DanRowValidationException.UEBERSCHEIDUNG.title");
				lBody = abstractResources.getString("messagebox.error.DanRowValidationException.UEBERSCHEIDUNG.body");
				break;
			default:
				break;
		}
		// Without a bundle text the exception's own message is shown unchanged; with one,
		// addExtraMessage adds the exception's extra lines.
		showErrorMessage(lBody == null ? pEx.getMessage() : addExtraMessage(pEx, lBody), lTitle, pOwner, pEx);
	}

	/**
	 * Ergänzt die zusätzlichen Meldungszeilen der Exception (oder ersetzt den Text durch sie).
	 */
	protected String addExtraMessage(DanRowValidationException pEx, String pBody) {
		String[] lExtra = pEx.getExtraMessageList();
		// With no extra lines the body is returned as it is.
		if (lExtra == null || lExtra.length == 0) {
			return pBody;
		}
		String lText = String.join("\n", lExtra);
		// Example: body "X" with extras {"a","b"} gives "X\na\nb"; if the exception says the
		// extras replace the message, or the body is null, the result is "a\nb".
		return pEx.isExtraMessageErsetztMeldung() || pBody == null ? lText : pBody + "\n" + lText;
	}

	/**
	 * Zeigt den Fehler zu einem Eingabefeld; pFieldName ist die Beschriftung des Feldes.
	 */
	public void showErrorMessage(DanFieldValidationException pEx, String pFieldName, Window pOwner) {
		// The field label is appended to the title in quotes, e.g. title + " \"Name\"".
		final String lTitle = abstractResources.getString("messagebox.error.danFieldValidationException.title") + " \"" + pFieldName + "\"";
		String lBody = pEx.getMessage();
		// Reasons 1 and 5 use bundle texts in which every "<Feld>" is replaced by the label; all
		// other reasons keep the exception message.
		if (pEx.getReason() == 1) {
			lBody = abstractResources.getString("messagebox.error.danFieldValidationException.MISSING_VALUE.body").replace("<Feld>", pFieldName);
		}
		else if (pEx.getReason() == 5) {
			lBody = abstractResources.getString("messagebox.error.danFieldValidationException.INVALID_VALUE.body").replace("<Feld>", pFieldName);
		}
		showErrorMessage(lBody, lTitle, pOwner, pEx);
	}
}
