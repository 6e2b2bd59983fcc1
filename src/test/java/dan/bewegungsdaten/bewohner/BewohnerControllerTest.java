/*
 * Tests the client mask built as a dialog: one test creates a resident, edits it, adds and deletes
 * an absence and then deletes the resident; the other checks that field errors show the bundle
 * texts. Every call on the mask runs through invokeAndWait on the event thread. Values are set
 * through the edit elements of the selected tab, followed by enabling the matching save button.
 * Confirmation and error boxes are answered by antworte, a background thread that has to be
 * started before the action that opens them, because invokeAndWait blocks while a modal box is
 * open. Results are checked by loading rows from the test database.
 */
package dan.bewegungsdaten.bewohner;

import static dan.database.TestDatenbank.laden;
import static org.junit.jupiter.api.Assertions.*;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.database.TestDatenbank;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;
import dan.util.Geschlecht;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Die Klienten-Maske, wie der Launcher sie aufbaut: Bewohner anlegen, ändern, Abwesenheit erfassen, löschen; Fehler
 * zeigen die Texte des Bundles.
 */
class BewohnerControllerTest
{
	/**
	 * Controller of the current test; maske creates a new one on the event thread each time.
	 */
	private BewohnerController iController;

	private void maske() throws Exception
	{
		// The database connection must exist before the controller builds its mask.
		TestDatenbank.verbinden();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				iController = new BewohnerController();
				iController.buildMaske(BasicController.DISPLAY_TYPE.DIALOG, null);
			}
			catch (Exception pEx)
			{
				// A Runnable cannot throw checked exceptions; invokeAndWait hands this one to the
				// test wrapped in an InvocationTargetException.
				throw new RuntimeException(pEx);
			}
		});
	}

	private void setze(String pSpalte, Object pWert) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// Works on the selected tab: detail tabs enable the detail save button, other tabs the
			// main one.
			BasicPanel lPanel = iController.getBasicPanel().getTabSelected();
			lPanel.getBasicEditElement(pSpalte).setPreferredValue(pWert);
			if (lPanel.hasDetailData())
				iController.setSaveDetailDataButtonStatus(true);
			else
				iController.setSaveButtonStatus(true);
		});
	}

	private void ui(Runnable pAktion) throws Exception
	{
		SwingUtilities.invokeAndWait(pAktion);
	}

	@Test
	void bewohnerAnlegenAendernAbwesenheitLoeschen() throws Exception
	{
		maske();
		// The nanoTime suffix makes the name unique, so the queries by name find only this run's
		// rows.
		String lName = "Maske" + System.nanoTime();
		ui(() -> iController.newData());
		setze("PERS_NACHNAME", lName);
		setze("PERS_VORNAME", "Erika");
		setze("PERS_GEBURTSDATUM", new DanDate(12, 5, 1938));
		setze("PERS_GESCHLECHT", Geschlecht.WEIBLICH);
		ui(() -> iController.save(false));
		// Exactly one row with this name is expected, and it must carry the resident flag.
		ArrayList<Bewohner> lGespeichert = laden(Bewohner.class, "PERS_NACHNAME = '" + lName + "'");
		assertEquals(1, lGespeichert.size());
		assertTrue(lGespeichert.get(0).isBewohner());
		// ohne Aufnahme nicht unter den aktuellen: die Liste zeigt nun alle, der neue ist gewählt
		assertEquals(lGespeichert.get(0).getId(), iController.getCurrentBusinessObject().getId());

		// Editing an existing row and saving again; the value is checked by reloading from the
		// database.
		setze("PERS_ORT", "Potsdam");
		ui(() -> iController.save(false));
		assertEquals("Potsdam", laden(Bewohner.class, "PERS_NACHNAME = '" + lName + "'").get(0).getValue("PERS_ORT"));

		// On the absences tab a new detail row is created, given its from and to dates and saved.
		ui(() -> iController.getBasicPanel().setTabSelected(iController.ABWESENHEITEN_TAB));
		ui(() -> iController.newDetailData());
		setze(Abwesenheit.ABWE_VON, new DanDate(1, 11, 2026));
		setze(Abwesenheit.ABWE_BIS, new DanDate(20, 11, 2026));
		ui(() -> iController.save(false));
		String lAbwesenheit = Abwesenheit.ABWE_PERSCLIENT_ID + " = " + lGespeichert.get(0).getId();
		assertEquals(1, laden(Abwesenheit.class, lAbwesenheit).size());
		// Besides the database row, the register panel must list the absence.
		assertEquals(1, ((BewohnerRegisterPanel) iController.getBasicPanel().getTabSelected()).getZeilen().size());

		// mit Abwesenheit nicht löschbar: die Meldung kommt aus dem Bundle
		ui(() -> iController.getBasicPanel().setTabSelected(iController.PERSOENLICHE_DATEN_TAB));
		// Two answers in order: YES to the delete question, then OK to the error box, so element 1
		// holds the error text.
		List<String> lMeldungen = antworte(AbstractController.YES_OPTION, AbstractController.OK_OPTION);
		ui(() -> iController.deleteDetailData());
		assertEquals(BewohnerController.getResources().getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.abwesenheiten"), lMeldungen.get(1));

		// The absence is deleted first; after that the resident can be deleted with one YES.
		ui(() -> iController.getBasicPanel().setTabSelected(iController.ABWESENHEITEN_TAB));
		antworte(AbstractController.YES_OPTION);
		ui(() -> iController.deleteDetailData());
		assertTrue(laden(Abwesenheit.class, lAbwesenheit).isEmpty());
		ui(() -> iController.getBasicPanel().setTabSelected(iController.PERSOENLICHE_DATEN_TAB));
		antworte(AbstractController.YES_OPTION);
		ui(() -> iController.deleteDetailData());
		// The final check also removes all rows this test created.
		assertTrue(laden(Bewohner.class, "PERS_NACHNAME = '" + lName + "'").isEmpty());
	}

	@Test
	void feldfehlerZeigenDieTexteDesBundles() throws Exception
	{
		// Without a last name, saving shows the required field message; OK closes it.
		maske();
		ui(() -> iController.newData());
		setze("PERS_VORNAME", "Karl");
		setze("PERS_GEBURTSDATUM", new DanDate(1, 1, 1931));
		List<String> lMeldungen = antworte(AbstractController.OK_OPTION);
		ui(() -> iController.save(false));
		assertEquals("Bitte füllen Sie das Feld \"Name\" aus.", lMeldungen.get(0));

		// With a name set, a birthdate far in the future is rejected and nothing is stored under
		// that name.
		String lName = "Zukunft" + System.nanoTime();
		setze("PERS_NACHNAME", lName);
		setze("PERS_GEBURTSDATUM", new DanDate(1, 1, 2999));
		lMeldungen = antworte(AbstractController.OK_OPTION);
		ui(() -> iController.save(false));
		assertEquals("Der Wert im Feld \"Geburtsdatum\" ist ungültig.", lMeldungen.get(0));
		assertTrue(laden(Bewohner.class, "PERS_NACHNAME = '" + lName + "'").isEmpty());
	}

	/**
	 * Beantwortet die nächsten Meldungen der Reihe nach und merkt sich ihre Texte.
	 */
	private static List<String> antworte(Object... pAntworten)
	{
		// CopyOnWriteArrayList because the helper thread adds the texts while the test thread
		// reads them.
		List<String> lTexte = new java.util.concurrent.CopyOnWriteArrayList<String>();
		Thread lThread = new Thread(() -> {
			try
			{
				// At most 300 rounds of 100 ms, about 30 seconds; the loop ends early once every
				// answer has been given.
				for (int i = 0; i < 300 && lTexte.size() < pAntworten.length; i++)
				{
					Thread.sleep(100);
					for (Window lWindow : Window.getWindows())
					{
						if (lWindow instanceof JDialog && lWindow.isShowing() && ((JDialog) lWindow).getContentPane().getComponent(0) instanceof JOptionPane)
						{
							JOptionPane lPane = (JOptionPane) ((JDialog) lWindow).getContentPane().getComponent(0);
							// Only panes without a value yet count, so a pane already answered but
							// still showing is not answered twice.
							if (lPane.getValue() == JOptionPane.UNINITIALIZED_VALUE)
							{
								lTexte.add(String.valueOf(lPane.getMessage()));
								// After adding, the list size minus one is the index of this
								// message: the first message gets pAntworten[0].
								Object lAntwort = pAntworten[lTexte.size() - 1];
								// Setting the value on the event thread makes the option pane's
								// dialog close.
								SwingUtilities.invokeAndWait(() -> lPane.setValue(lAntwort));
							}
						}
					}
				}
			}
			catch (Exception pEx)
			{
				// keine Antwort
			}
		});
		// A daemon thread, so one still waiting for messages does not keep the JVM running.
		lThread.setDaemon(true);
		lThread.start();
		return lTexte;
	}
}
