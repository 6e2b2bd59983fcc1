/*
 * Panel for handing over to the financial accounting. Show checks the dates and makes the
 * controller query the period again, which updates the invoice count through setBusinessObject.
 * Export runs the same step first, so the handover always covers the period shown in the date
 * fields. Only a successful handover fills the result area.
 */
package dan.finanz.finanzbuchhaltung;

import dan.controlling.basic.BasicPanel;
import dan.gui.DanButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanLabel;
import dan.gui.DanTextField;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel der Fibu-Übergabe: Exportordner, Zeitraum (Rechnungsdatum), Anzahl der zu übergebenden Rechnungen, die
 * Schaltflächen Anzeigen, Debitorennummern prüfen und Übergeben und das Ergebnis der Übergabe.
 */
class FinanzbuchhaltungExportPanel extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	private final FinanzbuchhaltungExportController iController;
	private final DanTextField iOrdner = new DanTextField();
	private final DanDateCalendarFieldPanel iVon = new DanDateCalendarFieldPanel();
	private final DanDateCalendarFieldPanel iBis = new DanDateCalendarFieldPanel();
	private final DanLabel iAnzahl = new DanLabel();
	private final JTextArea iErgebnis = new JTextArea(12, 60);

	FinanzbuchhaltungExportPanel(FinanzbuchhaltungExportController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		iController = pController;
		initDefaultLayout();
		iOrdner.setName("LOCAL_ORDNER");
		// The default export folder is a "fibu" folder under the user's home directory.
		iOrdner.setText(System.getProperty("user.home") + File.separator + "fibu");
		iVon.setDate(pController.getVon());
		iBis.setDate(pController.getBis());
		iErgebnis.setEditable(false);
		DanButton lAnzeigen = new DanButton(pResources.getString("finanzbuchhaltung.button.anzeigen"), null);
		DanButton lPruefen = new DanButton(pResources.getString("finanzbuchhaltung.button.debitorenPruefen"), null);
		DanButton lExport = new DanButton(pResources.getString("finanzbuchhaltung.button.export"), null);
		lAnzeigen.addActionListener(pE -> zeitraumAnzeigen());
		lPruefen.addActionListener(pE -> iController.pruefeDebitorennummern());
		lExport.addActionListener(pE -> exportiere());
		// Four-column grid: the labels sit in column 0, and the folder field, the count and the
		// result area span the remaining columns.
		addToPanel(new DanLabel(pResources.getString("finanzbuchhaltung.label.ordner")), 0, 0, 1, NONE);
		addToPanel(iOrdner, 1, 0, 3, HORIZONTAL);
		addToPanel(new DanLabel(pResources.getString("finanzbuchhaltung.label.von")), 0, 1, 1, NONE);
		addToPanel(iVon, 1, 1, 1, NONE);
		addToPanel(new DanLabel(pResources.getString("finanzbuchhaltung.label.bis")), 2, 1, 1, NONE);
		addToPanel(iBis, 3, 1, 1, NONE);
		addToPanel(lAnzeigen, 0, 2, 1, NONE);
		addToPanel(iAnzahl, 1, 2, 3, HORIZONTAL);
		addToPanel(lPruefen, 0, 3, 1, NONE);
		addToPanel(lExport, 1, 3, 1, NONE);
		addToPanel(new JScrollPane(iErgebnis), 0, 4, 4, BOTH);
		finishPanelVertically();
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		super.setBusinessObject(pBusinessObject);
		// Runs whenever the base panel gets a business object, so the count follows each new
		// query. The <ANZAHL> placeholder becomes the number of invoices in the model list.
		iAnzahl.setText(resources.getString("finanzbuchhaltung.label.anzahl").replace("<ANZAHL>", String.valueOf(iController.getRechnungen().size())));
	}

	private boolean zeitraumAnzeigen()
	{
		try
		{
			DanDate lVon = iVon.getDate();
			DanDate lBis = iBis.getDate();
			// Rejects a missing date or an end before the start; the same start and end date are
			// allowed.
			if (lVon == null || lBis == null || lBis.isSmallerThan(lVon))
			{
				iController.showInformationMessageBox(resources.getString("finanzbuchhaltung.meldung.zeitraum"));
				return false;
			}
			// Re-queries the invoices for the new period, which also resets the count label.
			iController.setZeitraum(lVon, lBis);
			return true;
		}
		catch (Exception pEx)
		{
			iController.findAndShowErrorMessage(pEx);
			return false;
		}
	}

	private void exportiere()
	{
		// Export stops when the period is invalid or the query throws, so nothing is exported for
		// a period different from the one shown.
		if (!zeitraumAnzeigen())
		{
			return;
		}
		String lErgebnis = iController.exportiere(new File(iOrdner.getText().trim()));
		// The controller returns null after a failed export and has already shown the error, so
		// the previous result stays.
		if (lErgebnis != null)
		{
			iErgebnis.setText(lErgebnis);
		}
	}
}
