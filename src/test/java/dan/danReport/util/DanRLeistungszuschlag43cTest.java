/*
 * Covers the 43c report. Helpers store care types, care grades and residents, each resident with
 * an admission and a grade history. The report is run for 2024 from its controller and printed to
 * a file in a temporary directory. The printed text is searched line by line for each resident,
 * and the cells are split on the vertical bar. A second run, after the "Nein" filter buttons are
 * clicked, checks which residents remain, and a separate test checks the percentage tables of
 * WBTagespflegeKostenaufteilungHandler.
 */
package dan.danReport.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dan.controlling.basic.BasicController;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.wizard.filter.AbstractFilterPanel;
import dan.database.TestDatenbank;
import dan.database.batch.abrechnung.WBTagespflegeKostenaufteilungHandler;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;
import dan.util.DanDate;
import dan.util.Prozentsatz;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Auswertung "Leistungszuschlag nach § 43c SGB XI" über 2024 aus ihrer Maske, gedruckt ohne Vorschau (Datei).
 */
class DanRLeistungszuschlag43cTest
{
	/**
	 * JUnit creates this directory for each test. Its path is handed to the print through the
	 * dan.druck.verzeichnis system property.
	 */
	@TempDir
	Path iVerzeichnis;

	/**
	 * Each call saves a new care type row, even when the same name already exists.
	 */
	private static Pflegeart pflegeart(String pName, PflegeartTyp pTyp) throws Exception
	{
		Pflegeart lPflegeart = new Pflegeart();
		lPflegeart.setValue(Pflegeart.PFLA_BEZEICHNUNG, pName);
		lPflegeart.setValue(Pflegeart.PFLA_ART, pTyp);
		TransactionHandler.save(lPflegeart);
		return lPflegeart;
	}

	/**
	 * Saves a new grade of type PFLEGEGRAD whose number is "PG" plus the grade; for example, 2
	 * gives "PG2" and "Pflegegrad 2".
	 */
	private static Pflegestufe grad(long pGrad) throws Exception
	{
		Pflegestufe lGrad = new Pflegestufe();
		lGrad.setValue(Pflegestufe.PFST_NUMMER, "PG" + pGrad);
		lGrad.setValue(Pflegestufe.PFST_BEZEICHNUNG, "Pflegegrad " + pGrad);
		lGrad.setValue(Pflegestufe.PFST_GRAD, pGrad);
		lGrad.setValue(Pflegestufe.PFST_TYP, PflegestufenTyp.PFLEGEGRAD);
		TransactionHandler.save(lGrad);
		return lGrad;
	}

	/**
	 * Builds an admission that is not yet saved. The caller saves it and passes null as the end
	 * date for an open admission.
	 */
	private static Aufnahmehistorie aufnahme(Bewohner pBewohner, Pflegeart pPflegeart, DanDate pVon, DanDate pBis)
	{
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(pBewohner);
		lAufnahme.setGueltigVon(pVon);
		lAufnahme.setGueltigBis(pBis);
		lAufnahme.setValue(Aufnahmehistorie.AUHI_PFLA_ID, pPflegeart);
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		return lAufnahme;
	}

	/**
	 * The resident is saved first so it has an id. Then the open-ended admission and the grade
	 * history, both starting at pAb, are saved in one call.
	 */
	private static Bewohner aufnehmen(String pName, Pflegeart pPflegeart, Pflegestufe pGrad, DanDate pAb) throws Exception
	{
		Bewohner lBewohner = TestDatenbank.neuerBewohner(pName);
		lBewohner.setBewohner(true);
		TransactionHandler.save(lBewohner);
		Pflegestufenhistorie lHistorie = new Pflegestufenhistorie();
		lHistorie.setBewohner(lBewohner);
		lHistorie.setPflegestufe(pGrad);
		lHistorie.setGueltigVon(pAb);
		TransactionHandler.save(new ArrayList<BusinessObject>(Arrays.asList(aufnahme(lBewohner, pPflegeart, pAb, null), lHistorie)));
		return lBewohner;
	}

	/** Die Zellen der Zeile des Bewohners im Druck, null ohne Zeile. */
	private static List<String> zeile(String pDruck, String pName)
	{
		// A row belongs to the resident when it starts with the surname, a comma and the first
		// name that TestDatenbank.neuerBewohner sets. The first such line wins, and its cells are
		// trimmed.
		for (String lZeile : pDruck.split("\n"))
		{
			if (lZeile.startsWith(pName + ", Anna"))
			{
				return Arrays.stream(lZeile.split("\\|")).map(String::trim).toList();
			}
		}
		return null;
	}

	/**
	 * Depth-first search: each component is checked before its children. Returns the first button
	 * whose text equals pText exactly, otherwise null.
	 */
	private static AbstractButton knopf(Container pContainer, String pText)
	{
		for (Component lComponent : pContainer.getComponents())
		{
			if (lComponent instanceof AbstractButton && pText.equals(((AbstractButton) lComponent).getText()))
			{
				return (AbstractButton) lComponent;
			}
			AbstractButton lKnopf = lComponent instanceof Container ? knopf((Container) lComponent, pText) : null;
			if (lKnopf != null)
			{
				return lKnopf;
			}
		}
		return null;
	}

