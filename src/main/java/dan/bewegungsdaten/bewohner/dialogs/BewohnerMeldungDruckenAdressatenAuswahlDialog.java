/*
 * Lets the user choose which of the handler's addressees receive the printed change notice. One
 * checkbox is built per addressee, in the handler's order, and it is preselected unless the
 * addressee's type is ANGEHOERIGER. drucken maps the ticked boxes back to addressees by index.
 * show remembers the dialog that was current before, and drucken makes that dialog current while
 * printing and then makes this one current again.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.bewegungsdaten.aenderungsmeldung.AenderungsmeldungModelFactory;
import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.basic.dialog.BasicDialog;
import dan.gui.DanCheckBox;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Person;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

/**
 * Auswahl der Empfänger, an die die Änderungsmeldung (Abwesenheit, Aufnahme, Entlassung) gedruckt wird. Kassen,
 * Sozialamt und Betreuer sind vorgewählt.
 */
public class BewohnerMeldungDruckenAdressatenAuswahlDialog extends BasicDialog
{
	private final EntlassungsDialogHandler iHandler;
	/**
	 * The list has the same order and size as iHandler.getAdressaten(). drucken relies on index i
	 * pointing to the same person in both.
	 */
	private final ArrayList<DanCheckBox> iAuswahl = new ArrayList<DanCheckBox>();
	/**
	 * Holds the dialog that was current when show was called, or null if this dialog was already
	 * current.
	 */
	private BasicDialog iVorher;

	public BewohnerMeldungDruckenAdressatenAuswahlDialog(Window pOwner, BewohnerController pController, EntlassungsDialogHandler pHandler)
	{
		super(pOwner, pController, BewohnerController.getResources().getString("dialog.adressatenAuswahl"));
		iHandler = pHandler;
		DanPanel lPanel = GUIFactory.getPanel();
		int lZeile = 0;
		for (Person lAdressat : pHandler.getAdressaten())
		{
			AenderungsmeldungModelFactory.MELDUNG_EMPF_TYPE lTyp = AenderungsmeldungModelFactory.MELDUNG_EMPF_TYPE.getTyp(lAdressat);
			// Relatives start unticked, and every other type starts ticked.
			DanCheckBox lCheckBox = GUIFactory.getFieldCheckBox(lTyp != AenderungsmeldungModelFactory.MELDUNG_EMPF_TYPE.ANGEHOERIGER, null);
			lCheckBox.setText(lTyp.getText() + ": " + lAdressat.getNachnameVorname());
			iAuswahl.add(lCheckBox);
			// Each checkbox takes its own row spanning both columns, and the buttons then share
			// row lZeile below them.
			lPanel.addToPanel(lCheckBox, 0, lZeile++, 2, DanPanel.HORIZONTAL);
		}
		lPanel.addToPanel(GUIFactory.getButtonText(true, BewohnerController.getResources().getString("button.drucken"), pE -> drucken()), 0, lZeile, 1,
			DanPanel.NONE);
		lPanel.addToPanel(GUIFactory.getButtonText(true, BewohnerController.getResources().getString("button.abbrechen"), pE -> close()), 1, lZeile, 1,
			DanPanel.NONE);
		getWindow().getContentPane().add(lPanel, BorderLayout.CENTER);
	}

	/**
	 * Druckt für die gewählten Empfänger, solange der Dialog, aus dem gedruckt wird (z.B. die Historie), der
	 * aktuelle ist.
	 */
	private void drucken()
	{
		ArrayList<Person> lGewaehlt = new ArrayList<Person>();
		for (int i = 0; i < iAuswahl.size(); i++)
		{
			if (iAuswahl.get(i).isSelected())
			{
				lGewaehlt.add(iHandler.getAdressaten().get(i));
			}
		}
		// The previous dialog is current during printing, and the finally block makes this dialog
		// current again even if printing throws. In that case the exception propagates and close
		// is skipped.
		controller.addCurrentDialog(iVorher);
		try
		{
			((BewohnerController) controller).checkPrintAenderungsmitteilung(lGewaehlt);
		}
		finally
		{
			controller.addCurrentDialog(this);
		}
		close();
	}

	/**
	 * Zeigt die Auswahl; danach ist der vorher offene Dialog wieder der aktuelle.
	 */
	public void show()
	{
		// Captured before super.show so that drucken knows the previous current dialog.
		iVorher = controller.getCurrentDialog() == this ? null : controller.getCurrentDialog();
		super.show();
		// After show returns, the previous dialog is made current again only if it exists and is
		// still visible.
		if (iVorher != null && iVorher.getDialog().isVisible())
		{
			controller.addCurrentDialog(iVorher);
		}
	}
}
