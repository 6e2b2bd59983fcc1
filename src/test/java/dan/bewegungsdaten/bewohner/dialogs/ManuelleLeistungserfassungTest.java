/*
 * Tests the individual service entry that "Neu" opens on the services tab of the client mask.
 * daten builds the shared master data once for the class: the home currency if it is missing, a
 * resident, an account, a billing run, a care fund, two services with a price of 25.00, an
 * admission and a care fund relation. neu opens the mask for that resident, selects the services
 * tab, triggers "Neu" and waits for the input dialog; waehle sets the recipient and the service as
 * a user would. The tests save through the dialog and check the stored agreed service; for the
 * §45b service, antworte answers the budget question.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import static dan.database.TestDatenbank.laden;
import static org.junit.jupiter.api.Assertions.*;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.database.TestDatenbank;
import dan.stammdaten.businessObjects.*;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Uhr;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * "Neu" auf dem Register Leistungen der Klienten-Maske öffnet die individuelle Leistungserfassung für den Monat;
 * gespeichert wird die vereinbarte Leistung, bei §45b erst nach der Budgetprüfung.
 */
class ManuelleLeistungserfassungTest
{
	/**
	 * Shared by all tests of the class and filled once by daten; a non-null sBewohner tells later
	 * calls to skip the setup.
	 */
	private static Bewohner sBewohner;
	private static Person sKasse;
	private static Leistung sFriseur;
	private static Leistung sBetreuung45b;

	/**
	 * synchronized, with the null check, so the master data is created only once even if tests
	 * call it repeatedly.
	 */
	private static synchronized void daten() throws Exception
	{
		if (sBewohner != null)
			return;
		Mandant lMandant = TestDatenbank.verbinden().getCurrentMandant();
		// The currency is created only when the client has no home currency yet; prices are later
		// built in the home currency.
		if (lMandant.getHauswaehrung() == null)
		{
			// Stammdaten: die Hauswährung des Mandanten (Preise werden in ihr angezeigt)
			Waehrung lEuro = new Waehrung();
			lEuro.setValue(Waehrung.WAEH_BEZEICHNUNG, "Euro");
			lEuro.setValue(Waehrung.WAEH_KUERZEL, "EUR");
			TransactionHandler.save(lEuro);
			lMandant.setValue(Mandant.HAUSWAEHRUNG_ID, lEuro);
		}
		sBewohner = TestDatenbank.neuerBewohner("Leistungserfassung");
		sBewohner.setBewohner(true);
		TransactionHandler.save(sBewohner);
		// Account, billing run and care fund are saved in one call before the services that refer
		// to them.
		Sachkonto lKonto = new Sachkonto();
		lKonto.setValue(Sachkonto.SAKO_NUMMER, 8400L);
		Rechnungslauf lLauf = new Rechnungslauf();
		lLauf.setValue(Rechnungslauf.RELA_BEZEICHNUNG, "Monat");
		KrankenPflegeKasse lKasse = new KrankenPflegeKasse();
		lKasse.setNachname("Pflegekasse Leistungserfassung");
		TransactionHandler.save(new ArrayList<>(List.of(lKonto, lLauf, lKasse)));
		sKasse = lKasse;
		// A piece-priced service paid by the resident, and a monthly care fund service of the §45b
		// type, which triggers the budget check.
		sFriseur = leistung("Friseur", Einheit.STUECK, KostentraegerArt.createSelbstzahlerKostentraegerArt(), null, lKonto, lLauf);
		sBetreuung45b = leistung("Betreuung 45b", Einheit.MONAT, KostentraegerArt.createPflegekasseKostentraegerArt(),
			Leistungstyp.createTypBetreuungsleistung45bSGBXI(), lKonto, lLauf);
		// Admission (not an applicant) and care fund relation start on the same day as the prices,
		// so both cover the current month the entry is made for.
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(sBewohner);
		lAufnahme.setGueltigVon(new DanDate(1, 1, 2020));
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		PflegekassenBeziehung lBeziehung = new PflegekassenBeziehung();
		lBeziehung.setBewohner(sBewohner);
		lBeziehung.setPflegekasse(lKasse);
		lBeziehung.setKostentraegerArt(KostentraegerArt.createPflegekasseKostentraegerArt());
		lBeziehung.setGueltigVon(new DanDate(1, 1, 2020));
		TransactionHandler.save(new ArrayList<>(List.of(lAufnahme, lBeziehung)));
	}

