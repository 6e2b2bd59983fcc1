/*
 * Opens the mandant mask for the current mandant, changes fields on its selected tab, saves and
 * reopens the mask to check what was stored. Saving a new billing start date asks for confirmation
 * in a modal dialog, so a daemon thread watches the open windows and answers OK. The first test
 * runs under the TulZZ2 program, checks that check periods before the date are deleted or start
 * later, and that a second save with the same date leaves new periods alone; its finally block
 * restores the Basis program and removes the date parameter. The second test saves the remark
 * under the Basis program.
 */
package dan.stammdaten.mandant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.database.TestDatenbank;
import dan.gui.filterpanel.DanMonthYearFilterPanel;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.RechnungsPruefZeitraum;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.DanDate;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Register "Leistungsoptionen" der Mandanten-Maske (die Felder gibt es im Programm TulZZ2): Tage im Monat und
 * "Abrechnung mit DAN ab" werden gespeichert und wieder gezeigt; nach "OK" sind die Prüfzeiträume vor dem Datum
 * gelöscht bzw. gekürzt.
 */
class MandantLeistungsOptionPanelTest
{
	/**
	 * The billing start date: the test expects check periods lying wholly before it to be deleted
	 * and periods across it to start on it.
	 */
	private static final DanDate AB = new DanDate(1, 1, 2020);

	/**
	 * A new controller each time, so values are read back from the database and not from an
	 * earlier mask.
	 */
	private static MandantController oeffnen(Mandant pMandant) throws Exception
	{
		MandantController lController = new MandantController();
		lController.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		lController.selektiereId(pMandant.getId());
		return lController;
	}

