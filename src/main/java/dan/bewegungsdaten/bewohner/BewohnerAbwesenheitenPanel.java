/*
 * Register of a resident's absences, built on BewohnerRegisterPanel with four fields. getZeilen
 * takes the absences from the resident model and drops cancelled ones. A history button opens the
 * dialog listing all of them, and setNew prepares a new absence starting today.
 */
package dan.bewegungsdaten.bewohner;

import dan.bewegungsdaten.bewohner.dialogs.BewohnerAbwesenheitenHistorieDialog;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Register "Abwesenheiten": die (nicht stornierten) Abwesenheiten des Bewohners; die Historie zeigt alle.
 */
public class BewohnerAbwesenheitenPanel extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerAbwesenheitenPanel(BewohnerController pController, ResourceBundle pResources)
	{
		// The place-of-stay field gets Person.PTYP_AUFENTHALTSORT as its third argument; the other
		// fields take none.
		super(pController, pResources, BewohnerController.RECHT_ABWESENHEITEN, Abwesenheit.class, Abwesenheit.ABWE_PERSCLIENT_ID,
			new Feld(Abwesenheit.ABWE_VON, "label.abwesendVon"), new Feld(Abwesenheit.ABWE_BIS, "label.abwesendBis"),
			new Feld(Abwesenheit.AUFENTHALTSORT_ID, "label.aufenthaltsort", Person.PTYP_AUFENTHALTSORT),
			new Feld(Abwesenheit.ABWE_GRUND, "label.abwesenheitsgrund"));
		// The history dialog opens only if checkSaveAndContinue passes and a resident is loaded.
		// Pending edits are therefore resolved first, and cancelling stops the dialog. The button
		// sits on the next free row, spanning two columns.
		addToPanel(GUIFactory.getButtonText(true, resources.getString("button.abwesenheitshistorie"), pE -> {
			if (controller.checkSaveAndContinue() && controller.getCurrentBusinessObject() != null)
			{
				new BewohnerAbwesenheitenHistorieDialog(controller.getBasicWindow(), pController).show();
			}
		}), 0, iNaechsteZeile, 2, NONE);
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		ArrayList<Abwesenheit> lZeilen = new ArrayList<Abwesenheit>();
		for (Abwesenheit lAbwesenheit : getBewohnerController().getBewohnerModel().getAbwesenheiten())
		{
			// Boolean.TRUE.equals treats a null cancellation flag as not cancelled, so such rows
			// are shown.
			if (!Boolean.TRUE.equals(lAbwesenheit.getValue(Abwesenheit.ABWE_STORNIERT_KZ)))
			{
				lZeilen.add(lAbwesenheit);
			}
		}
		return lZeilen;
	}

	/**
	 * Die Schaltflächen des Registers: Neu wird hier mit {@link #setNew()} ausgelöst.
	 */
	public BewohnerAbwesenheitenPanel getButtonPanel()
	{
		return this;
	}

	/**
	 * Neue Abwesenheit ab heute, bereit zum Speichern.
	 */
	public void setNew()
	{
		// Pre-fills the start date with today without a time, enables the save button, and moves
		// focus into that field for typing.
		getBasicField(Abwesenheit.ABWE_VON).setPreferredValue(Uhr.getTime().getDatumOhneZeit());
		controller.setSaveDetailDataButtonStatus(true);
		getBasicField(Abwesenheit.ABWE_VON).getComponent().requestFocusInWindow();
	}
}
