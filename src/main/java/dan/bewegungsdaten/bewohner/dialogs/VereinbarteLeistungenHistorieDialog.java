/*
 * Dialog listing every agreed service of the current person in a table, joined with the Leistung
 * catalogue. getModelData filters on the current business object and on the controller's applicant
 * mode and sorts by latest start first. show reloads the table before the dialog opens. A double
 * click opens the manual service entry for that row and reloads the table afterwards, and edit
 * actions follow isLeistungenManipulierenErlaubt. Each column reads its value by column name and
 * shows a Boolean as "ja" or "nein" and any other value through
 * BewohnerAuswahlComboBoxModel.getText.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.bewegungsdaten.bewohner.BewohnerAuswahlComboBoxModel;
import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.controlling.basic.dialog.BasicDialog;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.VereinbarteLeistung;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

/**
 * Alle vereinbarten Leistungen des Bewohners (auch stornierte und Gutschriften). Ein Doppelklick zeigt die
 * Leistung in der Leistungserfassung; gelöscht wird hier ohne Storno-Dialog.
 */
public class VereinbarteLeistungenHistorieDialog extends BasicDialog
{
	private final BasicTablePanelWithColumns iTabelle;

	public VereinbarteLeistungenHistorieDialog(Window pOwner, BewohnerController pController)
	{
		super(pOwner, pController, BewohnerController.getResources().getString("dialog.vereinbarteLeistungen"));
		iTabelle = new BasicTablePanelWithColumns(pController, BewohnerController.getResources(), null, buildColumns())
		{
			private static final long serialVersionUID = 1L;

			public ArrayList getModelData() throws Exception
			{
				QueryDefinition lQuery = new QueryDefinition(VereinbarteLeistung.class);
				// The join on the service id brings each row's Leistung along in the same query.
				lQuery.addJoinQuery(VereinbarteLeistung.VELE_LEIS_ID, new QueryDefinition(Leistung.class));
				lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(VereinbarteLeistung.VELE_PERSCLIENT_ID, controller.getCurrentBusinessObject())
					+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean(VereinbarteLeistung.VELE_BEWERBER_KZ, Boolean.valueOf(pController.isBewerber())));
				lQuery.setOrderByClause(" ORDER BY " + VereinbarteLeistung.VELE_GUELTIG_VON + " DESC");
				return lQuery.executeQuery(controller.getDanConnection());
			}

			// Runs the entry dialog, then makes this dialog current again and reloads, so changes
			// made there appear in the table.
			public void actionOnDoubleClick(int pRowNr, int pColumnNr, Object pObject)
			{
				try
				{
					// der zweite Empfänger wird mit Namen angezeigt
					if (((VereinbarteLeistung) pObject).getZweitenRechnungsEmpfaenger() != null)
					{
						((VereinbarteLeistung) pObject).getZweitenRechnungsEmpfaenger().readFallsSpalteNull();
					}
				}
				catch (Exception lEx)
				{
					controller.findAndShowErrorMessage(lEx);
				}
				// Runs even if reading the second recipient failed.
				pController.showDialogManuelleLeistungserfassung((VereinbarteLeistung) pObject);
				pController.addCurrentDialog(VereinbarteLeistungenHistorieDialog.this);
				updateModel();
			}
		};
		iTabelle.doJbInit();
		iTabelle.setMouseClickActivated(true);
		iTabelle.getButtonPanel().setPrintButtonVisible(false);
		// Edit actions are enabled from the controller's permission, which is read once at
		// construction.
		iTabelle.updatePanel(pController.isLeistungenManipulierenErlaubt());
		getWindow().getContentPane().add(iTabelle, BorderLayout.CENTER);
		getWindow().setSize(900, 400);
	}

	private static ArrayList<BasicTablePanelColumnDef> buildColumns()
	{
		ArrayList<BasicTablePanelColumnDef> lSpalten = new ArrayList<BasicTablePanelColumnDef>();
		String[][] lDefinition = { { VereinbarteLeistung.VELE_LEIS_ID, "Leistung" }, { VereinbarteLeistung.VELE_TEXT, "Bezeichnung" },
			{ VereinbarteLeistung.VELE_EMPFAENGER_ID, "Rechnungsempfänger" }, { VereinbarteLeistung.VELE_GUELTIG_VON, "gültig von" },
			{ VereinbarteLeistung.VELE_GUELTIG_BIS, "gültig bis" }, { VereinbarteLeistung.VELE_EINZELPREIS, "Einzelpreis" },
			{ VereinbarteLeistung.VELE_ANZAHL, "Anzahl" }, { VereinbarteLeistung.VELE_STORNIERT_KZ, "storniert" } };
		for (String[] lSpalte : lDefinition)
		{
			// Every column is 110 wide, and the column name doubles as the key for getValue.
			lSpalten.add(new BasicTablePanelColumnDefAdapter(110, lSpalte[0], lSpalte[1], String.class, (pColDef, pRowObject) -> {
				Object lWert = ((VereinbarteLeistung) pRowObject).getValue(pColDef.getName());
				try
				{
					// A Person value gets readFallsSpalteNull before getText renders it.
					if (lWert instanceof dan.stammdaten.businessObjects.Person)
					{
						((dan.stammdaten.businessObjects.Person) lWert).readFallsSpalteNull();
					}
				}
				catch (Exception lEx)
				{
					// If that read fails, the raw value is shown instead of getText's text.
					return lWert;
				}
				// A Boolean becomes "ja" or "nein". Everything else, dates and prices included,
				// goes through getText.
				return lWert instanceof Boolean ? (((Boolean) lWert).booleanValue() ? "ja" : "nein") : BewohnerAuswahlComboBoxModel.getText(lWert);
			}));
		}
		return lSpalten;
	}

	/**
	 * Liest die vereinbarten Leistungen und zeigt den Dialog.
	 */
	public void show()
	{
		// The table is reloaded before super.show, so it is current when the dialog appears.
		iTabelle.updateModel();
		super.show();
	}
}
