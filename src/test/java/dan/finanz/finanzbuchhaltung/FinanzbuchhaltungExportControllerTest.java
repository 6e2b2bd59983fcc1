/*
 * Tests the accounting export run through FinanzbuchhaltungExportController, from saved invoices
 * to the booking and debtor text files. Each test builds its own data with the helpers:
 * bewohnerMitDebitor gives a resident a debtor account number, and rechnung saves a one-position
 * invoice with its own ledger account, billing run and service. exportiere sets the current
 * client's booking-text settings, runs the export mask over the collective month and returns the
 * lines of the booking file. texte then picks the booking texts of one invoice out of those lines
 * by fixed column ranges. Debtor numbers and names carry a clock-based suffix so that repeated
 * runs on the same database do not collide.
 */
package dan.finanz.finanzbuchhaltung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.controlling.basic.BasicController;
import dan.database.DanConnection;
import dan.database.TestDatenbank;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Umsatzsteuer;
import dan.util.Buchungstext;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Fibu-Übergabe (Menü Finanzen > Fibu-Export) mit der SAP-Schnittstelle, die der Seed den Mandanten einstellt:
 * Buchungsdatei mit FB01/BBSEG je Rechnung, Debitorendatei, Exportstatus; Buchungstexte nach der Einstellung.
 */
class FinanzbuchhaltungExportControllerTest
{
	/**
	 * June 2019 is the month of the invoices built by the short rechnung overload, and the
	 * ":06/2019" expected in the booking-text test comes from it.
	 */
	private static final DanDate MONAT = new DanDate(1, 6, 2019);
	/** Monat der Sammelrechnungen (nur dieser Test übergibt ihn) */
	private static final DanDate SAMMELMONAT = new DanDate(1, 3, 2018);

	/** Eine gespeicherte Rechnung des Bewohners (Selbstzahler) mit einer Position über den Betrag. */
	private static Rechnung rechnung(Bewohner pBewohner, String pBetrag, String pText) throws Exception
	{
		// The resident is also the recipient here, so the invoice keeps the resident and is booked
		// as a self-payer invoice.
		return rechnung(pBewohner, pBewohner, MONAT, pBetrag, pText);
	}

