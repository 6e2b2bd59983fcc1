/*
 * Exercises the co-payment dialog as it is reached from the resident mask. oeffnen builds that
 * mask, selects a freshly saved resident and builds the co-payment controller on top of it. The
 * tests then set edit elements on the Swing event thread and either read derived fields back from
 * the dialog, or save and load the stored history with historie. One test also checks that a
 * dragged column width is stored and applied again in a newly opened mask.
 */
package dan.bewegungsdaten.bewohner.dialogs.zuzahlung;

import static dan.database.TestDatenbank.laden;
import static org.junit.jupiter.api.Assertions.*;

import dan.application.Application;
import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.basic.BasicController;
import dan.database.TestDatenbank;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.util.DanDate;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.ZuzahlungsKennzeichen;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

/**
 * Zuzahlungen des Bewohners, geöffnet aus der Klienten-Maske wie über die Schaltfläche "Zuzahlung...".
 */
class BewohnerZuzahlungDialogTest
{
	/**
	 * The selection runs through invokeAndWait, so it has finished on the event thread before the
	 * co-payment controller is created. The controller receives the resident mask through
	 * setController before its own buildMaske runs.
	 */
	private static BewohnerZuzahlungController oeffnen(Bewohner pBewohner) throws Exception
	{
		BewohnerController lBewohnerMaske = new BewohnerController();
		lBewohnerMaske.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		SwingUtilities.invokeAndWait(() -> lBewohnerMaske.selektiereId(pBewohner.getId()));
		BewohnerZuzahlungController lController = new BewohnerZuzahlungController();
		lController.setController(lBewohnerMaske);
		lController.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		return lController;
	}

	/**
	 * Sets the flag before the valid-from date. Callers run it inside invokeAndWait because it
	 * changes Swing edit elements.
	 */
	private static void erfassen(BewohnerZuzahlungDialog pDialog, ZuzahlungsKennzeichen pKennzeichen, DanDate pVon)
	{
		pDialog.getBasicEditElement(Zuzahlungs_Historie.ZUHI_KENNZEICHEN).setPreferredValue(pKennzeichen);
		pDialog.getBasicEditElement(Zuzahlungs_Historie.ZUHI_GUELTIG_VON).setPreferredValue(pVon);
	}

	/**
	 * Loads every history row of the resident and sorts them ascending by valid-from date, so
	 * index 0 is the earliest entry. Rows with equal dates keep their loaded order, since
	 * List.sort is stable.
	 */
	private static ArrayList<Zuzahlungs_Historie> historie(Bewohner pBewohner) throws Exception
	{
		ArrayList<Zuzahlungs_Historie> lHistorie = laden(Zuzahlungs_Historie.class, Zuzahlungs_Historie.ZUHI_PERSCLIENT_ID + " = " + pBewohner.getId());
		lHistorie.sort((pA, pB) -> pA.getGueltigVon().compareTo(pB.getGueltigVon()));
		return lHistorie;
	}

	/** Zuzahlungspflichtig bringt 10 % mit, befreit keinen Prozentsatz. */
	@Test
	void prozentsatzFolgtDemKennzeichen() throws Exception
	{
		BewohnerZuzahlungDialog lDialog = (BewohnerZuzahlungDialog) oeffnen(TestDatenbank.bewohner("Zuzahlung")).getBasicPanel();
		// Carries the two values out of the lambda, which cannot assign local variables: index 0
		// holds the value after the liable flag, index 1 the value after the exempt flag.
		Object[] lProzent = new Object[2];
		// Both flags and both reads run in one event-thread task, so each read sees the field
		// right after the flag that was just set.
		SwingUtilities.invokeAndWait(() -> {
			erfassen(lDialog, ZuzahlungsKennzeichen.ZUZAHLUNGSPFLICHTIG, new DanDate(1, 1, 2024));
			lProzent[0] = lDialog.getBasicEditElement(Zuzahlungs_Historie.ZUHI_PROZENT).getPreferredValue();
			erfassen(lDialog, ZuzahlungsKennzeichen.ZUZAHLUNGSBEFREIT, new DanDate(1, 1, 2024));
			lProzent[1] = lDialog.getBasicEditElement(Zuzahlungs_Historie.ZUHI_PROZENT).getPreferredValue();
		});
		// Read back as a Prozentsatz and compared with a tolerance of 0.001.
		assertEquals(10.0, ((Prozentsatz) lProzent[0]).getSatz(), 0.001);
		assertNull(lProzent[1]);
	}

