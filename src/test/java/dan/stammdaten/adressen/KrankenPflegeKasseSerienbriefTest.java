/*
 * Drives the Swing masks for health and care insurance funds and for residents against the test
 * database, finding text fields by component name through a depth-first search of the panel. One
 * test enters a new fund, saves it and reopens it by id in a second controller to compare every
 * field. Another test takes the proposed ledger number and the next one as residents' account
 * numbers and expects the proposal to move past both. The form-letter test links a fund to a
 * resident, selects the care-fund register along its chain of tabbed panes, writes a minimal docx
 * template of merge fields, runs the export and reads the text of the matching result file in the
 * temp directory.
 */
package dan.stammdaten.adressen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.bewegungsdaten.bewohner.BewohnerPflegekassenPanel;
import dan.controlling.basic.BasicController;
import dan.database.TestDatenbank;
import dan.gui.DanDigitField;
import dan.gui.DanTempDir;
import dan.gui.DanTextField;
import dan.stammdaten.adressen.krankenpflegekasse.KrankenPflegeKasseController;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.Bundesland;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Die Maske der Kranken- und Pflegekassen (neu, speichern, wieder anzeigen) und der Serienbrief aus dem Pflegekassen-
 * Register eines Bewohners.
 */
class KrankenPflegeKasseSerienbriefTest
{
	/**
	 * Runs once before all tests and changes the shared current mandant; the tariff-area
	 * assertions of the first test depend on the state set here.
	 */
	@BeforeAll
	static void verbinden() throws Exception
	{
		// der Tarifbereich einer neuen Kasse kommt aus dem Bundesland des Mandanten
		TestDatenbank.verbinden().getCurrentMandant().setValue(Mandant.MAND_BULA_ID, Bundesland.getBundesland(12));
	}

	@Test
	void kasseNeuSpeichernUndWiederAnzeigen() throws Exception
	{
		// The mask is built before newData so that the named fields exist under getBasicPanel when
		// the test looks them up.
		KrankenPflegeKasseController lController = new KrankenPflegeKasseController();
		lController.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		lController.newData();
		Container lPanel = lController.getBasicPanel();
		assertNotNull(((DanDigitField)feld(lPanel, "Fibu_Nr")).getLongNumber(), "Fibu-Nummer der neuen Kasse");
		// The expected tariff area is not entered by the test; it comes from the mandant's state
		// set in verbinden.
		assertEquals("13", text(lPanel, "DTATarifBereich"));
		setText(lPanel, "PERS_NACHNAME", "Kasse Serienbrief");
		setText(lPanel, "PERS_POSTLEITZAHL", "01067");
		setText(lPanel, "PERS_IK_NR", "101234567");
		setText(lPanel, "InstitutKzPflege", "101234568");
		setText(lPanel, "Fibu_Nr", "70123");
		lController.setSaveButtonStatus(true);
		lController.save(false);
		Long lId = lController.getCurrentBusinessObject().getId();
		assertNotNull(lId);

		// A second controller with the all-records filter selects the saved id, so the assertions
		// check what was stored, not what the first mask still holds.
		KrankenPflegeKasseController lNeu = new KrankenPflegeKasseController();
		lNeu.setDefaultFilterAlle();
		lNeu.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		lNeu.selektiereId(lId);
		Container lAnzeige = lNeu.getBasicPanel();
		assertEquals("Kasse Serienbrief", text(lAnzeige, "PERS_NACHNAME"));
		assertEquals("01067", text(lAnzeige, "PERS_POSTLEITZAHL"));
		assertEquals("101234567", text(lAnzeige, "PERS_IK_NR"));
		assertEquals("101234568", text(lAnzeige, "InstitutKzPflege"));
		assertEquals("70123", text(lAnzeige, "Fibu_Nr"));
		assertEquals("13", text(lAnzeige, "DTATarifBereich"));
	}