	private static Leistung leistung(String pName, Einheit pEinheit, KostentraegerArt pArt, Leistungstyp pTyp, Sachkonto pKonto,
		Rechnungslauf pLauf) throws Exception
	{
		Leistung lLeistung = new Leistung();
		// Service number from nanoTime modulo 10^9: for example 12345678901234 gives 678901234, so
		// "MLE678901234".
		lLeistung.setValue(Leistung.LEIS_NUMMER, "MLE" + System.nanoTime() % 1000000000L);
		lLeistung.setValue(Leistung.LEIS_BEZEICHNUNG, pName);
		lLeistung.setValue(Leistung.LEIS_EINHEIT, pEinheit);
		lLeistung.setValue(Leistung.LEIS_KOSTENTRAEGER, pArt);
		// Only the §45b service gets a service type.
		if (pTyp != null)
			lLeistung.setLeistungstyp(pTyp);
		lLeistung.setValue(Leistung.LEIS_SAKO_ID, pKonto);
		lLeistung.setValue(Leistung.LEIS_RELA_ID, pLauf);
		TransactionHandler.save(lLeistung);
		// One price of 25.00 from the same start day; the tests expect it as the unit price.
		Preis lPreis = new Preis();
		lPreis.setValue(Preis.PREI_LEIS_ID, lLeistung);
		lPreis.setValue(Preis.PREI_GUELTIG_VON, new DanDate(1, 1, 2020));
		lPreis.setValue(Preis.PREI_BETRAG, new Money(new BigDecimal("25.00"), TestDatenbank.verbinden().getHauswaehrung()));
		TransactionHandler.save(lPreis);
		return lLeistung;
	}

	/** Klienten-Maske wie vom Menü, Register Leistungen, "Neu": die Leistungserfassung ist offen. */
	private static BasicInputDialog neu() throws Exception
	{
		// The mask is opened as a frame and the resident and the services tab are selected on the
		// event thread.
		daten();
		BewohnerController lController = new BewohnerController();
		lController.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		SwingUtilities.invokeAndWait(() -> {
			lController.selektiereId(sBewohner.getId());
			lController.getBasicPanel().setTabSelected(BewohnerController.getResources().getString("register.leistungen"));
		});
		// invokeLater, because newDetailData opens a modal dialog and would block an
		// invokeAndWait.
		SwingUtilities.invokeLater(lController::newDetailData);
		// Polls up to 100 times at 100 ms, about 10 seconds, until the current dialog is a showing
		// BasicInputDialog; the method then returns whatever dialog is current.
		for (int i = 0; i < 100 && !(lController.getCurrentDialog() instanceof BasicInputDialog && lController.getCurrentDialog().getWindow().isShowing()); i++)
			Thread.sleep(100);
		return (BasicInputDialog) lController.getCurrentDialog();
	}

	/** Empfänger und Leistung wählen wie der Benutzer (die Leistung über das Schließen der Auswahlliste). */
	private static void waehle(BewohnerManuelleLeistungserfassungDialog pPanel, Person pEmpfaenger, Leistung pLeistung)
	{
		// The combo boxes are set directly, the recipient before the service.
		pPanel.comboboxRechnungsEmpfaenger.setSelectedItem(pEmpfaenger);
		pPanel.comboboxLeistungsnummer.setSelectedItem(pLeistung);
		pPanel.comboboxLeistungsnummer.firePopupMenuWillBecomeInvisible();
	}

	/**
	 * Agreed services of the shared resident for one service, filtered by both ids.
	 */
	private static ArrayList<VereinbarteLeistung> vereinbart(Leistung pLeistung) throws Exception
	{
		return laden(VereinbarteLeistung.class, VereinbarteLeistung.VELE_PERSCLIENT_ID + " = " + sBewohner.getId() + " AND "
			+ VereinbarteLeistung.VELE_LEIS_ID + " = " + pLeistung.getId());
	}