	/**
	 * Eine weitere Vergütungspauschale (08) wird auf Wunsch ab dem nächsten Monat als Folgevergütungspauschale (09)
	 * gespeichert. Die Rückfrage gibt es nur mit Tulipan-Lizenz; der Test beginnt mit der gewählten Antwort.
	 */
	@Test
	void weitere08WirdAbNaechstemMonat09() throws Exception
	{
		Bewohner lBewohner = TestDatenbank.bewohner("Zuzahlung08");
		BewohnerZuzahlungController lController = oeffnen(lBewohner);
		BewohnerZuzahlungDialog lDialog = (BewohnerZuzahlungDialog) lController.getBasicPanel();
		SwingUtilities.invokeAndWait(() -> {
			erfassen(lDialog, ZuzahlungsKennzeichen.ZUZAHLUNGSPFLICHTIG, new DanDate(1, 1, 2024));
			// The first entry carries service code 08 and is saved before the second one is
			// entered.
			lDialog.getBasicEditElement(Zuzahlungs_Historie.ZUHI_DTA_HILFSMITTEL).setPreferredValue("08");
			try
			{
				lController.save(false);
				// newDetailData opens a fresh entry, so the second save adds a row instead of
				// changing the first.
				lDialog.newDetailData();
				erfassen(lDialog, ZuzahlungsKennzeichen.ZUZAHLUNGSPFLICHTIG, new DanDate(1, 1, 2024));
				lDialog.getBasicEditElement(Zuzahlungs_Historie.ZUHI_DTA_HILFSMITTEL).setPreferredValue("08");
				// Before the second save, the private saveOption field is set by reflection to the
				// enum constant NextMonat, the answer chosen in the confirmation. The raw Class
				// cast lets Enum.valueOf take the field's declared type.
				Field lOption = BewohnerZuzahlungDialog.class.getDeclaredField("saveOption");
				lOption.setAccessible(true);
				lOption.set(lDialog, Enum.valueOf((Class) lOption.getType(), "NextMonat"));
				lController.save(false);
			}
			catch (Exception lEx)
			{
				// Runnable cannot throw checked exceptions. Wrapped this way, a failing save
				// reaches invokeAndWait as an InvocationTargetException and fails the test.
				throw new RuntimeException(lEx);
			}
		});
		ArrayList<Zuzahlungs_Historie> lHistorie = historie(lBewohner);
		assertEquals(2, lHistorie.size());
		assertEquals("08", lHistorie.get(0).getDTA_Hilfsmittel());
		assertEquals("09", lHistorie.get(1).getDTA_Hilfsmittel());
		// The expected start is the first of the month after today's clock date. For example, 17
		// May 2025 becomes 1 May and then 1 June 2025.
		assertEquals(Uhr.getTime().getTimeToStartOfDay().getDayOfMonthFirst().getNextMonth(), lHistorie.get(1).getGueltigVon());
	}

	/** Eine gezogene Spaltenbreite der Historie wird beim Abmelden gespeichert und gilt in der nächsten Maske. */
	@Test
	void spaltenbreiteBleibtNachDemAbmelden() throws Exception
	{
		Bewohner lBewohner = TestDatenbank.bewohner("Spaltenbreite");
		// The width changes between runs, so a width stored by an earlier run cannot satisfy the
		// final assertion by chance.
		int lBreite = 150 + (int) (System.nanoTime() % 100);
		JTable lTabelle = tabelle(oeffnen(lBewohner).getBasicPanel());
		SwingUtilities.invokeAndWait(() -> {
			TableColumn lSpalte = lTabelle.getColumnModel().getColumn(0);
			// The column is marked as the header's resizing column while its width is set, then
			// cleared afterwards; this reproduces a drag in the header rather than a plain model
			// change.
			lTabelle.getTableHeader().setResizingColumn(lSpalte);
			lSpalte.setWidth(lBreite);
			lTabelle.getTableHeader().setResizingColumn(null);
		});
		// Writes the changed values before a second mask is opened for the same resident.
		Application.flushModifiedValues();
		assertEquals(lBreite, tabelle(oeffnen(lBewohner).getBasicPanel()).getColumnModel().getColumn(0).getPreferredWidth());
	}

	/**
	 * Depth-first search in component order. Returns the first JTable found, recursing into nested
	 * containers, or null if there is none.
	 */
	private static JTable tabelle(Container pContainer)
	{
		for (Component lKomponente : pContainer.getComponents())
		{
			JTable lTabelle = lKomponente instanceof JTable ? (JTable) lKomponente : lKomponente instanceof Container ? tabelle((Container) lKomponente) : null;
			if (lTabelle != null)
			{
				return lTabelle;
			}
		}
		return null;
	}
}
