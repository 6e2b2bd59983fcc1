/*
 * Runs both command-line interfaces in the test JVM on the tests' connection: the applicant import
 * reads every CSV file in a folder given as a system property, and the master-data export writes
 * three CSV files there. The helpers build the import's header reflectively from its 72 column
 * fields, fill one data row from a map and remove the import's wait time. The tests check the
 * created records, whether the CSV stays or is deleted, and the log file written next to it on
 * errors.
 */
package dan.util.schnittstelleImport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.database.TestDatenbank;
import dan.stammdaten.businessObjects.Arzt;
import dan.stammdaten.businessObjects.ArztBeziehung;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Familienstand;
import dan.stammdaten.businessObjects.Frist;
import dan.stammdaten.businessObjects.Konfession;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Staat;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.schnittstelle.Schnittstelle;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Die beiden Kommandozeilenprogramme (ohne Wartezeit, auf der Verbindung der Tests): Bewerber-Import aus CSV und
 * Stammdaten-Export nach CSV.
 */
class BewerberSchnittstelleTest
{
	/** Führt die Schnittstelle mit -Dpath=pOrdner aus und stellt danach den Mandanten der Tests wieder ein. */
	private static void ausfuehren(Schnittstelle pSchnittstelle, File pOrdner) throws Exception
	{
		// The folder is passed to the interface as the system property "path"; the finally block
		// clears it and sets back the mandant taken here, whichever one the run leaves selected.
		DanConnection lConnection = TestDatenbank.verbinden();
		Mandant lMandant = lConnection.getCurrentMandant();
		System.setProperty("path", pOrdner.getPath());
		try
		{
			pSchnittstelle.setDanConnection(lConnection);
			pSchnittstelle.doWork();
		}
		finally
		{
			System.clearProperty("path");
			lConnection.setCurrentMandant(lMandant);
		}
	}

	/** Eine CSV-Datei mit allen 72 Spalten des Imports und einer Zeile mit den Werten (Spalte -> Wert). */
	private static File csv(File pOrdner, String pName, Map<String, String> pWerte) throws Exception
	{
		// An instance is needed because the Spalte objects are read from instance fields.
		BewerberImport_Schnittstelle lImport = new BewerberImport_Schnittstelle();
		ArrayList<String> lKopf = new ArrayList<>();
		ArrayList<String> lZeile = new ArrayList<>();
		// Only fields declared in this class are read, and header and row are filled in the same
		// pass, so each value stands under its own column.
		for (Field lFeld : BewerberImport_Schnittstelle.class.getDeclaredFields())
		{
			if (lFeld.getType() == ImportAbstract_Schnittstelle.Spalte.class)
			{
				String lSpalte = ((ImportAbstract_Schnittstelle.Spalte) lFeld.get(lImport)).getColumnName();
				lKopf.add(lSpalte);
				lZeile.add(pWerte.getOrDefault(lSpalte, ""));
			}
		}
		// Guards the column count of the import; a changed set of columns makes this fail before
		// any file is written.
		assertEquals(72, lKopf.size());
		File lDatei = new File(pOrdner, pName);
		// Semicolon-separated, LF line ends, UTF-8, no quoting: one header line and one data line.
		Files.write(lDatei.toPath(), (String.join(";", lKopf) + "\n" + String.join(";", lZeile) + "\n").getBytes(StandardCharsets.UTF_8));
		return lDatei;
	}

	private static BewerberImport_Schnittstelle importOhneWarten()
	{
		// Overrides getSleepTime with 0 so that doWork does not wait.
		return new BewerberImport_Schnittstelle()
		{
			@Override
			protected long getSleepTime()
			{
				return 0;
			}
		};
	}

	private static Map<String, String> bewerber(String pNachname, String pGeschlecht) throws Exception
	{
		Map<String, String> lWerte = new LinkedHashMap<>();
		// The location column carries the description of the tests' current mandant.
		lWerte.put("standort-nummer", TestDatenbank.verbinden().getCurrentMandant().getBezeichnung());
		lWerte.put("vorname", "Berta");
		lWerte.put("nachname", pNachname);
		lWerte.put("geschlecht", pGeschlecht);
		return lWerte;
	}

