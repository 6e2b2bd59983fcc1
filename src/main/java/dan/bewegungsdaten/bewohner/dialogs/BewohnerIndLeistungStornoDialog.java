/*
 * Dialog that ends or cancels one agreed service together with its credit entry. The constructor
 * shows a summary line, a date field preset to the service's current end date, and three buttons.
 * Beenden and Stornieren both run ausfuehren, which clones the service and its credit, changes the
 * clones and saves them in one TransactionHandler.save call before closing. For Stornieren, the
 * existence of an invoice position for the service decides whether the entries are flagged as
 * cancelled or marked for deletion.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.bewegungsdaten.bewohner.BewohnerAuswahlComboBoxModel;
import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.basic.dialog.BasicDialog;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.VereinbarteLeistung;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

/**
 * Beendet oder storniert eine vereinbarte (individuelle) Leistung des Bewohners samt ihrer Gutschrift: beendet
 * wird sie zum gewählten Datum; storniert wird eine abgerechnete Leistung, eine noch nicht abgerechnete gelöscht.
 */
public class BewohnerIndLeistungStornoDialog extends BasicDialog
{
	/**
	 * ausfuehren applies its setters to clones of this service, never to this instance directly.
	 */
	private final VereinbarteLeistung iLeistung;
	private final DanDateCalendarFieldPanel iBis;

	public BewohnerIndLeistungStornoDialog(Window pOwner, BewohnerController pController, VereinbarteLeistung pLeistung)
	{
		super(pOwner, pController, BewohnerController.getResources().getString("dialog.leistungStornieren"));
		iLeistung = pLeistung;
		setCloseMode(BewohnerController.DIALOG_CLOSE_REFRESH_ALLWAYS);
		DanPanel lPanel = GUIFactory.getPanel();
		try
		{
			// der Empfänger wird mit Namen angezeigt
			pLeistung.getRechnungsEmpfaenger().readFallsSpalteNull();
		}
		catch (Exception lEx)
		{
			// A failed read is only reported, and the dialog is still built.
			controller.findAndShowErrorMessage(lEx);
		}
		// The summary spans three grid columns. The " bis" part is left out when the service has
		// no end date.
		lPanel.addToPanel(GUIFactory.getLabelWithout(pLeistung.getBezeichnung() + ", " + BewohnerAuswahlComboBoxModel.getText(pLeistung.getRechnungsEmpfaenger())
			+ ", ab " + pLeistung.getGueltigVon() + (pLeistung.getGueltigBis() == null ? "" : " bis " + pLeistung.getGueltigBis())), 0, 0, 3, DanPanel.HORIZONTAL);
		lPanel.addToPanel(GUIFactory.getLabel("Beenden zum"), 0, 1, 1, DanPanel.NONE);
		iBis = GUIFactory.getFieldDateCalendarPanel(100, null);
		// The field is preset with the current end date, possibly null, so pressing Beenden
		// without editing writes that same end back.
		iBis.setDate(pLeistung.getGueltigBis());
		lPanel.addToPanel(iBis, 1, 1, 1, DanPanel.HORIZONTAL);
		lPanel.addToPanel(GUIFactory.getButtonText(true, "Beenden", pE -> ausfuehren(false)), 2, 1, 1, DanPanel.NONE);
		lPanel.addToPanel(GUIFactory.getButtonText(true, "Stornieren", pE -> ausfuehren(true)), 0, 2, 1, DanPanel.NONE);
		lPanel.addToPanel(GUIFactory.getButtonText(true, BewohnerController.getResources().getString("button.abbrechen"), pE -> close()), 1, 2, 1,
			DanPanel.NONE);
		getWindow().getContentPane().add(lPanel, BorderLayout.CENTER);
	}

	private void ausfuehren(boolean pStornieren)
	{
		try
		{
			ArrayList<VereinbarteLeistung> lListe = new ArrayList<VereinbarteLeistung>();
			// Only clones are changed and saved. If saving throws, iLeistung has not been touched
			// by these setters.
			lListe.add((VereinbarteLeistung) iLeistung.clone());
			if (iLeistung.getGutschrift() != null)
			{
				// readFallsSpalteNull is called on the credit, and its return value is what gets
				// cloned.
				lListe.add((VereinbarteLeistung) iLeistung.getGutschrift().readFallsSpalteNull().clone());
			}
			// The check runs once, for the main service only, and its result also decides how the
			// credit is handled.
			boolean lAbgerechnet = RechnungsPosition.isPositionExists(iLeistung);
			for (VereinbarteLeistung lLeistung : lListe)
			{
				if (!pStornieren)
				{
					// Beenden gives both entries the date from the field, which may be null.
					lLeistung.setGueltigBis(iBis.getDate());
				}
				else if (lAbgerechnet)
				{
					// An invoiced service is kept and flagged as cancelled, and so is its credit.
					lLeistung.setValue(VereinbarteLeistung.VELE_STORNIERT_KZ, Boolean.TRUE);
				}
				else
				{
					// A service that was never invoiced is marked for deletion, together with its
					// credit.
					lLeistung.setShouldBeDeleted(true);
				}
			}
			// The main service and its credit are saved together in one call.
			TransactionHandler.save(lListe);
			setGespeichert(true);
			close();
		}
		catch (Exception lEx)
		{
			// On any failure the dialog stays open and gespeichert is not set.
			controller.findAndShowErrorMessage(lEx);
		}
	}
}
