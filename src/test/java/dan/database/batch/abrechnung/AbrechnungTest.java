/*
 * Tests billing for March 2024 against the test database. bewohnerMitLeistung stores a full
 * inpatient resident with a care grade, a daily care service billed partly to a care fund, a
 * monthly hairdresser service with VAT and, optionally, a care fund relation. planen computes the
 * month in planning mode, AbrechnungslaufDialog.abrechnen runs and stores a billing run, and
 * rechnung picks one invoice by cost bearer and resident. Each test creates its own resident and
 * master data, so rows from other tests stay in the shared database and the assertions filter by
 * resident.
 */
package dan.database.batch.abrechnung;

import static org.junit.jupiter.api.Assertions.*;

import dan.database.TestDatenbank;
import dan.finanz.abrechnung.AbrechnungData;
import dan.finanz.abrechnung.dialogs.AbrechnungslaufDialog;
import dan.finanz.rechnungReport.RechnungQueryCache;
import dan.finanz.rechnungReport.RechnungReport2;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.DatenbankSperre;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungPflegestufen;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Umsatzsteuer;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbrechnungTest
{
	/**
	 * The billing month, March 2024, has 31 days. AB is the start of the admission, the agreements
	 * and the grade history.
	 */
	static final DanDate MONAT = new DanDate(1, 3, 2024);
	static final DanDate AB = new DanDate(1, 1, 2024);

	/**
	 * An amount in the home currency of the test connection; the call also opens that connection
	 * if needed.
	 */
	static Money euro(String pBetrag) throws Exception
	{
		return new Money(new BigDecimal(pBetrag), TestDatenbank.verbinden().getHauswaehrung());
	}

	/** Bewohner mit vollstationaerer Aufnahme, Pflegegrad 3, Pflegekasse und der Pflegeleistung (100 EUR/Tag, PK 60 EUR/Tag). */
	static Bewohner bewohnerMitLeistung(String pName, DanDate pKasseAb, long pBisherMonate) throws Exception
	{
		// The resident is saved first so the related rows can refer to it.
		Bewohner lBewohner = TestDatenbank.neuerBewohner(pName);
		lBewohner.setBewohner(true);
		TransactionHandler.save(lBewohner);
		Pflegeart lPflegeart = new Pflegeart();
		lPflegeart.setValue(Pflegeart.PFLA_BEZEICHNUNG, "Vollstationär");
		lPflegeart.setValue(Pflegeart.PFLA_ART, PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		Pflegestufe lGrad = new Pflegestufe();
		lGrad.setValue(Pflegestufe.PFST_NUMMER, "PG3");
		lGrad.setValue(Pflegestufe.PFST_GRAD, 3L);
		lGrad.setValue(Pflegestufe.PFST_TYP, PflegestufenTyp.PFLEGEGRAD);
		Sachkonto lKonto = new Sachkonto();
		lKonto.setValue(Sachkonto.SAKO_NUMMER, 8400L);
		Rechnungslauf lLauf = new Rechnungslauf();
		lLauf.setValue(Rechnungslauf.RELA_BEZEICHNUNG, "Monat");
		// Care type, grade, account and billing run are saved together. The tax and the services
		// saved afterwards refer to them.
		TransactionHandler.save(new ArrayList<>(java.util.List.of(lPflegeart, lGrad, lKonto, lLauf)));

		Umsatzsteuer lSteuer = new Umsatzsteuer();
		lSteuer.setValue(Umsatzsteuer.UMSA_BEZEICHNUNG, "19 %");
		lSteuer.setValue(Umsatzsteuer.UMSA_STEUERSATZ, new Prozentsatz(19d));
		lSteuer.setSachkonto(lKonto);
		TransactionHandler.save(lSteuer);
		// leistung saves the service once, so setting its type and care type needs a second save.
		Leistung lLeistung = leistung("Pflegesatz PG 3", Einheit.TAG, lKonto, lLauf, null);
		lLeistung.setLeistungstyp(Leistungstyp.createTypPflegeleistung());
		lLeistung.setPflegeart(lPflegeart);
		TransactionHandler.save(lLeistung);
		Preis lPreis = new Preis();
		lPreis.setValue(Preis.PREI_LEIS_ID, lLeistung);
		// The price is valid since 2020, so it covers March 2024.
		lPreis.setValue(Preis.PREI_GUELTIG_VON, new DanDate(1, 1, 2020));
		lPreis.setValue(Preis.PREI_BETRAG, euro("100.00"));
		TransactionHandler.save(lPreis);

		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setGueltigVon(new DanDate(1, 1, 2024));
		lAufnahme.setValue(Aufnahmehistorie.AUHI_PFLA_ID, lPflegeart);
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		// Months of full inpatient care before this admission; leistungszuschlagUndOhnePflegekasse
		// passes 12.
		lAufnahme.setValue(Aufnahmehistorie.AUHI_VOLLSTAT_BISHER_MONATE, pBisherMonate);
		Pflegestufenhistorie lHistorie = new Pflegestufenhistorie();
		lHistorie.setBewohner(lBewohner);
		lHistorie.setPflegestufe(lGrad);
		lHistorie.setGueltigVon(new DanDate(1, 1, 2024));
		VereinbarteLeistung lVereinbart = vereinbart(lBewohner, lLeistung);
		// The care agreement carries only the care fund share per day, and the hairdresser
		// agreement only a single price. Later tests tell the two apart by these columns.
		lVereinbart.setEinzelpreisPflegekasse(euro("60.00"));
		VereinbarteLeistung lFriseurVereinbart = vereinbart(lBewohner, leistung("Friseur", Einheit.MONAT, lKonto, lLauf, lSteuer));
		lFriseurVereinbart.setEinzelpreis(euro("20.00"));
		// A raw list, because it mixes business object types.
		ArrayList lNeu = new ArrayList<>(java.util.List.of(lAufnahme, lHistorie, lVereinbart, lFriseurVereinbart));
		// Without pKasseAb no care fund relation exists, and the resident is billed for
		// everything.
		if (pKasseAb != null)
		{
			KrankenPflegeKasse lKasse = new KrankenPflegeKasse();
			lKasse.setNachname("AOK " + pName);
			TransactionHandler.save(lKasse);
			PflegekassenBeziehung lBeziehung = new PflegekassenBeziehung();
			lBeziehung.setBewohner(lBewohner);
			lBeziehung.setPflegekasse(lKasse);
			lBeziehung.setKostentraegerArt(KostentraegerArt.createPflegekasseKostentraegerArt());
			lBeziehung.setGueltigVon(pKasseAb);
			lNeu.add(lBeziehung);
		}
		TransactionHandler.save(lNeu);
		return lBewohner;
	}

	static Leistung leistung(String pBezeichnung, Einheit pEinheit, Sachkonto pKonto, Rechnungslauf pLauf, Umsatzsteuer pSteuer) throws Exception
	{
		Leistung lLeistung = new Leistung();
		// The number is the first three characters of the name, so a name shorter than three
		// characters throws StringIndexOutOfBoundsException.
		lLeistung.setValue(Leistung.LEIS_NUMMER, pBezeichnung.substring(0, 3));
		lLeistung.setValue(Leistung.LEIS_BEZEICHNUNG, pBezeichnung);
		lLeistung.setValue(Leistung.LEIS_EINHEIT, pEinheit);
		lLeistung.setValue(Leistung.LEIS_KOSTENTRAEGER, KostentraegerArt.createSelbstzahlerKostentraegerArt());
		lLeistung.setValue(Leistung.LEIS_SAKO_ID, pKonto);
		lLeistung.setValue(Leistung.LEIS_RELA_ID, pLauf);
		// A null tax leaves the service without VAT.
		lLeistung.setValue(Leistung.LEIS_UMSA_ID, pSteuer);
		TransactionHandler.save(lLeistung);
		return lLeistung;
	}

	/**
	 * Returns an unsaved agreement valid from 1 January 2024, billed to the resident as self
	 * payer.
	 */
	static VereinbarteLeistung vereinbart(Bewohner pBewohner, Leistung pLeistung)
	{
		VereinbarteLeistung lVereinbart = new VereinbarteLeistung();
		lVereinbart.setBewohnerId(pBewohner.getId());
		lVereinbart.setLeistung(pLeistung);
		lVereinbart.setGueltigVon(new DanDate(1, 1, 2024));
		lVereinbart.setRechnungsEmpfaenger(pBewohner);
		lVereinbart.setKostentraegerArt(KostentraegerArt.createSelbstzahlerKostentraegerArt());
		return lVereinbart;
	}

	/** Planung des Monats fuer den Bewohner, wie das Register Leistungen sie rechnet (ohne Automatik) */
	static Abrechnung planen(Bewohner pBewohner) throws Exception
	{
		ArrayList<Bewohner> lListe = new ArrayList<>();
		lListe.add(pBewohner);
		AbrechnungData lData = new AbrechnungData(lListe, MONAT, MONAT.getMonatsende(), MONAT.getMonatsende(), KostentraegerSammel.ALLE);
		// Planning only; planungMitKostenaufteilung expects no lock id for such a run.
		lData.setNurFuerPlanung(true);
		return new Abrechnung(false, TestDatenbank.verbinden(), null, false, lData);
	}

	/** Die Rechnung an den Kostentraeger der Art */
	static Rechnung rechnung(ArrayList pRechnungen, Bewohner pBewohner, KostentraegerArt pArt)
	{
		for (Object lRechnung : pRechnungen)
		{
			// Matches both the cost bearer type and the resident of a non-collective invoice.
			// Returns the first match, or null.
			if (pArt.equals(((Rechnung) lRechnung).getKostentraegerArt()) && pBewohner.equals(((Rechnung) lRechnung).getBewohnerNICHTSammelrechnung()))
			{
				return (Rechnung) lRechnung;
			}
		}
		return null;
	}

	/** Planung des Monats: 31 Tage zu 100 EUR, davon traegt die Pflegekasse 60 EUR je Tag und 15 % des Rests (§43c); Friseur mit 19 % USt. */
	@Test
	void planungMitKostenaufteilung() throws Exception
	{
		Bewohner lBewohner = bewohnerMitLeistung("Planung", AB, 0);
		Abrechnung lAbrechnung = planen(lBewohner);
		assertNull(lAbrechnung.getSperreId());
		Rechnung lSelbst = rechnung(lAbrechnung.getRechnungen(), lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt());
		Rechnung lKasse = rechnung(lAbrechnung.getRechnungen(), lBewohner, KostentraegerArt.createPflegekasseKostentraegerArt());
		// Worked example: 31 days at 100 EUR is 3100 EUR, and the fund pays 31 × 60 = 1860 EUR.
		// The remaining 1240 EUR less 15 % (186 EUR) gives 1054 EUR, and adding the 20 EUR
		// hairdresser gives 1074 EUR net.
		assertEquals(euro("1074.00"), lSelbst.getValue("RECG_NETTO_SUMME"));
		// 19 % VAT on the 20 EUR hairdresser adds 3.80 EUR.
		assertEquals(euro("1077.80"), lSelbst.getGesamtSumme());
		assertEquals(4, lSelbst.getRechnungsPositionen().size());
		// The fund pays 1860 EUR plus the 186 EUR supplement.
		assertEquals(euro("2046.00"), lKasse.getGesamtSumme());
		// The fund invoice goes to the fund created with the resident's name in its own.
		assertEquals("AOK Planung", lKasse.getEmpfaenger().getNachname());
	}

	/** Der Druck der geplanten Rechnung zeigt die Umsatzsteuer und den Rechnungsbetrag, wie die Abrechnung sie berechnet. */
	@Test
	void druckMitUmsatzsteuerUndRechnungsbetrag() throws Exception
	{
		Bewohner lBewohner = bewohnerMitLeistung("Druck", AB, 0);
		Rechnung lSelbst = rechnung(planen(lBewohner).getRechnungen(), lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt());
		// The invoice is rendered as a report document and its table rows are taken as strings.
		// The last table holds the tax row and the total row.
		ArrayList<DanRReportTable.Tabelle> lTabellen = new DanRReportTable(new ArrayList<>(List.of(RechnungReport2.buildDocument(lSelbst, new RechnungQueryCache(null), "Rechnung"))), null).buildTabellen();
		List<String[]> lBetraege = lTabellen.get(lTabellen.size() - 1).getZeilen();
		assertArrayEquals(new String[] { "Umsatzsteuer 19,00 % auf 20,00 EUR", "3,80 EUR" }, lBetraege.get(0));
		assertArrayEquals(new String[] { "Rechnungsbetrag", "1.077,80 EUR" }, lBetraege.get(1));
	}

	/** Der Rechnungslauf speichert die Rechnungen und gibt die Sperre frei; ein zweiter Lauf findet sie und erzeugt keine neuen, nach einer Aenderung nur die Differenz. */
	@Test
	void rechnungslaufSpeichertUndFindetVorhandene() throws Exception
	{
		Bewohner lBewohner = bewohnerMitLeistung("Lauf", AB, 0);
		// The run covers the month for every resident in the database.
		Abrechnung lAbrechnung = AbrechnungslaufDialog.abrechnen(MONAT, TestDatenbank.verbinden());
		ArrayList<Rechnung> lGespeichert = TestDatenbank.laden(Rechnung.class, "RECG_PERSCLIENT_ID = " + lBewohner.getId());
		// One invoice for the self payer and one for the fund.
		assertEquals(2, lGespeichert.size());
		assertEquals(euro("2046.00"), rechnung(lGespeichert, lBewohner, KostentraegerArt.createPflegekasseKostentraegerArt()).getGesamtSumme());
		// Six positions and one tax row; only the hairdresser carries tax.
		assertEquals(6, TestDatenbank.laden(RechnungsPosition.class, "REPO_PERSCLIENT_ID = " + lBewohner.getId()).size());
		assertEquals(1, TestDatenbank.laden(RechnungsSteuer.class, "REST_PERSCLIENT_ID = " + lBewohner.getId()).size());
		// The run releases its lock but keeps its id.
		assertFalse(DatenbankSperre.existsAnyAbrechungsSperren(lBewohner));
		assertNotNull(lAbrechnung.getSperreId());

		// A second run over unchanged data creates no new self-payer invoice. The stored invoices
		// appear among the old ones, and there are still two rows.
		lAbrechnung = AbrechnungslaufDialog.abrechnen(MONAT, TestDatenbank.verbinden());
		assertNull(rechnung(lAbrechnung.getRechnungen(), lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt()));
		assertTrue(lAbrechnung.getAlteRechnungen().containsAll(lGespeichert));
		assertEquals(2, TestDatenbank.laden(Rechnung.class, "RECG_PERSCLIENT_ID = " + lBewohner.getId()).size());

		// Korrektur: die Pflegekasse traegt jetzt 70 EUR je Tag, §43c dann 15 % von 930 EUR; die Differenz geht als Storno und neue Anteile auf beide Rechnungen
		VereinbarteLeistung lVereinbart = TestDatenbank.laden(VereinbarteLeistung.class, "VELE_PERSCLIENT_ID = " + lBewohner.getId() + " AND VELE_EINZELPREI_PK IS NOT NULL").get(0);
		lVereinbart.setEinzelpreisPflegekasse(euro("70.00"));
		TransactionHandler.save(lVereinbart);
		lAbrechnung = AbrechnungslaufDialog.abrechnen(MONAT, TestDatenbank.verbinden());
		// Worked example: 31 × 70 = 2170 EUR, plus 15 % of 930 EUR (139.50 EUR), is 2309.50 EUR.
		// That is 263.50 EUR more than the stored 2046 EUR, and the self payer gets the same
		// amount back.
		assertEquals(euro("263.50"), rechnung(lAbrechnung.getRechnungen(), lBewohner, KostentraegerArt.createPflegekasseKostentraegerArt()).getGesamtSumme());
		assertEquals(euro("-263.50"), rechnung(lAbrechnung.getRechnungen(), lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt()).getGesamtSumme());
		// Two stored invoices plus two correction invoices.
		assertEquals(4, TestDatenbank.laden(Rechnung.class, "RECG_PERSCLIENT_ID = " + lBewohner.getId()).size());
	}

	/** §43c: mit 12 Monaten vorher in anderen Einrichtungen ist der Maerz der 15. Monat, der Zuschlag 30 %; Pflegekasse ab Monatsmitte; ohne Pflegekasse zahlt der Bewohner alles. */
	@Test
	void leistungszuschlagUndOhnePflegekasse() throws Exception
	{
		// With 12 prior months, March is the 15th month and the supplement is 30 %.
		Bewohner lBewohner = bewohnerMitLeistung("Zuschlag", AB, 12);
		Abrechnung lAbrechnung = planen(lBewohner);
		// 1860 EUR plus 30 % of 1240 EUR (372 EUR).
		assertEquals(euro("2232.00"), rechnung(lAbrechnung.getRechnungen(), lBewohner, KostentraegerArt.createPflegekasseKostentraegerArt()).getGesamtSumme());

		// Pflegekasse ab 15.3.: 17 Tage zu 60 EUR, §43c 15 % vom Rest dieser Tage (1700 - 1020 EUR)
		lBewohner = bewohnerMitLeistung("Monatsmitte", new DanDate(15, 3, 2024), 0);
		// 15 to 31 March is 17 days, so 17 × 60 = 1020 EUR, plus 15 % of 1700 − 1020 = 680 EUR,
		// which is 102 EUR.
		assertEquals(euro("1122.00"), rechnung(planen(lBewohner).getRechnungen(), lBewohner, KostentraegerArt.createPflegekasseKostentraegerArt()).getGesamtSumme());

		lBewohner = bewohnerMitLeistung("OhneKasse", null, 0);
		lAbrechnung = planen(lBewohner);
		// Only the self-payer invoice exists: 3100 + 20 + 3.80 = 3123.80 EUR.
		assertEquals(1, lAbrechnung.getRechnungen().size());
		assertEquals(euro("3123.80"), rechnung(lAbrechnung.getRechnungen(), lBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt()).getGesamtSumme());
	}

	/**
	 * Korrektur: der Friseur wird durch die Fusspflege auf einem anderen Sachkonto ersetzt, dazu kommen Telefon und
	 * seine Gutschrift; Telefon und Gutschrift heben sich auf, die Korrektur wird in Rechnung und Storno aufgeteilt.
	 */
	@Test
	void korrekturMitGegengleichenPositionen() throws Exception
	{
		Bewohner lBewohner = bewohnerMitLeistung("Tausch", AB, 0);
		AbrechnungslaufDialog.abrechnen(MONAT, TestDatenbank.verbinden());
		VereinbarteLeistung lFriseur = TestDatenbank.laden(VereinbarteLeistung.class, "VELE_PERSCLIENT_ID = " + lBewohner.getId() + " AND VELE_EINZELPREIS IS NOT NULL").get(0);
		// The hairdresser agreement ends before March, so the correction drops its 20 EUR plus
		// tax.
		lFriseur.setGueltigBis(new DanDate(29, 2, 2024));
		// The run and the tax are read from the hairdresser's stored service, so the new services
		// share them.
		Leistung lAlt = TestDatenbank.laden(Leistung.class, "LEIS_ID = " + lFriseur.getLeistung().getId()).get(0);
		Rechnungslauf lLauf = (Rechnungslauf) lAlt.getValue(Leistung.LEIS_RELA_ID);
		Sachkonto lKonto = new Sachkonto();
		lKonto.setValue(Sachkonto.SAKO_NUMMER, 8500L);
		TransactionHandler.save(lKonto);
		// Foot care has the same 20 EUR and the same tax, but the new account.
		VereinbarteLeistung lFusspflege = vereinbart(lBewohner, leistung("Fusspflege", Einheit.MONAT, lKonto, lLauf, (Umsatzsteuer) lAlt.getValue(Leistung.LEIS_UMSA_ID)));
		lFusspflege.setEinzelpreis(euro("20.00"));
		Leistung lTelefon = leistung("Telefon", Einheit.MONAT, lKonto, lLauf, null);
		VereinbarteLeistung lGebuehr = vereinbart(lBewohner, lTelefon);
		lGebuehr.setEinzelpreis(euro("5.00"));
		// The same phone service with −5 EUR, cancelling the fee.
		VereinbarteLeistung lGutschrift = vereinbart(lBewohner, lTelefon);
		lGutschrift.setEinzelpreis(euro("-5.00"));
		TransactionHandler.save(new ArrayList<>(List.of(lFriseur, lFusspflege, lGebuehr, lGutschrift)));

		ArrayList lNeu = new ArrayList(AbrechnungslaufDialog.abrechnen(MONAT, TestDatenbank.verbinden()).getRechnungen());
		// The run bills every resident in the database, so only this resident's invoices are kept.
		lNeu.removeIf(pRechnung -> !lBewohner.equals(((Rechnung) pRechnung).getBewohnerNICHTSammelrechnung()));
		assertEquals(2, lNeu.size());
		// One invoice carries 23.80 EUR for the foot care; the other reverses the hairdresser with
		// −23.80 EUR.
		assertEquals(euro("23.80"), ((Rechnung) lNeu.get(0)).getGesamtSumme());
		assertEquals(euro("-23.80"), ((Rechnung) lNeu.get(1)).getGesamtSumme());
	}

	/**
	 * Februar und Maerz mit je einer Rechnung, der Pflegegrad wechselt am 15.2.: die Rechnungen fuer Maerz fuehren nur
	 * die Historie ab 15.2.
	 */
	@Test
	void pflegestufenNurImRechnungszeitraum() throws Exception
	{
		Bewohner lBewohner = bewohnerMitLeistung("Stufenwechsel", AB, 0);
		Pflegestufenhistorie lAlt = TestDatenbank.laden(Pflegestufenhistorie.class, "PFLH_PERSCLIENT_ID = " + lBewohner.getId()).get(0);
		// The old grade ends on 14 February and the new one, with the same grade, starts on 15
		// February.
		lAlt.setValue(Pflegestufenhistorie.PFLH_GUELTIG_BIS, new DanDate(14, 2, 2024));
		Pflegestufenhistorie lNeu = new Pflegestufenhistorie();
		lNeu.setBewohner(lBewohner);
		lNeu.setPflegestufe(lAlt.getPflegestufe());
		lNeu.setGueltigVon(new DanDate(15, 2, 2024));
		TransactionHandler.save(new ArrayList<>(List.of(lAlt, lNeu)));
		AbrechnungData lData = new AbrechnungData(new ArrayList<>(List.of(lBewohner)), new DanDate(1, 2, 2024), MONAT.getMonatsende(), MONAT.getMonatsende(), KostentraegerSammel.ALLE);
		// One invoice per month, for February and for March.
		lData.setEineRechnungProMonat(true);
		ArrayList lRechnungen = new ArrayList(new Abrechnung(false, TestDatenbank.verbinden(), null, false, lData).getRechnungen());
		// The invoices are saved so their grade rows can be loaded by invoice id.
		TransactionHandler.save(lRechnungen);
		// Two months times two cost bearers.
		assertEquals(4, lRechnungen.size());
		for (Object lRechnung : lRechnungen)
		{
			// February invoices list both grade rows; March invoices list only the row from 15
			// February.
			assertEquals(MONAT.equals(((Rechnung) lRechnung).getGueltigVon()) ? 1 : 2,
				TestDatenbank.laden(RechnungPflegestufen.class, "REPF_RECG_ID = " + ((Rechnung) lRechnung).getId()).size());
		}
	}
}
