package dan.application.dialogs;

import dan.application.Application;
import dan.application.ApplicationFrame;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.Mandant;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

/**
 * Wahl des Mandanten aus den Mandanten, in denen der Benutzer arbeiten darf. Mit "OK" oder "Abbrechen" meldet der
 * Dialog sich bei der Anwendung ({@link Application#actionPerformed(ActionEvent)}), die den Mandanten wechselt.
 */
public class ApplicationMandantPanel extends ApplicationDialog {
	private final Application iApplication;
	private final JComboBox<Mandant> iMandanten = new JComboBox<Mandant>();
	private Mandant iChoosenMandant;

	public ApplicationMandantPanel(Application pApplication) {
		super(Application.getActiveMainFrame(), getText("mandant.titel"), true);
		iApplication = pApplication;
		try {
			for (Mandant lMandant : pApplication.getCurrentUser().getErlaubteMandanten()) {
				iMandanten.addItem(lMandant);
			}
		}
		catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
		iMandanten.setSelectedItem(pApplication.getDanConnection().getCurrentMandant());
		addZeile(getText("mandant.label"), iMandanten);
		getWindow().getRootPane().setDefaultButton(addKnopf(getText("button.ok"), this::bestaetigen));
		addKnopf(getText("button.abbrechen"), this::abbrechen);
	}

	/**
	 * Übernimmt den gewählten Mandanten.
	 */
	void bestaetigen() {
		iChoosenMandant = (Mandant) iMandanten.getSelectedItem();
		iApplication.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ok"));
	}

	private void abbrechen() {
		iChoosenMandant = null;
		iApplication.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "abbrechen"));
	}

	/**
	 * Der gewählte Mandant; null, wenn abgebrochen wurde.
	 */
	public Mandant getChoosenMandant() {
		return iChoosenMandant;
	}

	/**
	 * Schließt den Dialog und holt das Hauptfenster mit seinem Arbeitsbereich wieder nach vorn.
	 */
	public void restoreMainRegister() {
		dispose();
		final ApplicationFrame lFrame = iApplication.getApplicationFrame();
		if (lFrame != null) {
			lFrame.toFront();
			lFrame.getDanBasicDisplayTab().getDanDesktopPane().requestFocusInWindow();
		}
	}
}