	/** Eine gespeicherte Rechnung des Monats an den Empfänger mit einer Position des Bewohners; an die Kasse als Sammelrechnung (ohne Bewohner). */
	private static Rechnung rechnung(Bewohner pBewohner, Person pEmpfaenger, DanDate pMonat, String pBetrag, String pText) throws Exception
	{
		// The cost-bearer type follows the recipient: a KrankenPflegeKasse gives the
		// care-insurance type and every other recipient gives the self-payer type. The same type
		// is set on the invoice and on its position.
		KostentraegerArt lArt = pEmpfaenger instanceof KrankenPflegeKasse ? KostentraegerArt.createPflegekasseKostentraegerArt()
				: KostentraegerArt.createSelbstzahlerKostentraegerArt();
		DanConnection lConnection = TestDatenbank.verbinden();
		// The amount string is parsed exactly as a BigDecimal in the connection's home currency. A
		// negative value such as "-20.00" later makes the invoice a credit note.
		Money lBetrag = new Money(new BigDecimal(pBetrag), lConnection.getHauswaehrung());
		// Each call saves a new ledger account 8400 and billing run in one save, so the service
		// below can reference both. The export test looks for the account number inside "508400"
		// in a BBSEG line.
		Sachkonto lKonto = new Sachkonto();
		lKonto.setValue(Sachkonto.SAKO_NUMMER, 8400L);
		Rechnungslauf lLauf = new Rechnungslauf();
		lLauf.setValue(Rechnungslauf.RELA_BEZEICHNUNG, "Monat");
		TransactionHandler.save(new ArrayList<>(List.of(lKonto, lLauf)));
		// The service is always of self-payer type, even on an invoice to an insurance, and its
		// name is the position text passed in.
		Leistung lLeistung = new Leistung();
		lLeistung.setValue(Leistung.LEIS_NUMMER, "F1");
		lLeistung.setValue(Leistung.LEIS_BEZEICHNUNG, pText);
		lLeistung.setValue(Leistung.LEIS_EINHEIT, Einheit.MONAT);
		lLeistung.setValue(Leistung.LEIS_KOSTENTRAEGER, KostentraegerArt.createSelbstzahlerKostentraegerArt());
		lLeistung.setValue(Leistung.LEIS_SAKO_ID, lKonto);
		lLeistung.setValue(Leistung.LEIS_RELA_ID, lLauf);
		TransactionHandler.save(lLeistung);
		Rechnung lRechnung = new Rechnung();
		// A negative amount makes the document a GUTSCHRIFT, which the booking-text test expects
		// to be labelled "Gutschrift".
		lRechnung.setRechnungsArt(lBetrag.isNegativ() ? Rechnung.GUTSCHRIFT : Rechnung.RECHNUNG);
		// The invoice covers exactly the given month: it is dated on the month's last day and is
		// valid from the first day to the last.
		lRechnung.setDatum(pMonat.getMonatsende());
		lRechnung.setGueltigVon(pMonat);
		lRechnung.setGueltigBis(pMonat.getMonatsende());
		// The resident is kept only when the recipient is the same object, so an invoice to an
		// insurance is stored without a resident, as a collective invoice. Its position still
		// names the resident.
		lRechnung.setBewohner(pEmpfaenger == pBewohner ? pBewohner : null);
		lRechnung.setEmpfaenger(pEmpfaenger);
		lRechnung.setKostentraegerArt(lArt);
		lRechnung.setStorniert(Boolean.FALSE);
		// Net and gross are both set to the amount, so the invoice carries no tax until a test
		// adds a RechnungsSteuer.
		lRechnung.setNettoSumme(lBetrag);
		lRechnung.setGesamtSumme(lBetrag);
		RechnungsPosition lPosition = new RechnungsPosition();
		// The position has the resident, quantity 1 and the same amount as its total, so the
		// position net equals the invoice net.
		lPosition.setValue(RechnungsPosition.REPO_PERSCLIENT_ID, pBewohner);
		lPosition.setLeistung(lLeistung);
		lPosition.setBezeichnung(pText);
		lPosition.setValue(RechnungsPosition.REPO_ANZAHL, 1d);
		lPosition.setBetrag(lBetrag);
		lPosition.setGesamtSumme(lBetrag);
		lPosition.setValue(RechnungsPosition.REPO_GUELTIG_VON, pMonat);
		lPosition.setValue(RechnungsPosition.REPO_GUELTIG_BIS, pMonat.getMonatsende());
		lPosition.setKostentraegerArt(lArt);
		lPosition.setRechnungsEmpfaenger(pEmpfaenger);
		lPosition.setIsInfoPosition(Boolean.FALSE);
		// The position is attached before the single save of the invoice, so the saved invoice
		// already holds it.
		lRechnung.addRechnungsPosition(lPosition, false);
		TransactionHandler.save(lRechnung);
		return lRechnung;
	}

	/**
	 * The resident is flagged as a current resident, and the debtor number goes into
	 * PERS_FIBU_KONTO_NR. The export writes this number into the debtor file and the booking
	 * items.
	 */
	private static Bewohner bewohnerMitDebitor(String pName, long pDebitor) throws Exception
	{
		Bewohner lBewohner = TestDatenbank.neuerBewohner(pName);
		lBewohner.setBewohner(true);
		lBewohner.setValue("PERS_FIBU_KONTO_NR", pDebitor);
		TransactionHandler.save(lBewohner);
		return lBewohner;
	}

