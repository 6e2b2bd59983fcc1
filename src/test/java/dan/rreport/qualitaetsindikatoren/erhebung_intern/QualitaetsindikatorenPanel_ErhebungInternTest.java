/*
 * Runs the internal quality-indicator survey through the QualitaetsindikatorenController mask.
 * Most tests start with neueErhebung, which saves a new facility code and then, on the Swing
 * thread, starts a new survey, enters the fixed reference date and saves it. Two residents
 * admitted on 1.1.1990 are created once and shared by all tests, and their collected data and
 * pseudonyms are checked after saving. A daemon thread closes every message dialog the mask raises
 * and records its text in sMeldungen, which the tests expect to stay empty. Other tests call
 * doSaveTransaction directly to check that a rejected save can be repeated.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import static dan.database.TestDatenbank.laden;
import static org.junit.jupiter.api.Assertions.*;

import dan.controlling.basic.BasicController;
import dan.database.TestDatenbank;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.gui.DanAmpelButton;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenController;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenProgressRunner;
import dan.stammdaten.businessObjects.*;
import dan.util.DanDate;
import dan.util.Uhr;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Interne QI-Erhebung in der Maske der Qualitätsindikatoren (wie vom Menü geöffnet): neue Erhebung mit den Daten
 * der aufgenommenen Bewohner, Korrektur, Ampel und Storno.
 */
