/*
 * Builds the warning shown for unsaved changes. The owner is the controller's window, and the
 * title and body come from the shared resource bundle. The answers are Yes and Cancel, with Yes
 * preselected, and there is no icon or extra component.
 */
package dan.controlling.errorInfoHandling;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;

import javax.swing.JOptionPane;

/**
 * Rückfrage bei nicht gespeicherten Änderungen: "Ja" speichert und fährt fort, "Abbrechen" bricht ab.
 */
public class DefaultDanDialogOptionsNotSavedYesCancel extends DefaultDanDialogOptions {

	public DefaultDanDialogOptionsNotSavedYesCancel(BasicController pController) {
		super(pController.getBasicWindow(),
				AbstractController.getResourcesAbstract().getString("messagebox.warning.nichtGespeichert.body"),
				AbstractController.getResourcesAbstract().getString("messagebox.warning.nichtGespeichert.title"),
				JOptionPane.WARNING_MESSAGE, null,
				new Object[] { AbstractController.YES_OPTION, AbstractController.CANCEL_OPTION },
				AbstractController.YES_OPTION, null);
	}
}