	@Test
	void exportSchreibtBuchungenUndDebitoren() throws Exception
	{
		// The debtor number is 700000 plus the milliseconds modulo 99999, so it lies between
		// 700000 and 799998. It changes from run to run and stays apart from the other tests'
		// ranges starting at 500000 and 800000.
		long lDebitor = 700000 + System.currentTimeMillis() % 99999;
		Bewohner lBewohner = bewohnerMitDebitor("Fibuexport", lDebitor);
		Rechnung lRechnung = rechnung(lBewohner, "123.45", "Friseur");
		File lOrdner = Files.createTempDirectory("fibu").toFile();

		FinanzbuchhaltungExportController lController = new FinanzbuchhaltungExportController();
		// The mask must be built before the period is set. setZeitraum then limits the offered
		// invoices, and these must include the one just saved.
		lController.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		lController.setZeitraum(MONAT, MONAT.getMonatsende());
		assertTrue(lController.getRechnungen().contains(lRechnung));
		// The non-null result text doubles as the failure message when one of the two files is
		// missing.
		String lErgebnis = lController.exportiere(lOrdner);
		assertNotNull(lErgebnis);

		// Only .txt files are read, in ISO-8859-1. The file whose name starts with buchungen holds
		// the booking records, and the one starting with debi holds the debtor records.
		File[] lDateien = lOrdner.listFiles((pDir, pName) -> pName.endsWith(".txt"));
		String lBuchungen = null;
		String lDebitoren = null;
		for (File lDatei : lDateien)
		{
			String lInhalt = new String(Files.readAllBytes(lDatei.toPath()), StandardCharsets.ISO_8859_1);
			if (lDatei.getName().startsWith("buchungen"))
				lBuchungen = lInhalt;
			else if (lDatei.getName().startsWith("debi"))
				lDebitoren = lInhalt;
		}
		assertNotNull(lBuchungen, lErgebnis);
		assertNotNull(lDebitoren, lErgebnis);
		String lNr = String.valueOf(lRechnung.getNummer());
		// The 1FB01 header must contain DR and the invoice number. One BBSEG item must contain
		// "01" directly followed by the debtor number, and the amount 123.45 written without a
		// decimal point as 12345. Another BBSEG item must contain the ledger account inside
		// 508400.
		assertTrue(lBuchungen.lines().anyMatch(pZeile -> pZeile.startsWith("1FB01") && pZeile.contains("DR") && pZeile.contains(lNr)), lBuchungen);
		assertTrue(lBuchungen.lines().anyMatch(pZeile -> pZeile.startsWith("2BBSEG") && pZeile.contains("01" + lDebitor) && pZeile.contains("12345")), lBuchungen);
		assertTrue(lBuchungen.lines().anyMatch(pZeile -> pZeile.startsWith("2BBSEG") && pZeile.contains("508400")), lBuchungen);
		// The debtor file needs an XD01 record with the debtor number and a BKNA1 record with the
		// resident's name.
		assertTrue(lDebitoren.lines().anyMatch(pZeile -> pZeile.startsWith("1XD01") && pZeile.contains(String.valueOf(lDebitor))), lDebitoren);
		assertTrue(lDebitoren.lines().anyMatch(pZeile -> pZeile.startsWith("2BKNA1") && pZeile.contains("Fibuexport")), lDebitoren);

		// The resident reloaded from the database must be marked as exported, and
		// AbstractFibuInterface.queryRechnungen must no longer return the invoice for June.
		Person lGelesen = TestDatenbank.laden(Bewohner.class, "PERS_ID = " + lBewohner.getId()).get(0);
		assertEquals(Person.EXPORT_STATUS_EXPORTIERT, lGelesen.getFibuExportStatus());
		assertTrue(AbstractFibuInterface.queryRechnungen(MONAT, MONAT.getMonatsende()).stream().noneMatch(pR -> pR.equals(lRechnung)));
	}