	/** Eine fehlerfreie Datei legt den Bewerber mit Betreuer an und wird gelöscht; "Nein" beim Ausweis gibt keine Frist. */
	@Test
	void importLegtBewerberAnUndLoeschtDatei() throws Exception
	{
		String lName = "Import" + System.currentTimeMillis();
		Map<String, String> lWerte = bewerber(lName, "weiblich");
		// As the assertions show, "Nein" for the identity card gives no deadline, and the
		// disability card "liegt vor" gives exactly one, with that text as its remark.
		lWerte.put("personalausweis", "Nein");
		lWerte.put("behindertenausweis", "liegt vor");
		lWerte.put("gibt-es-einen-gesetzl-betreuer-oder-bevollmaecht", "Betreuer");
		lWerte.put("name-b", "Betreuer" + lName);
		File lOrdner = Files.createTempDirectory("bewerber").toFile();
		File lDatei = csv(lOrdner, "bewerber.csv", lWerte);

		ausfuehren(importOhneWarten(), lOrdner);

		// After a run without errors the CSV is deleted and no log file is written next to it.
		assertFalse(lDatei.exists());
		assertFalse(new File(lOrdner, "bewerber.log").exists());
		ArrayList<Bewohner> lBewerber = TestDatenbank.laden(Bewohner.class, "PERS_NACHNAME = '" + lName + "'");
		assertEquals(1, lBewerber.size());
		assertTrue(lBewerber.get(0).isBewerber());
		String lVonBewerber = " = " + lBewerber.get(0).getId();
		assertEquals(1, TestDatenbank.laden(BetreuerBeziehung.class, "CLBT_PERSCLIENT_ID" + lVonBewerber).size());
		ArrayList<Frist> lFristen = TestDatenbank.laden(Frist.class, Frist.CLFR_PERSCLIENT_ID + lVonBewerber);
		assertEquals(1, lFristen.size());
		assertEquals("liegt vor", lFristen.get(0).getValue(Frist.CLFR_BEMERKUNG));
	}