	@Test
	void stufenspruengeIm2024UndJaNeinFilter() throws Exception
	{
		// Connects before the system property and the data are set up.
		TestDatenbank.verbinden();
		System.setProperty("dan.druck.verzeichnis", iVerzeichnis.toString());
		// The clock-based suffix keeps rows left by earlier runs from matching the surnames
		// searched for.
		String lName = "Zuschlag" + System.currentTimeMillis() % 1000000;
		Pflegeart lVoll = pflegeart("Vollstationär", PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		// A has grade 2 since March 2023; B has grade 4 since June 2024.
		aufnehmen(lName + "A", lVoll, grad(2), new DanDate(1, 3, 2023));
		aufnehmen(lName + "B", lVoll, grad(4), new DanDate(1, 6, 2024));
		// 2023 und 2024 in Kurzzeitpflege, seit 2025 vollstationär: 2024 kein Stufensprung
		Bewohner lC = aufnehmen(lName + "C", lVoll, grad(2), new DanDate(1, 1, 2025));
		// C's short-term admission, from March 2023 to the end of 2024, is stored separately
		// beside the full inpatient admission from 2025.
		TransactionHandler.save(aufnahme(lC, pflegeart("Kurzzeitpflege", PflegeartTyp.KURZZEITPFLEGE), new DanDate(1, 3, 2023), new DanDate(31, 12, 2024)));

		DanRLeistungszuschlag43cController lController = new DanRLeistungszuschlag43cController();
		lController.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		lController.getVon().setDate(new DanDate(1, 1, 2024));
		lController.getBis().setDate(new DanDate(31, 12, 2024));
		// starteAuswertung returns the printed file, which is read as UTF-8 text.
		String lDruck = Files.readString(lController.starteAuswertung(new WBRPreviewData()).toPath(), StandardCharsets.UTF_8);
		// Cells 2 to 6 are expected to hold the month, two percentages, the care type and the
		// grade. A reaches 01.2024 with 5 % and 15 %; B reaches 06.2024 with 0 % and 15 %.
		assertEquals(List.of("01.2024", "5,00 %", "15,00 %", "Vollstationär", "Pflegegrad 2"), zeile(lDruck, lName + "A").subList(2, 7));
		assertEquals(List.of("06.2024", "0,00 %", "15,00 %", "Vollstationär", "Pflegegrad 4"), zeile(lDruck, lName + "B").subList(2, 7));
		// C shows an empty month and 0 % twice, because in 2024 it only has short-term care.
		assertEquals(List.of("", "0,00 %", "0,00 %", "Vollstationär"), zeile(lDruck, lName + "C").subList(2, 6));

		// "Nein": nur Bewohner mit Stufensprung im Zeitraum
		for (AbstractFilterPanel lFilter : lController.getFilterPanels())
		{
			AbstractButton lNein = knopf(lFilter, "Nein");
			if (lNein != null)
			{
				lNein.doClick();
			}
		}
		lDruck = Files.readString(lController.starteAuswertung(new WBRPreviewData()).toPath(), StandardCharsets.UTF_8);
		// A keeps its row and its month, while C's row is gone.
		assertEquals("01.2024", zeile(lDruck, lName + "A").get(2));
		assertNull(zeile(lDruck, lName + "C"));
	}

	@Test
	void prozentsaetzeVorUndAb2024()
	{
		// Each pair straddles a threshold. 0 gives null, 12 and 13 give 5 % and 25 %, and 36 and
		// 37 give 45 % and 70 %.
		assertNull(WBTagespflegeKostenaufteilungHandler.getProzentsatz(0L));
		assertEquals(new Prozentsatz(5d), WBTagespflegeKostenaufteilungHandler.getProzentsatz(12L));
		assertEquals(new Prozentsatz(25d), WBTagespflegeKostenaufteilungHandler.getProzentsatz(13L));
		assertEquals(new Prozentsatz(45d), WBTagespflegeKostenaufteilungHandler.getProzentsatz(36L));
		assertEquals(new Prozentsatz(70d), WBTagespflegeKostenaufteilungHandler.getProzentsatz(37L));
		// The table from 2024 on: 1 gives 15 %, 24 and 25 give 30 % and 50 %, and 100 gives 75 %.
		assertEquals(new Prozentsatz(15d), WBTagespflegeKostenaufteilungHandler.getProzentsatznach2024(1L));
		assertEquals(new Prozentsatz(30d), WBTagespflegeKostenaufteilungHandler.getProzentsatznach2024(24L));
		assertEquals(new Prozentsatz(50d), WBTagespflegeKostenaufteilungHandler.getProzentsatznach2024(25L));
		assertEquals(new Prozentsatz(75d), WBTagespflegeKostenaufteilungHandler.getProzentsatznach2024(100L));
	}
}