	/** Der Debitor einer Rechnung mit Umsatzsteuer trägt den Rechnungsbetrag, wie die Abrechnung ihn berechnet (netto und Steuer). */
	@Test
	void debitorMitRechnungsbetragMitUmsatzsteuer() throws Exception
	{
		// Debtor range 500000 to 599998. The invoice falls in the collective month March 2018,
		// which, according to the field's comment, only this class exports.
		long lDebitor = 500000 + System.currentTimeMillis() % 99999;
		Bewohner lBewohner = bewohnerMitDebitor("Umsatzsteuer", lDebitor);
		Rechnung lRechnung = rechnung(lBewohner, lBewohner, SAMMELMONAT, "20.00", "Friseur");
		Umsatzsteuer lUmsatzsteuer = new Umsatzsteuer();
		lUmsatzsteuer.setValue(Umsatzsteuer.UMSA_BEZEICHNUNG, "19 %");
		lUmsatzsteuer.setValue(Umsatzsteuer.UMSA_STEUERSATZ, new Prozentsatz(19d));
		TransactionHandler.save(lUmsatzsteuer);
		// The tax line takes the invoice net of 20.00 as its base and stores the computed tax as
		// its total. At 19 % that is 3.80, so the gross becomes 20.00 + 3.80 = 23.80.
		RechnungsSteuer lSteuer = new RechnungsSteuer();
		lSteuer.setUmsatzsteuer(lUmsatzsteuer);
		lSteuer.setSteuersatz(lUmsatzsteuer.getSteuersatz());
		lSteuer.setNettoSumme(lRechnung.getGesamtSumme());
		lSteuer.setGesamtSumme(lSteuer.berechneSteuerBetrag());
		lRechnung.addRechnungsSteuer(lSteuer);
		// The position is linked to the tax line, and the invoice is saved again with the raised
		// gross total.
		lRechnung.getRechnungsPositionen().get(0).setRechnungsSteuer(lSteuer);
		lRechnung.setGesamtSumme(lRechnung.getGesamtSumme().add(lSteuer.berechneSteuerBetrag()));
		TransactionHandler.save(lRechnung);
		List<String> lZeilen = exportiere(Buchungstext.createBuchungstextRECHNUNGSNR(), Buchungstext.createBuchungstextLEISTUNG());
		// BBSEG items of this invoice are found by the invoice number in columns 66 to 84. Columns
		// 50 to 66 hold the amount without a decimal point, so the expected values are 2380 (23.80
		// gross) for the debtor and 2000 (20.00 net) for the position, in file order.
		String lNr = String.valueOf(lRechnung.getNummer());
		// Debitor (brutto), dann die Position (netto)
		assertEquals(List.of("2380", "2000"), lZeilen.stream().filter(pZeile -> pZeile.startsWith("2BBSEG") && pZeile.substring(66, 84).trim().equals(lNr))
				.map(pZeile -> pZeile.substring(50, 66).trim()).collect(Collectors.toList()));
	}

	/** Rechnungs- und Positionstext folgen der Einstellung des Mandanten; eine Gutschrift heißt Gutschrift. */
	@Test
	void buchungstextNachEinstellung() throws Exception
	{
		// Range 800000 to 899998. The second invoice of -20.00 is a credit note for the same
		// resident and month.
		long lDebitor = 800000 + System.currentTimeMillis() % 99999;
		Bewohner lBewohner = bewohnerMitDebitor("Buchtext", lDebitor);
		Rechnung lRechnung = rechnung(lBewohner, "50.00", "Telefon");
		Rechnung lGutschrift = rechnung(lBewohner, "-20.00", "Telefon");
		RechnungsPosition lPosition = lRechnung.getRechnungsPositionen().get(0);
		// An unsaved Mandant that carries only the two settings lets the text functions be checked
		// directly, without an export run.
		Mandant lMandant = new Mandant();
		lMandant.setValue(Mandant.MAND_BUCHTEXT_RECHNUNG, Buchungstext.createBuchungstextRECHNUNGSNR());
		lMandant.setValue(Mandant.MAND_BUCHTEXT_POSITION, Buchungstext.createBuchungstextLEISTUNG());
		// With RECHNUNGSNR the header text is the document kind followed by its number, so a
		// credit note reads "Gutschrift". With LEISTUNG the position text is the position's text,
		// "Telefon".
		assertEquals("Rechnung " + lRechnung.getNummer(), FibuInterfacesUtils.getBuchungstextRechnung(lMandant, lRechnung, lBewohner, null, null));
		assertEquals("Gutschrift " + lGutschrift.getNummer(), FibuInterfacesUtils.getBuchungstextRechnung(lMandant, lGutschrift, lBewohner, null, null));
		assertEquals("Telefon", FibuInterfacesUtils.getBuchungstextPosition(lMandant, lPosition, lBewohner, lRechnung, null, null, null));

		lMandant.setValue(Mandant.MAND_BUCHTEXT_RECHNUNG, Buchungstext.createBuchungstextRECHNUNGNR_MONATJAHR());
		lMandant.setValue(Mandant.MAND_BUCHTEXT_POSITION, Buchungstext.createBuchungstextBEWOHNER_NR_NAME());
		// The month variant appends ":06/2019", taken from the invoice month. The resident variant
		// joins the debtor number and the resident's string form with a colon.
		assertEquals("Rechnung " + lRechnung.getNummer() + ":06/2019", FibuInterfacesUtils.getBuchungstextRechnung(lMandant, lRechnung, lBewohner, null, null));
		assertEquals(lDebitor + ":" + lBewohner, FibuInterfacesUtils.getBuchungstextPosition(lMandant, lPosition, lBewohner, lRechnung, null, null, null));
	}

