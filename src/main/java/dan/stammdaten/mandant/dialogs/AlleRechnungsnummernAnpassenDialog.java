/*
 * The constructor reads all Mandanten once and shows a preview built from them. Every change in
 * the year spinner rebuilds the preview from that same list. When the user confirms, the dialog
 * re-reads the Mandanten, sets both next numbers on each clone, and saves the clones together with
 * TransactionHandler.save. It then closes and reloads the Mandanten mask. If the save fails, an
 * error message is shown and the dialog stays open.
 */
package dan.stammdaten.mandant.dialogs;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.Uhr;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

/**
 * Stellt die nächste Rechnungs- und Gutschriftsnummer aller Mandanten auf ein neues Jahr um: eine Nummer, die nicht
 * schon zu dem Jahr gehört, beginnt neu bei Jahr (zweistellig) * 100000 + 1. Die Vorschau zeigt die alten und die
 * neuen Nummern; gespeichert werden alle Mandanten in einer Transaktion.
 */
public class AlleRechnungsnummernAnpassenDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final BasicController iController;
	private final JSpinner iJahr;
	private final JTextArea iVorschau = new JTextArea(12, 60);
	private ArrayList<Mandant> iMandanten;

	public AlleRechnungsnummernAnpassenDialog(Window pOwner, BasicController pController)
	{
		super(pOwner, "Alle Rechnungsnummern auf neue Jahreszahl umstellen", Dialog.ModalityType.APPLICATION_MODAL);
		iController = pController;
		// The year starts at the current year and is limited to 2000 through 2099, so getJahrKurz
		// always gets a year from that century.
		iJahr = new JSpinner(new SpinnerNumberModel(Uhr.getTime().getYear(), 2000, 2099, 1));
		// The format pattern "0" shows the year without a grouping separator, for example 2025
		// rather than 2,025.
		iJahr.setEditor(new JSpinner.NumberEditor(iJahr, "0"));
		// The preview uses the list read in the constructor, not fresh data.
		iJahr.addChangeListener(pE -> zeigeVorschau());
		iVorschau.setEditable(false);

		DanPanel lJahrPanel = GUIFactory.getPanel();
		lJahrPanel.addToPanel(GUIFactory.getLabel("Neues Jahr"), 0, 0, 1, 1, DanPanel.NONE);
		lJahrPanel.addToPanel(iJahr, 1, 0, 1, 1, DanPanel.NONE);
		lJahrPanel.addToPanel(GUIFactory.getDummy(), 2, 0, 1, 1, DanPanel.HORIZONTAL);

		DanButton lUmstellen = GUIFactory.getButtonText(true, "Umstellen", pE -> umstellen());
		DanButton lAbbrechen = GUIFactory.getButtonText(true, "Abbrechen", pE -> dispose());
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lButtons.add(lUmstellen);
		lButtons.add(lAbbrechen);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lJahrPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(iVorschau), BorderLayout.CENTER);
		getContentPane().add(lButtons, BorderLayout.SOUTH);
		setMinimumSize(new Dimension(500, 300));
		pack();
		setLocationRelativeTo(pOwner);

		// If the query fails, the list stays empty, the preview is blank, and a later save writes
		// nothing.
		try
		{
			iMandanten = queryMandanten();
		}
		catch (Exception pEx)
		{
			iMandanten = new ArrayList<Mandant>();
			pController.findAndShowErrorMessage(pEx);
		}
		zeigeVorschau();
	}

	private ArrayList<Mandant> queryMandanten() throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Mandant.class);
		lQuery.setNeedsAWhereClause(false);
		lQuery.setOrderByClause(" ORDER BY " + Mandant.MAND_BEZEICHNUNG);
		return lQuery.executeQuery(iController.getDanConnection());
	}

	private int getJahrKurz()
	{
		// Only the last two digits count, for example 2025 becomes 25.
		return ((Number)iJahr.getValue()).intValue() % 100;
	}

	/**
	 * Die Nummer im neuen Jahr: eine Nummer dieses Jahres bleibt, sonst Jahr * 100000 + 1.
	 */
	private Long getNeueNummer(Long pNummer)
	{
		long lJahr = getJahrKurz();
		// With year 25, the number 2512345 stays because 2512345 / 100000 = 25. The numbers
		// 2412345 and null both become 2500001.
		if (pNummer != null && pNummer.longValue() / 100000 == lJahr)
		{
			return pNummer;
		}
		return Long.valueOf(lJahr * 100000 + 1);
	}

	private void zeigeVorschau()
	{
		StringBuilder lText = new StringBuilder();
		for (Mandant lMandant : iMandanten)
		{
			Long lRechnung = (Long)lMandant.getValue(Mandant.RECHNUNGS_START_NR);
			Long lGutschrift = (Long)lMandant.getValue(Mandant.GUTSCHR_START_NR);
			lText.append(lMandant.getBezeichnung()).append(": Rechnungen ").append(lRechnung).append(" -> ").append(getNeueNummer(lRechnung))
					.append(", Gutschriften ").append(lGutschrift).append(" -> ").append(getNeueNummer(lGutschrift)).append('\n');
		}
		iVorschau.setText(lText.toString());
	}

	private void umstellen()
	{
		// Stops without changes when the controller's check for pending edits in the mask returns
		// false.
		if (!iController.checkSaveAndContinue())
		{
			return;
		}
		try
		{
			// neu gelesen: beim Speichern der Maske kann sich ein Mandant geändert haben
			iMandanten = queryMandanten();
			ArrayList<Mandant> lSpeichern = new ArrayList<Mandant>();
			for (Mandant lMandant : iMandanten)
			{
				// The changes are made on a clone of each Mandant read here; the clones are then
				// saved.
				Mandant lNeu = (Mandant)lMandant.clone();
				lNeu.setValue(Mandant.RECHNUNGS_START_NR, getNeueNummer((Long)lMandant.getValue(Mandant.RECHNUNGS_START_NR)));
				lNeu.setValue(Mandant.GUTSCHR_START_NR, getNeueNummer((Long)lMandant.getValue(Mandant.GUTSCHR_START_NR)));
				lSpeichern.add(lNeu);
			}
			// All Mandanten are saved in one call. An exception skips closing and reloading.
			TransactionHandler.save(lSpeichern);
			// The dialog closes before the mask is reloaded, so the mask shows the new numbers.
			dispose();
			iController.reloadAndRequeryMaske(null);
		}
		catch (Exception pEx)
		{
			iController.findAndShowErrorMessage(pEx);
		}
	}
}
