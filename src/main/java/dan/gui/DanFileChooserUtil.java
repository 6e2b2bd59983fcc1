/*
 * Builds file choosers with German button and label texts and a German locale.
 */
package dan.gui;

import java.util.Locale;

import javax.swing.UIManager;

/**
 * Erzeugt die Dateiauswahl mit deutschen Texten.
 */
public class DanFileChooserUtil
{
	public DanFileChooser buildFileChooser()
	{
		// UIManager.put changes the defaults for the whole application, so these texts also apply
		// to file choosers created elsewhere. They are set before the chooser is constructed so
		// that it picks them up.
		UIManager.put("FileChooser.openButtonText", "Öffnen");
		UIManager.put("FileChooser.cancelButtonText", "Abbrechen");
		UIManager.put("FileChooser.lookInLabelText", "Suchen in:");
		UIManager.put("FileChooser.fileNameLabelText", "Dateiname:");
		UIManager.put("FileChooser.filesOfTypeLabelText", "Dateityp:");
		DanFileChooser lChooser = new DanFileChooser();
		lChooser.setLocale(Locale.GERMANY);
		lChooser.setDialogTitle("Datei auswählen");
		return lChooser;
	}
}