	@Test
	void neueLeistungWirdGespeichert() throws Exception
	{
		// The resident pays for a self-payer service.
		BasicInputDialog lDialog = neu();
		BewohnerManuelleLeistungserfassungDialog lPanel = (BewohnerManuelleLeistungserfassungDialog) lDialog.getPanel();
		boolean[] lGespeichert = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			waehle(lPanel, sBewohner, sFriseur);
			lGespeichert[0] = lDialog.save();
		});
		assertTrue(lGespeichert[0]);
		VereinbarteLeistung lLeistung = vereinbart(sFriseur).get(0);
		assertEquals(sBewohner.getId(), lLeistung.getRechnungsEmpfaenger().getId());
		assertEquals(KostentraegerArt.createSelbstzahlerKostentraegerArt(), lLeistung.getKostentraegerArt());
		// compareTo ignores the scale, so a stored 25.0 and the expected 25.00 compare as equal.
		assertEquals(0, new BigDecimal("25.00").compareTo(lLeistung.getEinzelpreis().getWert()));
		assertEquals(1.0, lLeistung.getAnzahl(), 0.001);
		// The entry starts at the beginning of the current month, as given by Uhr.
		assertEquals(Uhr.getTime().getMonatsanfang(), lLeistung.getGueltigVon());
	}

	/** Angeboten werden auch Angehörige und Betreuer; für eine Leistung der Krankenkasse zahlt ein Angehöriger als sonstige Person. */
	@Test
	void angehoerigerAlsRechnungsempfaenger() throws Exception
	{
		daten();
		// A relative and a guardian are linked to the resident, so the dialog has to offer them as
		// recipients.
		Angehoeriger lAngehoeriger = new Angehoeriger();
		lAngehoeriger.setNachname("Berger");
		Betreuer lBetreuer = new Betreuer();
		lBetreuer.setNachname("Betreuer Leistungserfassung");
		TransactionHandler.save(new ArrayList<>(List.of(lAngehoeriger, lBetreuer)));
		AngehoerigenBeziehung lAngehoerigenBeziehung = new AngehoerigenBeziehung();
		lAngehoerigenBeziehung.setBewohner(sBewohner);
		lAngehoerigenBeziehung.setAngehoeriger(lAngehoeriger);
		BetreuerBeziehung lBetreuerBeziehung = new BetreuerBeziehung();
		lBetreuerBeziehung.setBewohner(sBewohner);
		lBetreuerBeziehung.setBetreuer(lBetreuer);
		TransactionHandler.save(new ArrayList<>(List.of(lAngehoerigenBeziehung, lBetreuerBeziehung)));
		// A health insurance service that reuses the account and billing run of the hairdresser
		// service.
		Leistung lFusspflege = leistung("Fußpflege", Einheit.STUECK, KostentraegerArt.createKrankenkasseKostentraegerArt(), null,
			(Sachkonto) sFriseur.getValue(Leistung.LEIS_SAKO_ID), (Rechnungslauf) sFriseur.getValue(Leistung.LEIS_RELA_ID));
		BasicInputDialog lDialog = neu();
		BewohnerManuelleLeistungserfassungDialog lPanel = (BewohnerManuelleLeistungserfassungDialog) lDialog.getPanel();
		ArrayList<Long> lAngeboten = new ArrayList<>();
		boolean[] lGespeichert = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			// The offered recipients are read on the event thread, before the selection is
			// changed.
			for (int i = 0; i < lPanel.comboboxModelRechnungsEmpfaenger.getSize(); i++)
				lAngeboten.add(((Person) lPanel.comboboxModelRechnungsEmpfaenger.getElementAt(i)).getId());
			waehle(lPanel, lAngehoeriger, lFusspflege);
			lGespeichert[0] = lDialog.save();
		});
		// Besides resident, relative and guardian, the care fund linked in daten has to be
		// offered.
		assertTrue(lAngeboten.containsAll(List.of(sBewohner.getId(), lAngehoeriger.getId(), lBetreuer.getId(), sKasse.getId())), lAngeboten.toString());
		assertTrue(lGespeichert[0]);
		VereinbarteLeistung lLeistung = vereinbart(lFusspflege).get(0);
		assertEquals(lAngehoeriger.getId(), lLeistung.getRechnungsEmpfaenger().getId());
		// The stored payer type is "other person", not the service's health insurance type.
		assertEquals(KostentraegerArt.createSonstigePersonKostentraegerArt(), lLeistung.getKostentraegerArt());
	}

	/** Ohne eindeutiges §45b-Budget fragt die Prüfung nach; "Abbrechen" speichert nicht. */
	@Test
	void leistungNach45bOhneBudgetWirdNachRueckfrageNichtGespeichert() throws Exception
	{
		BasicInputDialog lDialog = neu();
		BewohnerManuelleLeistungserfassungDialog lPanel = (BewohnerManuelleLeistungserfassungDialog) lDialog.getPanel();
		String[] lFrage = new String[1];
		// Started before the save, since the question opens a modal box inside save.
		antworte(AbstractController.CANCEL_OPTION, lFrage);
		boolean[] lGespeichert = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			// The care fund as recipient of the §45b service; the shared data holds no budget for
			// it, so the check asks first.
			waehle(lPanel, sKasse, sBetreuung45b);
			lGespeichert[0] = lDialog.save();
		});
		assertFalse(lGespeichert[0]);
		assertEquals("Es wurde kein eindeutiges Budget f\u00fcr \u00a745b SGB XI Leistungen gefunden.", lFrage[0]);
		assertTrue(vereinbart(sBetreuung45b).isEmpty());
		// The entry dialog stays open after the cancelled save and is closed here.
		SwingUtilities.invokeAndWait(() -> lDialog.close());
	}

	/** Beantwortet die nächste Rückfrage mit pAntwort und merkt sich ihren Text. */
	private static void antworte(Object pAntwort, String[] pFrage)
	{
		// Answers only the first showing option pane it finds and then ends; without one, it gives
		// up after 300 rounds of 100 ms and pFrage[0] stays null.
		Thread lThread = new Thread(() -> {
			try
			{
				for (int i = 0; i < 300; i++)
				{
					Thread.sleep(100);
					for (Window lWindow : Window.getWindows())
					{
						if (lWindow instanceof JDialog && lWindow.isShowing() && ((JDialog) lWindow).getContentPane().getComponent(0) instanceof JOptionPane)
						{
							// Waits a further 300 ms before reading the message and answering.
							Thread.sleep(300);
							JOptionPane lPane = (JOptionPane) ((JDialog) lWindow).getContentPane().getComponent(0);
							pFrage[0] = String.valueOf(lPane.getMessage());
							// invokeLater, so the helper thread does not wait for the event thread
							// before ending.
							SwingUtilities.invokeLater(() -> lPane.setValue(pAntwort));
							return;
						}
					}
				}
			}
			catch (InterruptedException pEx)
			{
				// keine Antwort
			}
		});
		// A daemon thread, so one still waiting for a message does not keep the JVM running.
		lThread.setDaemon(true);
		lThread.start();
	}
}