class QualitaetsindikatorenPanel_ErhebungInternTest
{
	/**
	 * The reference date falls after the shared residents' admission date of 1.1.1990.
	 */
	private static final DanDate STICHTAG = new DanDate(15, 1, 1990);
	/**
	 * These residents are created lazily by bewohner() and reused by every test.
	 */
	private static Bewohner sSommer;
	private static Bewohner sWinter;
	/** Meldungen der Maske: ein Wächter schließt sie (sonst wartete der Test auf den Benutzer) */
	private static final List<String> sMeldungen = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Every 200 ms, a showing JDialog whose first content component is a JOptionPane without a
	 * value gets its message recorded and is closed. Without this, invokeAndWait would block on a
	 * modal message.
	 */
	static
	{
		Thread lWaechter = new Thread(() -> {
			while (true)
			{
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException pEx)
				{
					return;
				}
				for (Window lWindow : Window.getWindows())
				{
					// The UNINITIALIZED_VALUE check skips panes that already hold a value, so an
					// answered dialog is not recorded again while it is still closing.
					if (lWindow instanceof JDialog && lWindow.isShowing() && ((JDialog)lWindow).getContentPane().getComponentCount() > 0
						&& ((JDialog)lWindow).getContentPane().getComponent(0) instanceof JOptionPane lPane
						&& lPane.getValue() == JOptionPane.UNINITIALIZED_VALUE)
					{
						sMeldungen.add(String.valueOf(lPane.getMessage()));
						// Setting the pane's value runs on the event thread, and setting it makes
						// the option pane's dialog close.
						SwingUtilities.invokeLater(() -> lPane.setValue(JOptionPane.CLOSED_OPTION));
					}
				}
			}
		});
		// As a daemon, the endless loop does not keep the JVM alive after the tests; an interrupt
		// also ends it.
		lWaechter.setDaemon(true);
		lWaechter.start();
	}

	/**
	 * synchronized together with the null check, so the two residents are created at most once
	 * even if tests call this in parallel.
	 */
	private static synchronized void bewohner() throws Exception
	{
		if (sSommer == null)
		{
			// eindeutige Namen: ein Bewohner mit gleichem Namen und Geburtsdatum ließe sich nicht anlegen
			sSommer = aufgenommen("QI-Sommer" + System.nanoTime() % 1000000L);
			sWinter = aufgenommen("QI-Winter" + System.nanoTime() % 1000000L);
		}
	}

	private static Bewohner aufgenommen(String pName) throws Exception
	{
		// The resident must be saved before the admission record that references it.
		Bewohner lBewohner = TestDatenbank.neuerBewohner(pName);
		lBewohner.setBewohner(true);
		TransactionHandler.save(lBewohner);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setGueltigVon(new DanDate(1, 1, 1990));
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		TransactionHandler.save(lAufnahme);
		return lBewohner;
	}

	/**
	 * Die Maske wie vom Menü; "Neu", eine neue Einrichtungskennung wählen (sie schlägt heute als Stichtag vor), den
	 * Stichtag 15.1.1990 eingeben (an ihm sind nur die Bewohner dieses Tests aufgenommen), speichern.
	 */
	private static QualitaetsindikatorenPanel_ErhebungIntern neueErhebung() throws Exception
	{
		bewohner();
		sMeldungen.clear();
		// Each call saves a new facility code with a clock-based value for the current client, so
		// each survey starts under its own code.
		Einrichtungskennung lKennung = new Einrichtungskennung();
		lKennung.setCurrentMandant();
		lKennung.setValue(Einrichtungskennung.EIKE_KENNUNG, "QI" + System.nanoTime() % 1000000000L);
		TransactionHandler.save(lKennung);
		QualitaetsindikatorenController lController = new QualitaetsindikatorenController();
		lController.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		QualitaetsindikatorenPanel_ErhebungIntern lPanel = (QualitaetsindikatorenPanel_ErhebungIntern)lController.getBasicPanel().getTab(0);
		DanDate[] lVorschlag = new DanDate[1];
		// All mask steps run in one invokeAndWait, in this order: new version, choose the code,
		// read the suggested date, enter 15.1.1990, save. The suggestion is read before it is
		// overwritten, and an exception there is recorded so that the empty-messages check fails.
		SwingUtilities.invokeAndWait(() -> {
			lPanel.createNeuenStand(true, AktionBeimSpeichern.AktuelleDokumentationUebernehmen);
			lPanel.iSubPanelStart.iFieldEinrichtungskennung.setSelectedItem(lKennung);
			try
			{
				lVorschlag[0] = lPanel.iSubPanelStart.getFieldErhebungsstichtag();
			}
			catch (Exception pEx)
			{
				sMeldungen.add(pEx.toString());
			}
			lPanel.iSubPanelStart.iFieldErhebungsstichtag.setDate(STICHTAG);
			lController.save(false);
		});
		assertEquals(Uhr.getTime().getStartOfDay(), lVorschlag[0], "vorgeschlagener Stichtag");
		assertEquals(List.of(), sMeldungen);
		assertEquals(lKennung, lPanel.iCurrentAngezeigterStand.getEinrichtungskennung());
		assertFalse(lPanel.iCurrentAngezeigterStand.isNew());
		return lPanel;
	}

	private static ArrayList<QIVariable> variablen(QIErhebung pStand) throws Exception
	{
		return QualitaetsindikatorenProgressRunner.queryVariablen(pStand, true, TestDatenbank.verbinden());
	}

	/** Speichern erhebt die Daten der aufgenommenen Bewohner und vergibt eindeutige Pseudonyme. */
	@Test
	void neueErhebungSpeichertBewohnerdatenMitEindeutigenPseudonymen() throws Exception
	{
		QIErhebung lStand = neueErhebung().iCurrentAngezeigterStand;
		assertEquals(STICHTAG, lStand.getStichtag());
		// A freshly saved survey is sub-version 0.
		assertEquals(Long.valueOf(0), lStand.getValue(QIErhebung.QERH_UNTERSTAND));
		HashSet<String> lWerte = new HashSet<>();
		for (QIVariable lVariable : variablen(lStand))
		{
			// Each value is collected as "resident id:field tag=value", for example "17:1=1940"
			// for id 17. containsAll then checks chosen fields of both residents regardless of
			// order.
			lWerte.add(((Bewohner)lVariable.getValue(QIVariable.QVAR_PERSCLIENT_ID)).getId() + ":" + lVariable.getFeldTyp().getDatabaseTag() + "="
				+ lVariable.getValue(QIVariable.QVAR_WERT));
		}
		assertTrue(lWerte.containsAll(List.of(sSommer.getId() + ":1=1940", sSommer.getId() + ":3=W", sWinter.getId() + ":2=3",
			sWinter.getId() + ":4=01.01.1990")), lWerte.toString());
		Object lPseudonymSommer = laden(Person.class, "PERS_ID = " + sSommer.getId()).get(0).getValue(Person.PERS_QI_PSEUDONYM);
		Object lPseudonymWinter = laden(Person.class, "PERS_ID = " + sWinter.getId()).get(0).getValue(Person.PERS_QI_PSEUDONYM);
		assertNotNull(lPseudonymSommer);
		assertNotEquals(lPseudonymSommer, lPseudonymWinter);
		// Across all persons with a pseudonym, the pair of client and pseudonym must not repeat:
		// the number of distinct pairs must equal the list size.
		ArrayList<Person> lMitPseudonym = laden(Person.class, "PERS_QI_PSEUDONYM IS NOT NULL");
		assertEquals(lMitPseudonym.size(), lMitPseudonym.stream().map(p -> p.getMandant() + "/" + p.getValue(Person.PERS_QI_PSEUDONYM)).distinct().count());
	}

	/** Die Ampel schließt die Erhebung erst einen Tag nach dem Stichtag ab. */
	@Test
	void ampelErstNachDemStichtag() throws Exception
	{
		QualitaetsindikatorenPanel_ErhebungIntern lHeute = neueErhebung();
		// Today's date on the shown version makes the traffic-light listener refuse with the veto
		// message.
		lHeute.iCurrentAngezeigterStand.setStichtag(Uhr.getTime().getStartOfDay());
		PropertyVetoException lVeto = assertThrows(PropertyVetoException.class, () -> ampelAufRot(lHeute));
		assertEquals("Eine Erhebung darf frühstens einen Tag nach dem Stichtag abgeschlossen werden.", lVeto.getMessage());

		QualitaetsindikatorenPanel_ErhebungIntern lGestern = neueErhebung();
		// With yesterday's date the listener accepts, and the reloaded survey is red.
		lGestern.iCurrentAngezeigterStand.setStichtag(Uhr.getTime().getStartOfDay().getPreviousDay());
		ampelAufRot(lGestern);
		QIErhebung lGespeichert = QIErhebung.getErhebung(lGestern.iCurrentAngezeigterStand.getId(), TestDatenbank.verbinden());
		assertEquals(DanAmpelButton.RED, lGespeichert.getAmpel());
	}

	private static void ampelAufRot(QualitaetsindikatorenPanel_ErhebungIntern pPanel) throws Exception
	{
		// The Runnable cannot throw the checked PropertyVetoException. It is therefore carried out
		// in a one-element array and rethrown on the test thread, where assertThrows sees it.
		PropertyVetoException[] lVeto = new PropertyVetoException[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				new QualitaetsindikatorenPanelErhebungInternAmpelListener(pPanel).vetoableChange(new PropertyChangeEvent(pPanel.iButtonAmpel, "ampel", null, null));
			}
			catch (PropertyVetoException pEx)
			{
				lVeto[0] = pEx;
			}
		});
		if (lVeto[0] != null)
		{
			throw lVeto[0];
		}
	}

	/** Die Korrektur ist ein Unterstand mit den Bewohnerdaten des korrigierten Standes; eine zweite offene nicht. */
	@Test
	void korrekturWirdUnterstand() throws Exception
	{
		QualitaetsindikatorenPanel_ErhebungIntern lPanel = neueErhebung();
		QIErhebung lHauptstand = lPanel.iCurrentAngezeigterStand;
		SwingUtilities.invokeAndWait(() -> {
			// createNeuenStand with false starts a correction of the shown version, which is saved
			// through the parent panel's controller.
			lPanel.createNeuenStand(false, AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen);
			((QualitaetsindikatorenPanel)lPanel.getParentPanel()).getController().save(false);
		});
		assertEquals(List.of(), sMeldungen);
		QIErhebung lKorrektur = lPanel.iCurrentAngezeigterStand;
		assertNotEquals(lHauptstand, lKorrektur);
		// The correction keeps the main version, gets sub-version 1 and as many variables as the
		// main version. The non-null result here means a second open correction is not allowed.
		assertEquals(lHauptstand.getValue(QIErhebung.QERH_HAUPTSTAND), lKorrektur.getValue(QIErhebung.QERH_HAUPTSTAND));
		assertEquals(Long.valueOf(1), lKorrektur.getValue(QIErhebung.QERH_UNTERSTAND));
		assertEquals(variablen(lHauptstand).size(), variablen(lKorrektur).size());
		assertNotNull(lKorrektur.isNeuenUnterstandAnlegenErlaubt(TestDatenbank.verbinden()));
	}

	/** Ein abgewiesenes Speichern (ein Bewohner ohne Namen) gibt dem neuen Stand seine Id zurück; nach der Korrektur wird er gespeichert. */
	@Test
	void abgewiesenesSpeichernLaesstSichWiederholen() throws Exception
	{
		// The correction is only built, not saved. Saving it together with a resident without a
		// last name fails, yet it must still be new afterwards, so that the same list saves once
		// the name is set.
		QIErhebung lKorrektur = QIErhebung.createNeuenUnterstand(neueErhebung().iCurrentAngezeigterStand, TestDatenbank.verbinden());
		Bewohner lOhneName = TestDatenbank.bewohner("QI-OhneName" + System.nanoTime() % 1000000L);
		lOhneName.setNachname(null);
		ArrayList<BusinessObject> lListe = new ArrayList<>(List.of(lKorrektur, lOhneName));
		assertThrows(DanFieldValidationException.class, () -> QualitaetsindikatorenPanel_ErhebungIntern.doSaveTransaction(lListe, null, TestDatenbank.verbinden()));
		assertTrue(lKorrektur.isNew());
		lOhneName.setNachname("QI-MitName" + System.nanoTime() % 1000000L);
		QualitaetsindikatorenPanel_ErhebungIntern.doSaveTransaction(lListe, null, TestDatenbank.verbinden());
		assertNotNull(QIErhebung.getErhebung(lKorrektur.getId(), TestDatenbank.verbinden()));
	}

	/**
	 * Ein abgewiesenes Ändern gibt dem Stand seinen Zeitstempel zurück; eine Abweisung nach dem Speichern der Liste
	 * (Pseudonyme nicht eindeutig) gibt dem neuen Stand seine Id zurück. Beide lassen sich nach der Korrektur speichern.
	 */
	@Test
	void abgewiesenesAendernUndSpaeteAbweisungLassenSichWiederholen() throws Exception
	{
		QIErhebung lStand = neueErhebung().iCurrentAngezeigterStand;
		// The changed date is moved to 16.1.1990. After the failed save and the correction of the
		// name, the same list must store that date.
		lStand.setStichtag(STICHTAG.getNextDay());
		Bewohner lOhneName = TestDatenbank.bewohner("QI-OhneName" + System.nanoTime() % 1000000L);
		lOhneName.setNachname(null);
		ArrayList<BusinessObject> lListe = new ArrayList<>(List.of(lStand, lOhneName));
		assertThrows(DanFieldValidationException.class, () -> QualitaetsindikatorenPanel_ErhebungIntern.doSaveTransaction(lListe, null, TestDatenbank.verbinden()));
		lOhneName.setNachname("QI-MitName" + System.nanoTime() % 1000000L);
		QualitaetsindikatorenPanel_ErhebungIntern.doSaveTransaction(lListe, null, TestDatenbank.verbinden());
		assertEquals(STICHTAG.getNextDay(), QIErhebung.getErhebung(lStand.getId(), TestDatenbank.verbinden()).getStichtag());

		QIErhebung lKorrektur = QIErhebung.createNeuenUnterstand(lStand, TestDatenbank.verbinden());
		Person lWinter = laden(Person.class, "PERS_ID = " + sWinter.getId()).get(0);
		Object lPseudonym = lWinter.getValue(Person.PERS_QI_PSEUDONYM);
		// Giving the Winter resident the Sommer resident's pseudonym makes the uniqueness check
		// reject the correction's save. The correction stays new, and after the old pseudonym is
		// restored the same list saves.
		lWinter.setValue(Person.PERS_QI_PSEUDONYM, laden(Person.class, "PERS_ID = " + sSommer.getId()).get(0).getValue(Person.PERS_QI_PSEUDONYM));
		TransactionHandler.save(lWinter);
		ArrayList<BusinessObject> lKorrekturListe = new ArrayList<>(List.of(lKorrektur));
		DanRowValidationException lEx = assertThrows(DanRowValidationException.class,
			() -> QualitaetsindikatorenPanel_ErhebungIntern.doSaveTransaction(lKorrekturListe, null, TestDatenbank.verbinden()));
		assertEquals("Die Bewohner-Pseudonyme sind nicht eindeutig. Bitte versuchen Sie es nochmal.", lEx.getMessage());
		assertTrue(lKorrektur.isNew());
		lWinter.setValue(Person.PERS_QI_PSEUDONYM, lPseudonym);
		TransactionHandler.save(lWinter);
		QualitaetsindikatorenPanel_ErhebungIntern.doSaveTransaction(lKorrekturListe, null, TestDatenbank.verbinden());
		assertNotNull(QIErhebung.getErhebung(lKorrektur.getId(), TestDatenbank.verbinden()));
	}

	/** Stornieren markiert den angezeigten Stand; danach ist weder Storno noch Korrektur erlaubt. */
	@Test
	void stornoMarkiertDenStand() throws Exception
	{
		QualitaetsindikatorenPanel_ErhebungIntern lPanel = neueErhebung();
		Long lId = lPanel.iCurrentAngezeigterStand.getId();
		// The cancel listener runs directly on the event thread, and no dialog message may appear.
		SwingUtilities.invokeAndWait(() -> new QualitaetsindikatorenPanelErhebungInternStornierenListener(lPanel).actionPerformed(null));
		assertEquals(List.of(), sMeldungen);
		QIErhebung lStorniert = QIErhebung.getErhebung(lId, TestDatenbank.verbinden());
		assertTrue(lStorniert.getStorniert());
		// After cancelling, the version can be cancelled no more, and a new correction is refused
		// as well.
		assertFalse(lStorniert.isStornierenErlaubt());
		assertNotNull(lStorniert.isNeuenUnterstandAnlegenErlaubt(TestDatenbank.verbinden()));
	}
}