	/** Sind die vorgeschlagene Fibu-Nummer und die nächste schon vergeben, schlägt die neue Kasse die erste freie vor. */
	@Test
	void neueKasseUeberspringtVergebeneFibuNummern() throws Exception
	{
		KrankenPflegeKasseController lController = new KrankenPflegeKasseController();
		lController.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		lController.newData();
		// Unboxed to long, so a missing proposal would throw here; the first test asserts that a
		// new fund gets one.
		long lVorschlag = ((DanDigitField)feld(lController.getBasicPanel(), "Fibu_Nr")).getLongNumber();
		// Runs twice, once for the proposal and once for the number after it: a proposal of 70000
		// yields residents with account numbers 70000 and 70001.
		for (long lNummer = lVorschlag; lNummer <= lVorschlag + 1; lNummer++)
		{
			Bewohner lBewohner = TestDatenbank.neuerBewohner("Fibu " + lNummer);
			lBewohner.setValue("PERS_FIBU_KONTO_NR", Long.valueOf(lNummer));
			TransactionHandler.save(lBewohner);
		}
		// A second newData computes the proposal again, now past both taken numbers, so 70000
		// becomes 70002.
		lController.newData();
		assertEquals(Long.valueOf(lVorschlag + 2), ((DanDigitField)feld(lController.getBasicPanel(), "Fibu_Nr")).getLongNumber());
	}

	@Test
	void serienbriefAusDemPflegekassenRegister() throws Exception
	{
		// The fund is saved directly through TransactionHandler, without a mask, and only its
		// surname and postcode are set.
		KrankenPflegeKasse lKasse = new KrankenPflegeKasse();
		lKasse.setNachname("Pflegekasse Serienbrief");
		lKasse.setPostleitzahl("04109");
		TransactionHandler.save(lKasse);
		Bewohner lBewohner = TestDatenbank.bewohner("Serienbrief");
		PflegekassenBeziehung lBeziehung = new PflegekassenBeziehung();
		// The resident goes in through the raw field key of KostentraegerBeziehung, the fund and
		// its kind through setters.
		lBeziehung.setValue(KostentraegerBeziehung.CLKO_PERSCLIENT_ID, lBewohner);
		lBeziehung.setKostentraeger(lKasse);
		lBeziehung.setKostentraegerArt(KostentraegerArt.createPflegekasseKostentraegerArt());
		lBeziehung.setGueltigVon(new DanDate(1, 1, 2020));
		lBeziehung.setVersicherungsNr("0123456789");
		TransactionHandler.save(lBeziehung);

		BewohnerController lController = new BewohnerController();
		lController.setDefaultFilterAlle();
		lController.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		lController.selektiereId(lBewohner.getId());
		// The register is found by its class, not by a field name, anywhere below the resident
		// mask.
		Container lRegister = (Container)finde(lController.getBasicPanel(), pKind -> pKind instanceof BewohnerPflegekassenPanel);
		assertEquals(lBewohner, lController.getCurrentBusinessObject());
		// das Register wählen, wie es der Benutzer tut (der Controller liest dann die Pflegekassen des Bewohners)
		for (Component lKind = lRegister; lKind.getParent() != null; lKind = lKind.getParent())
		{
			// Walks from the register up to the root and selects, in every tabbed pane on the way,
			// the child that holds the register, so nested tabs all end up showing it.
			if (lKind.getParent() instanceof JTabbedPane)
			{
				((JTabbedPane)lKind.getParent()).setSelectedComponent(lKind);
			}
		}
		// Once the register is shown, this field holds the fund's name, and the handler below
		// takes it as the letter's recipient.
		DanTextField lKostentraeger = (DanTextField)feld(lRegister, "LOCAL_SERIENBRIEF_KOSTENTRAEGER");
		assertEquals("Pflegekasse Serienbrief", lKostentraeger.getText());

		// The file name ends in .docx; its base name plus "_" is the prefix by which the result is
		// found later.
		File lVorlage = File.createTempFile("Anschreiben", ".docx");
		lVorlage.deleteOnExit();
		vorlage(lVorlage, "KlientName", "Name", "Postleitzahl", "VersichertennummerPflegekasse");
		// One second of slack, because file systems may keep modification times only to the
		// second.
		long lVorher = System.currentTimeMillis() - 1000;
		new SerienbriefHandler(lController, lKostentraeger).createModelAndDoWordExport(lVorlage);

		File lErgebnis = null;
		// If several files match, the last one in listing order wins, and listFiles gives no
		// defined order.
		for (File lDatei : DanTempDir.getInstance().getDirectory().listFiles())
		{
			// For a template named Anschreiben123.docx, a file such as Anschreiben123_1.docx
			// matches, while the template itself does not.
			if (lDatei.getName().startsWith(lVorlage.getName().replace(".docx", "_")) && lDatei.getName().endsWith(".docx")
					&& lDatei.lastModified() >= lVorher)
			{
				lErgebnis = lDatei;
			}
		}
		assertNotNull(lErgebnis, "Serienbrief");
		String lDokument = documentXml(lErgebnis);
		// The template paragraph is
		// "[KlientName|Name|Postleitzahl|VersichertennummerPflegekasse]", so after the merge and
		// the stripping of tags it reads resident surname, fund name, fund postcode and insurance
		// number in that order.
		assertTrue(lDokument.contains("[Serienbrief|Pflegekasse Serienbrief|04109|0123456789]"), lDokument);
	}