	/**
	 * Die Übergabe mit den Buchungstexten nach der Einstellung des Mandanten: in Sammelrechnungen (ohne Bewohner) an die
	 * Pflegekasse bleibt eine fehlende Angabe leer, Name und Versicherungsnummer werden auf 30 bzw. 10 Zeichen gekürzt,
	 * die Übergabe bricht nicht ab; für die Rechnung eines Bewohners wird sein Name nachgeladen.
	 */
	@Test
	void buchungstexteInDerUebergabe() throws Exception
	{
		// The current client's settings are read first so that the finally block can restore them,
		// because every exportiere call overwrites them.
		Mandant lMandant = TestDatenbank.verbinden().getCurrentMandant();
		Object lRechnungstext = lMandant.getValue(Mandant.MAND_BUCHTEXT_RECHNUNG);
		Object lPositionstext = lMandant.getValue(Mandant.MAND_BUCHTEXT_POSITION);
		// The five-digit suffix comes from the clock. For example, 1234567 ms gives 34567, which
		// yields insurance debtor 634567 and own-resident debtor 934567.
		String lSuffix = String.format("%05d", System.currentTimeMillis() % 100000);
		KrankenPflegeKasse lKasse = new KrankenPflegeKasse();
		lKasse.setNachname("AOK " + lSuffix);
		lKasse.setFibuKontoNr(600000L + Long.parseLong(lSuffix));
		TransactionHandler.save(lKasse);
		Bewohner lKurz = TestDatenbank.bewohner("Ohne" + lSuffix);
		Bewohner lLang = TestDatenbank.bewohner("Langnamiger-Mustermann" + lSuffix);
		// Only the long-named resident gets an insurance relation, valid from the collective month
		// and with number S123456789X. The short-named resident therefore has no insurance number.
		PflegekassenBeziehung lBeziehung = new PflegekassenBeziehung();
		lBeziehung.setBewohner(lLang);
		lBeziehung.setPflegekasse(lKasse);
		lBeziehung.setKostentraegerArt(KostentraegerArt.createPflegekasseKostentraegerArt());
		lBeziehung.setGueltigVon(SAMMELMONAT);
		lBeziehung.setVersicherungsNr("S123456789X");
		TransactionHandler.save(lBeziehung);
		try
		{
			// This is a collective invoice to the insurance, so the header and the debtor item
			// have no resident: their resident and debtor parts stay empty, and only the month and
			// separators remain. The position item carries the resident, whose name is loaded with
			// the first name Anna.
			Rechnung lRechnung = rechnung(lKurz, lKasse, SAMMELMONAT, "10.00", "Pflege");
			List<String> lZeilen = exportiere(Buchungstext.createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME(),
					Buchungstext.createBuchungstextRECHNUNG_BEWOHNERNAME_DEBNR_MONATJAHR());
			assertEquals(List.of(":03/2018:", ":03/2018:", "Ohne" + lSuffix + ", Anna::03/2018"), texte(lZeilen, lRechnung));

			// Each case saves a new invoice, because the first test shows that an exported invoice
			// is no longer returned for its period.
			lRechnung = rechnung(lKurz, lKasse, SAMMELMONAT, "10.00", "Pflege");
			lZeilen = exportiere(Buchungstext.createBuchungstextRECHNUNG_BEWOHNERNAME_DEBNR_MONATJAHR(),
					Buchungstext.createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME());
			assertEquals(List.of("::03/2018", "::03/2018", ":03/2018:Ohne" + lSuffix + ", Anna"), texte(lZeilen, lRechnung));

			// The long name is cut so that name plus first name fill 30 characters: 27 characters,
			// then ", A". The insurance number is cut to its first 10 characters, S123456789, and
			// the month is written short as 03/18.
			lRechnung = rechnung(lLang, lKasse, SAMMELMONAT, "10.00", "Pflege");
			lZeilen = exportiere(Buchungstext.createBuchungstextNACHNAME_VORNAME_VERSICHNR_MONATJAHR(),
					Buchungstext.createBuchungstextNACHNAME_VORNAME_VERSICHNR_MONATJAHR());
			assertEquals(List.of(";;03/18", ";;03/18", "Langnamiger-Mustermann" + lSuffix + ", A;S123456789;03/18"), texte(lZeilen, lRechnung));

			// The resident part is shortened to the initial, "Ohne" and the first three suffix
			// digits, for example "A Ohne345" for suffix 34567. The recipient part at the end is
			// the insurance name.
			lRechnung = rechnung(lKurz, lKasse, SAMMELMONAT, "10.00", "Pflege");
			lZeilen = exportiere(Buchungstext.createBuchungstextRECHNUNG_DEBITOR_BEW_VERSICHNR_BEWOHNERNAME_MONATJAHR(),
					Buchungstext.createBuchungstextRECHNUNG_DEB_BEW_EMPFAENGER());
			assertEquals(List.of("::03/18", "::03/18", lRechnung.getNummer() + "::A Ohne" + lSuffix.substring(0, 3) + ":AOK " + lSuffix),
					texte(lZeilen, lRechnung));

			// This invoice carries its own resident, so the name is available on every record. The
			// header text ends with the name alone, and both items end with ", Anna".
			Bewohner lEigen = bewohnerMitDebitor("Eigen" + lSuffix, 900000L + Long.parseLong(lSuffix));
			lRechnung = rechnung(lEigen, lEigen, SAMMELMONAT, "10.00", "Pflege");
			lZeilen = exportiere(Buchungstext.createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME(),
					Buchungstext.createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME());
			String lText = lEigen.getFibuKontoNr() + ":03/2018:Eigen" + lSuffix;
			assertEquals(List.of(lText, lText + ", Anna", lText + ", Anna"), texte(lZeilen, lRechnung));
		}
		finally
		{
			// Restoring the saved values keeps the changed booking texts away from later tests on
			// the same client.
			lMandant.setValue(Mandant.MAND_BUCHTEXT_RECHNUNG, lRechnungstext);
			lMandant.setValue(Mandant.MAND_BUCHTEXT_POSITION, lPositionstext);
		}
	}