	/** Eine Zeile ohne gültiges Geschlecht: die Datei bleibt, daneben steht die Log-Datei mit Zeile und Fehler. */
	@Test
	void fehlerhafteZeileGibtLogDatei() throws Exception
	{
		String lName = "Fehler" + System.currentTimeMillis();
		File lOrdner = Files.createTempDirectory("bewerber").toFile();
		// "unbekannt" is not accepted as a sex, so the row fails.
		File lDatei = csv(lOrdner, "fehler.csv", bewerber(lName, "unbekannt"));

		ausfuehren(importOhneWarten(), lOrdner);

		assertTrue(lDatei.exists());
		// The log takes the CSV's name with .log and holds the failing row and an "ERROR: " line
		// naming the column.
		String lLog = new String(Files.readAllBytes(new File(lOrdner, "fehler.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(lLog.contains(lName), lLog);
		assertTrue(lLog.contains("ERROR: ") && lLog.contains("geschlecht"), lLog);
		assertTrue(TestDatenbank.laden(Bewohner.class, "PERS_NACHNAME = '" + lName + "'").isEmpty());
	}

	/** Passen zwei Ärzte auf Name und Anschrift, wird keiner zugeordnet; die Datei bleibt mit ihrer Log-Datei. */
	@Test
	void mehrdeutigerHausarztWirdNichtZugeordnet() throws Exception
	{
		TestDatenbank.verbinden();
		String lName = "Arzt" + System.currentTimeMillis();
		ArrayList<Arzt> lAerzte = new ArrayList<>();
		for (int i = 0; i < 2; i++)
		{
			Arzt lArzt = new Arzt();
			lArzt.setNachname(lName);
			lAerzte.add(lArzt);
		}
		// Two doctors with the same surname and no address, so the imported name and address
		// cannot pick one of them.
		TransactionHandler.save(new ArrayList<>(lAerzte));
		Map<String, String> lWerte = bewerber("Patient" + lName, "weiblich");
		lWerte.put("name-hausarzt", lName);
		lWerte.put("anschrift-hausarzt", "Hauptstra\u00dfe 1");
		File lOrdner = Files.createTempDirectory("bewerber").toFile();
		File lDatei = csv(lOrdner, "arzt.csv", lWerte);

		ausfuehren(importOhneWarten(), lOrdner);

		assertTrue(lDatei.exists());
		String lLog = new String(Files.readAllBytes(new File(lOrdner, "arzt.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(lLog.contains("Mehrere"), lLog);
		ArrayList<Bewohner> lBewerber = TestDatenbank.laden(Bewohner.class, "PERS_NACHNAME = 'Patient" + lName + "'");
		// The applicant is still created; only the link to a doctor is missing.
		assertEquals(1, lBewerber.size());
		assertTrue(TestDatenbank.laden(ArztBeziehung.class, ArztBeziehung.CLAE_PERSCLIENT_ID + " = " + lBewerber.get(0).getId()).isEmpty());
	}

	/** Jede Datei eines Laufs wird nach ihrer eigenen Kopfzeile gelesen, auch wenn die Spalten anders stehen. */
	@Test
	void jedeDateiNachIhrerKopfzeile() throws Exception
	{
		String lName = "Folge" + System.currentTimeMillis();
		File lOrdner = Files.createTempDirectory("bewerber").toFile();
		csv(lOrdner, "a.csv", bewerber(lName + "A", "weiblich"));
		File lUmgekehrt = csv(lOrdner, "b.csv", bewerber(lName + "B", "weiblich"));
		ArrayList<String> lZeilen = new ArrayList<>();
		for (String lZeile : Files.readAllLines(lUmgekehrt.toPath(), StandardCharsets.UTF_8))
		{
			// The limit -1 keeps trailing empty fields, so every reversed row still has 72 fields;
			// without it, empty values at the end of the row would be dropped and the columns
			// would shift.
			List<String> lFelder = new ArrayList<>(List.of(lZeile.split(";", -1)));
			Collections.reverse(lFelder);
			lZeilen.add(String.join(";", lFelder));
		}
		Files.write(lUmgekehrt.toPath(), lZeilen, StandardCharsets.UTF_8);

		ausfuehren(importOhneWarten(), lOrdner);

		// Both applicants must be found, the second one read through its reversed header.
		for (String lNachname : List.of(lName + "A", lName + "B"))
		{
			assertEquals(1, TestDatenbank.laden(Bewohner.class, "PERS_NACHNAME = '" + lNachname + "' AND PERS_VORNAME = 'Berta'").size(), lNachname);
		}
	}

	/** Export mit Tabulator und Hochkomma: eine leere Profitcenter-Spalte bleibt als leeres Feld stehen. */
	@Test
	void exportSchreibtDreiDateien() throws Exception
	{
		TestDatenbank.verbinden();
		String lName = "ledig" + System.currentTimeMillis();
		Familienstand lFamilienstand = new Familienstand();
		lFamilienstand.setValue(Familienstand.FAMI_BEZEICHNUNG, lName);
		Konfession lKonfession = new Konfession();
		lKonfession.setValue(Konfession.KONF_BEZEICHNUNG, lName);
		Staat lStaat = new Staat();
		lStaat.setValue(Staat.STAA_NAME, lName);
		// The three master records are saved together; their shared name lets the test find them
		// in the export.
		TransactionHandler.save(new ArrayList<>(List.of(lFamilienstand, lKonfession, lStaat)));
		File lOrdner = Files.createTempDirectory("stammdaten").toFile();
		// The export reads the tab separator and quoting from these properties, and they are
		// cleared again right after the run.
		System.setProperty("trennzeichen", "tab");
		System.setProperty("str_hochkomma", "true");
		try
		{
			ausfuehren(new BewerberExport_Schnittstelle(), lOrdner);
		}
		finally
		{
			System.clearProperty("trennzeichen");
			System.clearProperty("str_hochkomma");
		}

		assertTrue(new File(lOrdner, "Staatsangeh\u00f6rigkeit.csv").exists());
		assertTrue(new File(lOrdner, "Konfession.csv").exists());
		String lInhalt = new String(Files.readAllBytes(new File(lOrdner, "Familienstand.csv").toPath()), StandardCharsets.UTF_8);
		// The export uses tabs and CRLF; the header is Profitcenter, InterneID and then the column
		// name.
		assertTrue(lInhalt.startsWith("Profitcenter\tInterneID\tFAMI_BEZEICHNUNG\r\n"), lInhalt);
		Object lProfitcenter = TestDatenbank.verbinden().getCurrentMandant().getAlloheimProfitcenterNummer();
		// For a null profit centre, id 42 and name ledig123 the row is "\t42\t\"ledig123\"": empty
		// first field, unquoted id, quoted text.
		String lErwartet = (lProfitcenter == null ? "" : lProfitcenter) + "\t" + lFamilienstand.getId() + "\t\"" + lName + "\"";
		assertTrue(lInhalt.contains("\r\n" + lErwartet + "\r\n"), lInhalt);
	}
}
