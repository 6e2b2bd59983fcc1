/*
 * Shows a read-only table of the people to notify about the current client, either current
 * relatives or carers. The constructor picks the title from the relation key and sets up the empty
 * table. Each show() empties the model, queries the relations again and adds one row per person
 * before the window opens. Any key other than ANGEHOERIGE selects the carers.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.basic.dialog.BasicDialog;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Übersicht, wer bei einer Abwesenheit des Bewohners benachrichtigt wird: seine Angehörigen bzw. Betreuer mit
 * Anschrift und Erreichbarkeit.
 */
public class BewohnerAbwBenachrichtigungUebersichtDialog extends BasicDialog
{
	/** Übersicht der Angehörigen */
	public static final String ANGEHOERIGE = "BEWOHNER_ANGEHOERIGE_BEZIEHUNG";

	private final String iBeziehung;
	/**
	 * Five fixed columns; overriding isCellEditable to return false makes every cell read-only.
	 */
	private final DefaultTableModel iModel = new DefaultTableModel(new Object[] { "Name", "Straße", "Ort", "Telefon", "E-Mail" }, 0)
	{
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int pRow, int pColumn)
		{
			return false;
		}
	};

	/**
	 * @param pBeziehung BEWOHNER_ANGEHOERIGE_BEZIEHUNG oder BEWOHNER_BETREUER_BEZIEHUNG
	 */
	public BewohnerAbwBenachrichtigungUebersichtDialog(Window pOwner, BewohnerController pController, String pBeziehung)
	{
		// The title key is chosen by comparison with ANGEHOERIGE; any other value, including null,
		// gets the carer title.
		super(pOwner, pController, BewohnerController.getResources().getString(
			ANGEHOERIGE.equals(pBeziehung) ? "dialog.benachrichtigung.angehoerige" : "dialog.benachrichtigung.betreuer"));
		iBeziehung = pBeziehung;
		getWindow().getContentPane().add(new JScrollPane(new JTable(iModel)), BorderLayout.CENTER);
		getWindow().setSize(700, 300);
	}

	/**
	 * Liest die Personen des aktuellen Bewohners und zeigt die Übersicht.
	 */
	public void show()
	{
		Bewohner lBewohner = (Bewohner) controller.getCurrentBusinessObject();
		// Cleared first, so repeated show calls do not pile up rows from earlier calls.
		iModel.setRowCount(0);
		try
		{
			ArrayList<Person> lPersonen = new ArrayList<Person>();
			if (lBewohner != null && ANGEHOERIGE.equals(iBeziehung))
			{
				// Relatives are queried by the client's id, while carers below are queried with
				// the client object itself.
				for (AngehoerigenBeziehung lBeziehung : AngehoerigenBeziehung.queryAktuelleAngehoerigenBeziehungen(lBewohner.getId(), true, false, false, false))
				{
					lPersonen.add(lBeziehung.getAngehoeriger());
				}
			}
			else if (lBewohner != null)
			{
				for (BetreuerBeziehung lBeziehung : BetreuerBeziehung.queryBetreuerBeziehungen(lBewohner))
				{
					lPersonen.add(lBeziehung.getBetreuer());
				}
			}
			for (Person lPerson : lPersonen)
			{
				// The place column adds a space after the postcode only when one exists; e.g.
				// postcode 12345 with no town gives "12345 ", and neither gives "".
				iModel.addRow(new Object[] { lPerson.getNachnameVorname(), lPerson.getStrasse(),
					(lPerson.getPostleitzahl() == null ? "" : lPerson.getPostleitzahl() + " ") + (lPerson.getOrt() == null ? "" : lPerson.getOrt()),
					lPerson.getValue("TELEFON_PRIVAT"), lPerson.getValue("PERS_EMAIL") });
			}
		}
		catch (Exception lEx)
		{
			// After a query error the message is shown, but the dialog still opens with any rows
			// added before the failure.
			controller.findAndShowErrorMessage(lEx);
		}
		// Also reached when there is no current client, which shows an empty table.
		super.show();
	}
}