	/** Stellt die Buchungstexte des angemeldeten Mandanten ein, übergibt den Sammelmonat über die Maske und liefert die Zeilen der Buchungsdatei. */
	private static List<String> exportiere(Buchungstext pRechnung, Buchungstext pPosition) throws Exception
	{
		Mandant lMandant = TestDatenbank.verbinden().getCurrentMandant();
		lMandant.setValue(Mandant.MAND_BUCHTEXT_RECHNUNG, pRechnung);
		lMandant.setValue(Mandant.MAND_BUCHTEXT_POSITION, pPosition);
		// Each call writes into a new temporary folder, so the filter finds only this run's
		// booking file, and index 0 is that file.
		File lOrdner = Files.createTempDirectory("fibu").toFile();
		FinanzbuchhaltungExportController lController = new FinanzbuchhaltungExportController();
		lController.buildMaske(BasicController.DISPLAY_TYPE.FRAME, null);
		lController.setZeitraum(SAMMELMONAT, SAMMELMONAT.getMonatsende());
		assertNotNull(lController.exportiere(lOrdner));
		File[] lDateien = lOrdner.listFiles((pDir, pName) -> pName.startsWith("buchungen") && pName.endsWith(".txt"));
		return Files.readAllLines(lDateien[0].toPath(), StandardCharsets.ISO_8859_1);
	}

	/** Buchungstexte der Sätze zur Rechnung (Zuordnung = Rechnungsnummer): Belegkopf FB01 (25 Zeichen), Belegpositionen BBSEG (50 Zeichen). */
	private static List<String> texte(List<String> pZeilen, Rechnung pRechnung)
	{
		String lNr = String.valueOf(pRechnung.getNummer());
		// A 1FB01 header holds the invoice number in columns 50 to 66 and its text from column 66
		// on. An item holds the number in columns 66 to 84 and its text from column 84 on.
		// Trimming drops the padding, so an empty text comes out as "".
		return pZeilen.stream().filter(pZeile -> pZeile.startsWith("1FB01") ? pZeile.substring(50, 66).trim().equals(lNr) : pZeile.substring(66, 84).trim().equals(lNr))
				.map(pZeile -> pZeile.substring(pZeile.startsWith("1FB01") ? 66 : 84).trim()).collect(Collectors.toList());
	}
}