	/** Beantwortet die nächste Rückfrage mit OK, bis der Thread unterbrochen wird. */
	private static Thread okBeiRueckfrage()
	{
		// Polls every 200 ms, at most 300 times, i.e. about one minute, for a showing JDialog
		// whose first content component is a JOptionPane.
		Thread lThread = new Thread(() -> {
			try
			{
				for (int i = 0; i < 300; i++)
				{
					Thread.sleep(200);
					for (Window lWindow : Window.getWindows())
					{
						if (lWindow instanceof JDialog && lWindow.isShowing() && ((JDialog) lWindow).getContentPane().getComponent(0) instanceof JOptionPane)
						{
							// erst nach dem Öffnen antworten (das Öffnen setzt die Antwort zurück)
							Thread.sleep(300);
							JOptionPane lPane = (JOptionPane) ((JDialog) lWindow).getContentPane().getComponent(0);
							// The OK value is set on the event thread; setting a value on an
							// option pane closes the dialog that JOptionPane made for it, so the
							// waiting save can go on.
							SwingUtilities.invokeLater(() -> lPane.setValue(AbstractController.OK_OPTION));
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
		// Daemon, so a thread that never finds a dialog does not keep the JVM running.
		lThread.setDaemon(true);
		lThread.start();
		return lThread;
	}

	private static RechnungsPruefZeitraum zeitraum(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception
	{
		RechnungsPruefZeitraum lZeitraum = new RechnungsPruefZeitraum();
		lZeitraum.setBewohner(pBewohner);
		lZeitraum.setGueltigVon(pVon);
		lZeitraum.setGueltigBis(pBis);
		TransactionHandler.save(lZeitraum);
		return lZeitraum;
	}

	@Test
	void speichernUndPruefzeitraeumeKuerzen() throws Exception
	{
		Mandant lMandant = TestDatenbank.verbinden().getCurrentMandant();
		// The first period lies wholly before AB and is expected to be deleted; the second spans
		// AB and is expected to start on AB.
		RechnungsPruefZeitraum lVorher = zeitraum(TestDatenbank.bewohner("PruefVorher"), new DanDate(1, 1, 2019), new DanDate(31, 12, 2019));
		RechnungsPruefZeitraum lUeber = zeitraum(TestDatenbank.bewohner("PruefUeber"), new DanDate(1, 6, 2019), new DanDate(30, 6, 2020));
		// The fields of this tab only exist in TulZZ2; the finally block goes back to the Basis
		// program.
		DanProgram.TulZZ2.activate();
		try
		{
			MandantController lController = oeffnen(lMandant);
			BasicPanel lPanel = lController.getBasicPanel().getTabSelected();
			lPanel.getBasicField("MAND_TAGE_IM_MONAT").setPreferredValue(Double.valueOf(30));
			((DanMonthYearFilterPanel) lPanel.getBasicField("LOCAL_ABRECHNUNG_MIT_DAN_AB").getComponent()).setDate(AB);
			// Both save buttons are enabled before saving, as in every save of this class.
			lController.setSaveButtonStatus(true);
			lController.setSaveDetailDataListButtonStatus(true);
			// The answering thread starts before save, because save waits on the modal question.
			okBeiRueckfrage();
			lController.save(false);

			lPanel = oeffnen(lMandant).getBasicPanel().getTabSelected();
			assertEquals(30d, ((Number) lPanel.getBasicField("MAND_TAGE_IM_MONAT").getPreferredValue()).doubleValue());
			assertEquals(AB, lPanel.getBasicField("LOCAL_ABRECHNUNG_MIT_DAN_AB").getPreferredValue());
			ArrayList<RechnungsPruefZeitraum> lZeitraeume = RechnungsPruefZeitraum.queryZeitraeumeMitBewohnern(true);
			// The period before the date is gone from the query result.
			assertTrue(lZeitraeume.stream().noneMatch(pZeitraum -> pZeitraum.getId().equals(lVorher.getId())));
			RechnungsPruefZeitraum lGekuerzt = lZeitraeume.stream().filter(pZeitraum -> pZeitraum.getId().equals(lUeber.getId())).findFirst().get();
			assertEquals(AB, lGekuerzt.getGueltigVon());
			assertEquals(new DanDate(30, 6, 2020), lGekuerzt.getGueltigBis());

			// mit unverändertem Datum fragt ein weiteres Speichern nicht und lässt neue Prüfzeiträume stehen
			RechnungsPruefZeitraum lNeu = zeitraum(TestDatenbank.bewohner("PruefNeu"), new DanDate(1, 1, 2018), new DanDate(31, 12, 2018));
			// The second save changes only the days per month, so the date is the same as the
			// stored one.
			lController = oeffnen(lMandant);
			lController.getBasicPanel().getTabSelected().getBasicField("MAND_TAGE_IM_MONAT").setPreferredValue(Double.valueOf(30));
			lController.setSaveButtonStatus(true);
			lController.setSaveDetailDataListButtonStatus(true);
			Thread lAntwort = okBeiRueckfrage();
			lController.save(false);
			// Interrupting ends the waiting thread when no question came, so it cannot answer a
			// dialog of a later test.
			lAntwort.interrupt();
			assertTrue(RechnungsPruefZeitraum.queryZeitraeumeMitBewohnern(true).stream().anyMatch(pZeitraum -> pZeitraum.getId().equals(lNeu.getId())));
		}
		finally
		{
			DanProgram.Basis.activate();
			// The date parameter of the mandant is deleted so that later tests start without a
			// billing start date.
			SystemParameter lParameter = SystemParameter.getParameterForMand(lMandant, "MANDANT_ABRECHNUNG_MIT_DAN_AB");
			if (lParameter != null)
			{
				lParameter.setShouldBeDeleted(true);
				TransactionHandler.save(lParameter);
			}
		}
	}

	/** Im Basisprogramm wird die Bemerkung gespeichert und wieder gezeigt */
	@Test
	void bemerkungSpeichern() throws Exception
	{
		// Runs under the program active at that time; the other test sets Basis back in its
		// finally block.
		Mandant lMandant = TestDatenbank.verbinden().getCurrentMandant();
		MandantController lController = oeffnen(lMandant);
		String lBemerkung = "Bemerkung " + System.nanoTime();
		((MandantLeistungsOptionPanel) lController.getBasicPanel().getTabSelected()).iBemerkung.setPreferredValue(lBemerkung);
		lController.setSaveButtonStatus(true);
		lController.setSaveDetailDataListButtonStatus(true);
		lController.save(false);

		// A new mask reads the remark back; the nanoTime in it ensures the value differs from any
		// earlier run.
		assertEquals(lBemerkung, ((MandantLeistungsOptionPanel) oeffnen(lMandant).getBasicPanel().getTabSelected()).iBemerkung.getPreferredValue());
	}
}