	/** Eine Word-Vorlage (nur word/document.xml, mehr liest der Serienbrief nicht) mit einem Absatz "[Feld1|Feld2|...]" aus Seriendruckfeldern (Empfänger ist die Kasse). */
	private static void vorlage(File pDatei, String... pFelder) throws Exception
	{
		// Each field becomes a fldSimple MERGEFIELD with «field» as its shown text, and separators
		// are plain runs: fields A and B give "[", A, "|", B, "]".
		StringBuilder lAbsatz = new StringBuilder("<w:r><w:t>[</w:t></w:r>");
		for (int i = 0; i < pFelder.length; i++)
		{
			lAbsatz.append(i > 0 ? "<w:r><w:t>|</w:t></w:r>" : "").append("<w:fldSimple w:instr=\" MERGEFIELD ").append(pFelder[i])
					.append(" \"><w:r><w:t>«").append(pFelder[i]).append("»</w:t></w:r></w:fldSimple>");
		}
		lAbsatz.append("<w:r><w:t>]</w:t></w:r>");
		// The WordprocessingML namespace that the w: prefix of every element needs.
		String lW = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
		try (ZipOutputStream lZip = new ZipOutputStream(new FileOutputStream(pDatei)))
		{
			// Only this single entry is written; there are no content-types or relationship
			// entries in the zip.
			eintrag(lZip, "word/document.xml", "<?xml version=\"1.0\"?><w:document " + lW + "><w:body><w:p>" + lAbsatz + "</w:p><w:sectPr/></w:body></w:document>");
		}
	}

	/**
	 * Writes one zip entry as UTF-8 bytes; closeEntry ends it so that a further putNextEntry can
	 * follow.
	 */
	private static void eintrag(ZipOutputStream pZip, String pName, String pInhalt) throws Exception
	{
		pZip.putNextEntry(new ZipEntry(pName));
		pZip.write(pInhalt.getBytes(StandardCharsets.UTF_8));
		pZip.closeEntry();
	}

	/** Der Text des Dokuments (ohne XML-Auszeichnungen). */
	private static String documentXml(File pDocx) throws Exception
	{
		// Reads the entries in stream order until word/document.xml and returns an empty string if
		// there is none.
		try (ZipInputStream lZip = new ZipInputStream(new FileInputStream(pDocx)))
		{
			for (ZipEntry lEintrag = lZip.getNextEntry(); lEintrag != null; lEintrag = lZip.getNextEntry())
			{
				if (lEintrag.getName().equals("word/document.xml"))
				{
					// Every tag is removed and nothing else, so text split over several runs joins
					// up ("<w:t>[</w:t><w:t>a</w:t>" becomes "[a"), while XML entities stay as
					// written.
					return new String(lZip.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", "");
				}
			}
		}
		return "";
	}

	/** Das erste Element unter pContainer, auf das pBedingung zutrifft (Tiefensuche). */
	private static Component finde(Container pContainer, Predicate<Component> pBedingung)
	{
		for (Component lKind : pContainer.getComponents())
		{
			// Pre-order: a child is tested before its descendants, and the first match in
			// component order ends the whole search; null means no match in that subtree.
			Component lTreffer = pBedingung.test(lKind) ? lKind : lKind instanceof Container ? finde((Container)lKind, pBedingung) : null;
			if (lTreffer != null)
			{
				return lTreffer;
			}
		}
		return null;
	}

	/**
	 * Only text components count and the name must match exactly; callers cast and use the result
	 * directly, so a missing field throws at the caller.
	 */
	private static Component feld(Container pContainer, String pName)
	{
		return finde(pContainer, pKind -> pKind instanceof JTextComponent && pName.equals(pKind.getName()));
	}

	private static String text(Container pPanel, String pName)
	{
		return ((JTextComponent)feld(pPanel, pName)).getText();
	}

	private static void setText(Container pPanel, String pName, String pText)
	{
		((JTextComponent)feld(pPanel, pName)).setText(pText);
	}
}
