/*
 * Modal dialog that runs the billing for one month and lists the outcome. The button reads the
 * month field and calls the static abrechnen, which picks every resident with any care type,
 * computes the invoices in correction mode, saves the invoices and the safekeeping positions, and
 * removes the billing lock even if saving fails. Afterwards the dialog shows the error messages
 * and the counts of new and existing invoices.
 */
package dan.finanz.abrechnung.dialogs;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.batch.abrechnung.Abrechnung;
import dan.finanz.abrechnung.AbrechnungData;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.DatenbankSperre;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.DanDate;
import dan.util.KostentraegerSammel;
import dan.util.Uhr;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Rechnungslauf eines Monats fuer die Bewohner des Mandanten: die Abrechnung vergleicht mit den vorhandenen Rechnungen
 * (Korrektur), die neuen Rechnungen und die Verwahrgeldpositionen werden gespeichert, danach wird die Sperre geloescht.
 */
public class AbrechnungslaufDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at the current month, in the MM.yyyy format that abrechnen() expects.
	 */
	private final JTextField iMonat = new JTextField(Uhr.getTime().toFreeFormatString("MM.yyyy"), 8);
	private final JTextArea iMeldungen = new JTextArea(16, 70);

	public AbrechnungslaufDialog(Window pOwner)
	{
		super(pOwner, "Rechnungslauf", ModalityType.APPLICATION_MODAL);
		JPanel lEingabe = new JPanel(new FlowLayout(FlowLayout.LEFT));
		lEingabe.add(new JLabel("Monat (MM.JJJJ):"));
		iMonat.setName("LOCAL_MONAT");
		lEingabe.add(iMonat);
		JButton lAbrechnen = new JButton("Abrechnen");
		lAbrechnen.addActionListener(pE -> abrechnen());
		lEingabe.add(lAbrechnen);
		iMeldungen.setEditable(false);
		getContentPane().add(lEingabe, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(iMeldungen), BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(pOwner);
	}

	private void abrechnen()
	{
		try
		{
			// "01." is put in front of the entered month, so "MM.yyyy" is parsed as the first day
			// of that month with the pattern dd.MM.yyyy. Input in any other format fails here and
			// goes to the catch block.
			Abrechnung lAbrechnung = abrechnen(new DanDate("01." + iMonat.getText().trim(), "dd.MM.yyyy"), Application.getInstance().getDanConnection());
			StringBuilder lText = new StringBuilder();
			// The error messages come first, one per line, followed by a summary line with the
			// counts.
			for (Object lMeldung : lAbrechnung.getFehlermeldungen())
			{
				lText.append(lMeldung).append('\n');
			}
			lText.append(lAbrechnung.getRechnungen().size()).append(" Rechnung(en) gespeichert, ").append(lAbrechnung.getAlteRechnungen().size())
				.append(" vorhandene Rechnung(en) gefunden.\n");
			iMeldungen.setText(lText.toString());
		}
		catch (Exception lEx)
		{
			// On any failure the earlier text in the message area stays as it was and the error is
			// shown in a message box instead.
			Application.showErrorMessage(lEx, this);
		}
	}

	/**
	 * Rechnet den Monat fuer die Bewohner des Mandanten ab, speichert die neuen Rechnungen (mit Positionen, Steuern,
	 * Informationen, Pflegestufen und Abwesenheiten) und die Verwahrgeldpositionen und loescht die Sperre.
	 */
	public static Abrechnung abrechnen(DanDate pMonat, DanConnection pDanConnection) throws Exception
	{
		// The run always covers whole calendar months, whatever day pMonat falls on.
		DanDate lVon = pMonat.getMonatsanfang();
		DanDate lBis = pMonat.getMonatsende();
		// Collects the id of every care type, so residents are selected by all of them without a
		// filter.
		ArrayList<Long> lPflegearten = new ArrayList<Long>();
		for (Object lPflegeart : BusinessObjectUtil.queryAll(Pflegeart.class))
		{
			lPflegearten.add(((Pflegeart) lPflegeart).getId());
		}
		ArrayList<Bewohner> lBewohner = Bewohner.queryBewohnerAbrechnung(lPflegearten, lVon, lBis, KostentraegerSammel.ALLE, null, null, false);
		AbrechnungData lData = new AbrechnungData(lBewohner, lVon, lBis, Uhr.getTime(), KostentraegerSammel.ALLE);
		// Correction mode compares the run with the invoices already stored.
		lData.setKorrektur(true);
		Abrechnung lAbrechnung = new Abrechnung(false, pDanConnection, null, true, lData);
		// Invoices and safekeeping positions are saved together in one save call.
		ArrayList<BusinessObject> lSpeichern = new ArrayList<BusinessObject>(lAbrechnung.getRechnungen());
		lSpeichern.addAll(lAbrechnung.getVerwahrgeldPositionen());
		try
		{
			TransactionHandler.save(lSpeichern);
		}
		finally
		{
			// In finally, so the billing lock is removed whether the save succeeds or throws.
			DatenbankSperre.deleteAbrechnungsSperre(lAbrechnung.getSperreId());
		}
		return lAbrechnung;
	}
}
