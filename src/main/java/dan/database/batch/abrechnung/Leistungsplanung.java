/*
 * Plans one month of one resident in memory. The constructor clips the admissions to the month and
 * splits them by care type, keeps the cost-bearer relationships that touch the month, turns agreed
 * services into base positions, applies the cost-split rows and then the second invoice recipient,
 * and finally collects the absences. All sharing works on a per-position remainder: addPosition
 * starts it at the full total, and each share taken lowers it. Each cost-split share is also
 * recorded with its date span, so that later rows only take what is still open on their own days.
 * cleanUp afterwards drops this state and keeps the positions.
 */
package dan.database.batch.abrechnung;

import dan.database.DanConnection;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.batch.abrechnung.budget.WBBewohnerBudgetHandler;
import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.database.batch.abrechnung.budget.WBBudgetVerlaufHandler;
import dan.database.batch.abrechnung.kostenaufteilung.WBBuildKostenaufteilungPflegekasse;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.ZeitPeriode;
import dan.util.bereiche.BereichHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Leistungsplanung eines Bewohners fuer einen Monat: aus den vereinbarten Leistungen in den Aufnahmezeitraeumen (bei
 * Leistungen einer Pflegestufe nur, solange der Bewohner sie hat; mit Preis, Anzahl nach Einheit, Kostentraeger und
 * Umsatzsteuer) entstehen Rechnungspositionen; die Kostenaufteilung
 * (Anteile der Pflegekasse nach ihren Beziehungen, Budgets, Leistungszuschlag nach §43c SGB XI, Beihilfe) und ein
 * zweiter Rechnungsempfaenger verteilen Anteile der Positionen auf andere Kostentraeger: beim bisherigen Zahler als
 * negative Anteilsposition, beim Kostentraeger als positive Position.
 */
public class Leistungsplanung
{
	/** Positionen aus vereinbarten Leistungen */
	public static final Long SORTIER_NR_DEFAULT = Long.valueOf(10);
	/** Anteile der Pflegekasse beim Kostentraeger */
	public static final Long SORTIER_NR_PFLEGEPAUSCHALE = Long.valueOf(20);
	/** Anteile anderer Kostentraeger beim Kostentraeger */
	public static final Long SORTIER_NR_EIGENANTEIL_VERTEILUNG = Long.valueOf(30);
	/** die abgezogenen Anteile beim bisherigen Zahler */
	public static final Long SORTIER_NR_ANTEILE = Long.valueOf(40);

	/**
	 * Sort number handed to the builder for the rows it creates; rows are sorted by sort number,
	 * nulls first, before they are applied.
	 */
	private static final Long SORTIER_NR_KOSTENAUFTEILUNG = Long.valueOf(100);
	/**
	 * Fallback factor for the FAKTOR unit when neither the agreed count nor the Mandant's average
	 * days are set.
	 */
	private static final double TAGE_IM_MONAT = 30.42;

	/** Teil eines Aufnahmezeitraums im Monat mit seiner Pflegeart */
	private static class Zeitraum
	{
		/**
		 * Never before the month start, because createPflegeartAbhaengigeZeitraeume clips it.
		 */
		private final DanDate iVon;
		/**
		 * Inclusive last day at start of day; getPflegeartId widens it to end of day when checking
		 * overlaps.
		 */
		private final DanDate iBis;
		private final Pflegeart iPflegeart;

		Zeitraum(DanDate pVon, DanDate pBis, Pflegeart pPflegeart)
		{
			iVon = pVon;
			iBis = pBis;
			iPflegeart = pPflegeart;
		}
	}

	/**
	 * Fields fixed in the constructor; iCache is not final because cleanUp sets it to null.
	 */
	private final Bewohner iBewohner;
	private final DanDate iMonatsanfang;
	private final DanDate iMonatsende;
	private final DanConnection iDanConnection;
	private final AbrechnungsCache iAbrechnungsCache;
	private final HashMap iSollRechnungslaufIds;
	private final WBBudgetCache iBudgetCache;
	private LeistungsplanungsCache iCache;

	private final FehlermeldungenListe iFehlermeldungen = new FehlermeldungenListe();
	private final ArrayList<RechnungsPosition> iRechnungspositionen = new ArrayList<RechnungsPosition>();
	/**
	 * Only positions made from agreed services; cost split and second recipient read from this
	 * list, so share positions are never split again.
	 */
	private final ArrayList<RechnungsPosition> iBasisPositionen = new ArrayList<RechnungsPosition>();
	private final ArrayList<KostenaufteilungStationaer> iKostenaufteilung = new ArrayList<KostenaufteilungStationaer>();
	private final ArrayList<RechnungsAbwesenheit> iAbwesenheiten = new ArrayList<RechnungsAbwesenheit>();
	private final ArrayList<KostentraegerBeziehung> iKostentraegerBeziehungen = new ArrayList<KostentraegerBeziehung>();
	/**
	 * Keyed by object identity, so each position object has its own remainder; starts at the
	 * position's total and drops by every amount passed to addAnteil.
	 */
	private final IdentityHashMap<RechnungsPosition, Money> iRest = new IdentityHashMap<RechnungsPosition, Money>();
	/** je Position die verteilten Anteile der Kostenaufteilung: von, bis, Betrag */
	private final IdentityHashMap<RechnungsPosition, ArrayList<Object[]>> iVerteilt = new IdentityHashMap<RechnungsPosition, ArrayList<Object[]>>();
	/**
	 * Both null until loadAufnahmen and createPflegeartAbhaengigeZeitraeume run, in that order,
	 * since the second reads iAufnahmen.
	 */
	private ArrayList<Aufnahmehistorie> iAufnahmen;
	private ArrayList<Zeitraum> iZeitraeume;
	/**
	 * Makes message 58 appear at most once per instance, that is, once per month.
	 */
	private boolean iUeberschneidungGemeldet;

	/**
	 * Plant den Monat des Datums pMonat. Ob Bewohner oder Bewerber, legt der Cache fest; Rechnungsdatum und Planung
	 * aendern die Positionen nicht (gespeichert wird hier nichts, Budgets werden nur im Speicher fortgeschrieben).
	 * @param pSollRechnungslaufIds nur Leistungen dieser Rechnungslaeufe (Ids als Schluessel); null: alle
	 * @param pNurVorbereiten nichts planen: nur fuer loadAufnahmen, createPflegeartAbhaengigeZeitraeume und getPflegeartId
	 */
	public Leistungsplanung(Bewohner pBewohner, boolean pBewerber, DanDate pMonat, DanDate pRechnungsDatum, LeistungsplanungsCache pCache, DanConnection pDanConnection,
			AbrechnungsCache pAbrechnungsCache, HashMap pSollRechnungslaufIds, WBBudgetCache pBudgetCache, boolean pNurFuerPlanung, boolean pNurVorbereiten) throws Exception
	{
		iBewohner = pBewohner;
		iMonatsanfang = pMonat.getMonatsanfang();
		iMonatsende = pMonat.getMonatsende();
		iCache = pCache;
		iDanConnection = pDanConnection;
		iAbrechnungsCache = pAbrechnungsCache;
		iSollRechnungslaufIds = pSollRechnungslaufIds;
		iBudgetCache = pBudgetCache;
		// In preparation mode only the fields are set; the caller must then call loadAufnahmen and
		// createPflegeartAbhaengigeZeitraeume before getPflegeartId.
		if (!pNurVorbereiten)
		{
			loadAufnahmen();
			createPflegeartAbhaengigeZeitraeume();
			// Only relationships whose validity overlaps the month are kept for
			// getKostentraegerBeziehungen.
			for (KostentraegerBeziehung lBeziehung : iCache.queryKostentraegerBeziehungen())
			{
				if (ZeitPeriode.hatUeberschneidung(iMonatsanfang, iMonatsende, lBeziehung.getGueltigVon(), lBeziehung.getGueltigBis()))
				{
					iKostentraegerBeziehungen.add(lBeziehung);
				}
			}
			// Order matters: the cost split needs the remainders set by the planned positions, and
			// the second recipient then only shares what the cost split left.
			planeVereinbarteLeistungen();
			planeKostenaufteilung();
			planeZweitenRechnungsempfaenger();
			// The upper bound is the end of the month's last day, so absences on that day are
			// included.
			for (Abwesenheit lAbwesenheit : iCache.queryAbwesenheiten(iMonatsanfang, iMonatsende.getEndOfDay()))
			{
				RechnungsAbwesenheit lRechnungsAbwesenheit = new RechnungsAbwesenheit();
				lRechnungsAbwesenheit.setAbwesenheit(lAbwesenheit);
				iAbwesenheiten.add(lRechnungsAbwesenheit);
			}
		}
	}

	/** Gesamtbetrag der Position: Betrag mal Anzahl, auf Cent gerundet */
	public static Money getRechnungsPositionGesamtBetrag(RechnungsPosition pPosition)
	{
		// A position without an amount counts as zero.
		Money lBetrag = pPosition.getBetrag();
		if (lBetrag == null)
		{
			return Money.createMoneyMitBetragNull();
		}
		// A missing count also gives zero. Example: 3.33 times 2.5 is 8.325, rounded half up to
		// 8.33.
		double lAnzahl = pPosition.getAnzahl() == null ? 0d : pPosition.getAnzahl().doubleValue();
		return new Money(lBetrag.getWert().multiply(BigDecimal.valueOf(lAnzahl)).setScale(2, RoundingMode.HALF_UP), lBetrag.getWaehrung());
	}

	/** Liest die Aufnahmen, die sich mit dem Monat ueberschneiden. */
	public void loadAufnahmen() throws Exception
	{
		iAufnahmen = iCache.queryAufnahmehistorien(iMonatsanfang, iMonatsende.getEndOfDay());
	}

	/** Bildet aus den Aufnahmen die Zeitraeume des Monats mit ihrer Pflegeart. */
	public void createPflegeartAbhaengigeZeitraeume() throws Exception
	{
		iZeitraeume = new ArrayList<Zeitraum>();
		for (Aufnahmehistorie lAufnahme : iAufnahmen)
		{
			// Start is the later of admission start and month start; the end is the month end for
			// open or later admissions, else the admission's end day.
			DanDate lVon = DanDate.getMaximum(lAufnahme.getGueltigVon().getStartOfDay(), iMonatsanfang);
			DanDate lBis = lAufnahme.getGueltigBis() == null || lAufnahme.getGueltigBis().isGreaterThan(iMonatsende) ? iMonatsende : lAufnahme.getGueltigBis().getStartOfDay();
			// Admissions lying outside the month or without a care type give no period; the care
			// type is read in full through the run cache.
			if (!lVon.isGreaterThan(lBis) && lAufnahme.getPflegeart() != null)
			{
				iZeitraeume.add(new Zeitraum(lVon, lBis, iAbrechnungsCache.getPflegeart(lAufnahme.getPflegeart().getId())));
			}
		}
	}

	/** Id der Pflegeart des ersten Aufnahmezeitraums, der sich mit dem Zeitraum ueberschneidet; null ohne Aufnahme */
	public Long getPflegeartId(DanDate pVon, DanDate pBis)
	{
		// The first overlapping period in admission order wins, even if the range overlaps several
		// periods.
		for (Zeitraum lZeitraum : iZeitraeume)
		{
			if (ZeitPeriode.hatUeberschneidung(lZeitraum.iVon, lZeitraum.iBis.getEndOfDay(), pVon, pBis))
			{
				return lZeitraum.iPflegeart.getId();
			}
		}
		return null;
	}

	private void planeVereinbarteLeistungen() throws Exception
	{
		for (VereinbarteLeistung lVereinbarteLeistung : iCache.queryVereinbarteLeistungen(iMonatsanfang, iMonatsende.getEndOfDay()))
		{
			Leistung lLeistung = lVereinbarteLeistung.getLeistung();
			// Services without a billing run always pass the filter; services with one pass only
			// if its id is a key of the map.
			if (iSollRechnungslaufIds != null && lLeistung.getRechnungslauf() != null && !iSollRechnungslaufIds.containsKey(lLeistung.getRechnungslauf().getId()))
			{
				continue;
			}
			DanDate lLeistungVon = lVereinbarteLeistung.getGueltigVon().getStartOfDay();
			DanDate lLeistungBis = lVereinbarteLeistung.getGueltigBis() == null ? null : lVereinbarteLeistung.getGueltigBis().getStartOfDay();
			// Units whose count is not derived from days give one position in the month where the
			// agreement starts and nothing in later months.
			if (lLeistung.getEinheit() == null || !lLeistung.getEinheit().isAnzahlBerechnet())
			{
				// erfasste Anzahl: einmal im Monat des Beginns
				if (DanDate.isGleicherMonat(lLeistungVon, iMonatsanfang))
				{
					// Example: agreed from 10 March, open ended, planned for March gives one
					// position 10 March to 10 March with the entered count; April gives nothing.
					DanDate lBis = lLeistungBis == null || lLeistungBis.isGreaterThan(iMonatsende) ? lLeistungVon : lLeistungBis;
					// The care type is taken from the start day alone.
					Long lPflegeartId = getPflegeartId(lLeistungVon, lLeistungVon.getEndOfDay());
					addPosition(lVereinbarteLeistung, lLeistungVon, lBis, lVereinbarteLeistung.getAnzahl(), lPflegeartId);
				}
				continue;
			}
			for (Zeitraum lZeitraum : iZeitraeume)
			{
				// A service tied to a care type is planned only in periods with that care type.
				if (lLeistung.getPflegeart() != null && !lLeistung.getPflegeart().getId().equals(lZeitraum.iPflegeart.getId()))
				{
					continue;
				}
				// The service span is clipped to the period, and getTeileMitPflegestufe may split
				// it further.
				DanDate lVon = DanDate.getMaximum(lLeistungVon, lZeitraum.iVon);
				DanDate lBis = lLeistungBis == null || lLeistungBis.isGreaterThan(lZeitraum.iBis) ? lZeitraum.iBis : lLeistungBis;
				for (DanDate[] lTeil : getTeileMitPflegestufe(lLeistung, lVon, lBis))
				{
					// Null means the unit charges nothing this month, so no position is made.
					Double lAnzahl = berechneAnzahl(lLeistung.getEinheit(), lVereinbarteLeistung.getAnzahl(), lLeistungVon, lTeil[0], lTeil[1]);
					if (lAnzahl != null)
					{
						addPosition(lVereinbarteLeistung, lTeil[0], lTeil[1], lAnzahl, lZeitraum.iPflegeart.getId());
					}
				}
			}
		}
	}

	/**
	 * Die Teile von pVon bis pBis, in denen die Leistung gilt: ohne Pflegestufe der Leistung der ganze Zeitraum, sonst
	 * die Teile, in denen der Bewohner diese Pflegestufe hat.
	 */
	private ArrayList<DanDate[]> getTeileMitPflegestufe(Leistung pLeistung, DanDate pVon, DanDate pBis) throws Exception
	{
		ArrayList<DanDate[]> lTeile = new ArrayList<DanDate[]>();
		// An empty or reversed range gives no parts.
		if (pVon.isGreaterThan(pBis))
		{
			return lTeile;
		}
		if (pLeistung.getPflegestufe() == null)
		{
			lTeile.add(new DanDate[] { pVon, pBis });
			return lTeile;
		}
		// Each history with the service's care level adds its overlap with the range; if none
		// match, the list stays empty and the service is not billed here.
		for (Pflegestufenhistorie lHistorie : iCache.queryPflegestufenhistorie(pVon, pBis.getEndOfDay()))
		{
			if (lHistorie.getPflegestufe() != null && pLeistung.getPflegestufe().getId().equals(lHistorie.getPflegestufe().getId()))
			{
				DanDate lVon = DanDate.getMaximum(pVon, lHistorie.getGueltigVon().getStartOfDay());
				DanDate lBis = lHistorie.getGueltigBis() == null || lHistorie.getGueltigBis().isGreaterThan(pBis) ? pBis : lHistorie.getGueltigBis().getStartOfDay();
				if (!lVon.isGreaterThan(lBis))
				{
					lTeile.add(new DanDate[] { lVon, lBis });
				}
			}
		}
		return lTeile;
	}

	/**
	 * Anzahl fuer den Zeitraum nach der Einheit: Tage; beim Faktor der Faktor (ohne erfasste Anzahl die
	 * Durchschnittstage des Mandanten) anteilig; Monate anteilig nach Tagen; Quartal und Jahr alle drei bzw. zwoelf
	 * Monate ab Beginn der Vereinbarung. null, wenn im Monat nichts anfaellt.
	 */
	private Double berechneAnzahl(Einheit pEinheit, Double pAnzahl, DanDate pLeistungVon, DanDate pVon, DanDate pBis) throws Exception
	{
		// Inclusive day counts: the 1st to the 10th is 10 days.
		double lTage = DanDate.getDifferenzInTagen(pBis, pVon) + 1;
		double lTageImMonat = DanDate.getDifferenzInTagen(iMonatsende, iMonatsanfang) + 1;
		// A missing count counts as 1 for every unit except FAKTOR, which uses the Mandant's
		// average instead.
		double lAnzahl = pAnzahl == null ? 1d : pAnzahl.doubleValue();
		if (Einheit.TAG.equals(pEinheit))
		{
			// Example: 10 days with count 2 gives 20.
			return runde(lTage * lAnzahl);
		}
		if (Einheit.FAKTOR.equals(pEinheit))
		{
			Double lFaktor = pAnzahl;
			if (lFaktor == null)
			{
				lFaktor = iDanConnection.getCurrentMandant().getDurchschnittlicheTageImMonat();
			}
			// Example: factor 30.42 over 15 days of a 30-day month gives 30.42 * 15 / 30 = 15.21.
			return runde((lFaktor == null ? TAGE_IM_MONAT : lFaktor.doubleValue()) * lTage / lTageImMonat);
		}
		if (Einheit.MONAT.equals(pEinheit))
		{
			// Example: count 1 over 10 days of a 31-day month gives 10/31, rounded to 0.32.
			return runde(lAnzahl * lTage / lTageImMonat);
		}
		// Months from the agreement's start month to this month; every unit other than QUARTAL
		// uses a period of 12. Example: quarterly from January charges in April (3 % 3 = 0) but
		// not in May.
		int lMonate = (iMonatsanfang.getYear() - pLeistungVon.getYear()) * 12 + iMonatsanfang.getMonth() - pLeistungVon.getMonth();
		int lPeriode = Einheit.QUARTAL.equals(pEinheit) ? 3 : 12;
		return lMonate % lPeriode == 0 ? Double.valueOf(lAnzahl) : null;
	}

	private static Double runde(double pWert)
	{
		// BigDecimal.valueOf uses the double's shortest decimal form, then rounds half up to two
		// places.
		return Double.valueOf(BigDecimal.valueOf(pWert).setScale(2, RoundingMode.HALF_UP).doubleValue());
	}

	private void addPosition(VereinbarteLeistung pVereinbarteLeistung, DanDate pVon, DanDate pBis, Double pAnzahl, Long pPflegeartId) throws Exception
	{
		Leistung lLeistung = pVereinbarteLeistung.getLeistung();
		// The agreed unit price comes first; without it, the service's current price on the start
		// day is used, read once per service and month through the run cache.
		Money lPreis = pVereinbarteLeistung.getEinzelpreis();
		if (lPreis == null)
		{
			Preis lAktuellerPreis = iAbrechnungsCache.getLeistungKomplett(lLeistung.getId(), pVon).getAktuellerPreis();
			lPreis = lAktuellerPreis == null ? null : lAktuellerPreis.getBetrag();
		}
		if (lPreis == null)
		{
			// With no price, only hint 57 is recorded and no position is made.
			iFehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 57, "Für die Leistung " + lLeistung.getNummer() + ", " + lLeistung.getBezeichnung() + " von "
					+ iBewohner.toString() + " gibt es am " + pVon.toString() + " keinen Preis; sie wird nicht abgerechnet.", iBewohner));
			return;
		}
		RechnungsPosition lPosition = new RechnungsPosition();
		lPosition.setValue("REPO_PERSCLIENT_ID", iBewohner);
		lPosition.setLeistung(lLeistung);
		lPosition.setVereinbarteLeistung(pVereinbarteLeistung);
		lPosition.setBezeichnung(pVereinbarteLeistung.getBezeichnung() != null ? pVereinbarteLeistung.getBezeichnung() : lLeistung.getBezeichnung());
		lPosition.setBetrag(lPreis);
		lPosition.setValue("REPO_ANZAHL", pAnzahl == null ? Double.valueOf(1d) : pAnzahl);
		lPosition.setEinheit(lLeistung.getEinheit());
		lPosition.setValue("REPO_GUELTIG_VON", pVon);
		lPosition.setValue("REPO_GUELTIG_BIS", pBis);
		// Without a cost-bearer type on the agreement, the resident pays as a self-payer.
		lPosition.setKostentraegerArt(pVereinbarteLeistung.getKostentraegerArt() != null ? pVereinbarteLeistung.getKostentraegerArt() : KostentraegerArt.createSelbstzahlerKostentraegerArt());
		lPosition.setRechnungsEmpfaenger(iAbrechnungsCache.getPerson(pVereinbarteLeistung.getRechnungsEmpfaenger()));
		lPosition.setSortierNr(SORTIER_NR_DEFAULT);
		lPosition.setPflegeartIdFuerAbrechnung(pPflegeartId);
		lPosition.setIsInfoPosition(Boolean.FALSE);
		lPosition.setZuzahlung(pVereinbarteLeistung.getZuzahlung());
		lPosition.setIstVerwahrgeldEinnahme(pVereinbarteLeistung.getIstVerwahrgeldEinnahme());
		// The tax is read once per tax id through the run cache; its rate is copied onto the
		// position's own tax object.
		if (lLeistung.getUmsatzsteuer() != null)
		{
			var lUmsatzsteuer = iAbrechnungsCache.getUmsatzsteuer(lLeistung.getUmsatzsteuer());
			RechnungsSteuer lSteuer = new RechnungsSteuer();
			lSteuer.setUmsatzsteuer(lUmsatzsteuer);
			lSteuer.setSteuersatz(lUmsatzsteuer.getSteuersatz());
			lPosition.setRechnungsSteuer(lSteuer);
		}
		// The total is computed only after amount and count are set, and it seeds the remainder
		// used by the cost split.
		lPosition.setGesamtSumme(getRechnungsPositionGesamtBetrag(lPosition));
		iRechnungspositionen.add(lPosition);
		iBasisPositionen.add(lPosition);
		iRest.put(lPosition, lPosition.getGesamtSumme());
	}

	/** Baut die Zeilen der Kostenaufteilung je Aufnahmezeitraum und wendet sie in der Reihenfolge ihrer Sortiernummer an. */
	private void planeKostenaufteilung() throws Exception
	{
		// Each care-type period gets its own builder, which appends its rows to iKostenaufteilung
		// and is given this planner.
		for (Zeitraum lZeitraum : iZeitraeume)
		{
			BereichHandler.Bereich<DanDate> lBereich = new BereichHandler.WBBereich<DanDate>(lZeitraum.iVon, lZeitraum.iBis);
			new WBBuildKostenaufteilungPflegekasse(iCache, lBereich, this, SORTIER_NR_KOSTENAUFTEILUNG, lZeitraum.iPflegeart.getTyp()).buildZeilen(iKostenaufteilung, lBereich);
		}
		// List.sort is stable, so rows with equal numbers keep build order; earlier rows take from
		// the remainders first.
		iKostenaufteilung.sort(Comparator.comparing(KostenaufteilungStationaer::getSortierNr, Comparator.nullsFirst(Comparator.naturalOrder())));
		for (KostenaufteilungStationaer lZeile : iKostenaufteilung)
		{
			wendeAn(lZeile);
		}
	}

	/**
	 * Verteilt den Anteil der Zeile: von den Positionen der Leistungen, die sie traegt und die der Bewohner selbst zahlt,
	 * im Zeitraum der Zeile der noch nicht verteilte Betrag; bei der Pflegekasse nur bis zu ihrem vereinbarten Preis,
	 * beim Leistungszuschlag dessen Prozentsatz, mit Anteil der Zeile nur dieser Teil, mit Budget nur bis zum Stand des
	 * Budgets.
	 */
	private void wendeAn(KostenaufteilungStationaer pZeile) throws Exception
	{
		DanDate lVon = ((DanDate) pZeile.getValue("KOAS_GUELTIG_VON")).getStartOfDay();
		// An open-ended row counts up to the month end.
		DanDate lBis = pZeile.getBis() == null ? iMonatsende : pZeile.getBis().getStartOfDay();
		// The row's scope holds services and service types; a position matches through either.
		ArrayList<Object> lUmfang = iCache.getKostenaufteilungUmfang(pZeile);
		BudgetKennzeichen lTyp = (BudgetKennzeichen) pZeile.getValue("KOAS_TYP");
		Prozentsatz lAnteil = (Prozentsatz) pZeile.getValue("KOAS_ANTEIL");
		Person lTraeger = (Person) pZeile.getValue("KOAS_PERSEMPF_ID");
		KostentraegerArt lArt = (KostentraegerArt) pZeile.getValue("KOAS_KOSTENTRAEGER");
		// When the row's bearer is itself a self-payer or other person, no budget is used.
		boolean lRestAnteil = isEigenerZahler(lArt);
		String lBezeichnung = pZeile.getValue("KOAS_ANTEIL_BEZEICHNUNG") == null ? "" : (String) pZeile.getValue("KOAS_ANTEIL_BEZEICHNUNG");
		Long lPflegeartId = getPflegeartId(lVon, lBis.getEndOfDay());
		// Without a care type for the row's span, the placeholder becomes empty.
		lBezeichnung = lBezeichnung.replace("<Zweck>", lPflegeartId == null ? "" : iAbrechnungsCache.getPflegeart(lPflegeartId).getBezeichnung());
		Prozentsatz lZuschlag = null;
		if (BudgetKennzeichen.LEISTUNGSZUSCHLAG_43C.equals(lTyp))
		{
			Long lMonate = iCache.getAnzahlAufnahmeMonateHandler().getAnzahlMonate(iMonatsanfang);
			// The admission month count chooses the percentage, from one of two tables depending
			// on the month's year; null means this row gives nothing.
			lZuschlag = iMonatsanfang.getYear() >= 2024 ? WBTagespflegeKostenaufteilungHandler.getProzentsatznach2024(lMonate) : WBTagespflegeKostenaufteilungHandler.getProzentsatz(lMonate);
			if (lZuschlag == null)
			{
				return;
			}
			lBezeichnung = lBezeichnung.replace("<x>", lZuschlag.toStringGgfOhneKomma() + "%");
		}
		boolean lPflegekassenPreis = BudgetKennzeichen.ANTEIL_PFLEGEKASSE_AUTOMATISCH.equals(lTyp) || BudgetKennzeichen.ANTEIL_PFLEGEKASSE.equals(lTyp);

		ArrayList<RechnungsPosition> lPositionen = new ArrayList<RechnungsPosition>();
		IdentityHashMap<RechnungsPosition, Money> lBasis = new IdentityHashMap<RechnungsPosition, Money>();
		IdentityHashMap<RechnungsPosition, DanDate[]> lTeile = new IdentityHashMap<RechnungsPosition, DanDate[]>();
		for (RechnungsPosition lPosition : iBasisPositionen)
		{
			Leistung lLeistung = lPosition.getLeistung();
			// Only positions the resident pays and that are in the row's scope take part.
			if (!isEigenerZahler(lPosition.getKostentraegerArt()) || !(lUmfang.contains(lLeistung) || lLeistung.getLeistungstyp() != null && lUmfang.contains(lLeistung.getLeistungstyp())))
			{
				continue;
			}
			DanDate lTeilVon = DanDate.getMaximum(lPosition.getGueltigVon().getStartOfDay(), lVon);
			DanDate lTeilBis = lPosition.getGueltigBis().getStartOfDay().isGreaterThan(lBis) ? lBis : lPosition.getGueltigBis().getStartOfDay();
			Money lRest = iRest.get(lPosition);
			// Positions not overlapping the row, or with nothing left, are skipped.
			if (lTeilVon.isGreaterThan(lTeilBis) || !lRest.isPositiv())
			{
				continue;
			}
			Prozentsatz lTeil = anteilTage(lTeilVon, lTeilBis, lPosition.getGueltigVon().getStartOfDay(), lPosition.getGueltigBis().getStartOfDay());
			// The still open amount for the overlapping days, after shares of earlier rows on
			// those days.
			Money lBetrag = getRest(lPosition, lTeilVon, lTeilBis);
			if (lPflegekassenPreis)
			{
				// A cap at the care fund price. Example: 30 days at 100 is 3000; a care fund price
				// of 60 gives 1800, so a row over 15 days takes min(900, 1500) = 900. Positions
				// without such a price are skipped.
				Money lPreisPK = lPosition.getVereinbarteLeistung() == null ? null : lPosition.getVereinbarteLeistung().getEinzelpreisPflegekasse();
				if (lPreisPK == null)
				{
					continue;
				}
				RechnungsPosition lPK = (RechnungsPosition) lPosition.clone();
				lPK.setBetrag(lPreisPK);
				Money lBetragPK = getRechnungsPositionGesamtBetrag(lPK).multiply(lTeil);
				lBetrag = lBetragPK.isSmallerThan(lBetrag) ? lBetragPK : lBetrag;
			}
			else if (lZuschlag != null)
			{
				lBetrag = lBetrag.multiply(lZuschlag);
			}
			// The row's own percentage applies after the cap or surcharge.
			if (lAnteil != null)
			{
				lBetrag = lBetrag.multiply(lAnteil);
			}
			if (lBetrag.isPositiv())
			{
				lPositionen.add(lPosition);
				lBasis.put(lPosition, lBetrag);
				lTeile.put(lPosition, new DanDate[] { lTeilVon, lTeilBis });
			}
		}
		if (lPositionen.isEmpty())
		{
			return;
		}

		Budget lBudget = (Budget) pZeile.getValue("KOAS_BUDG_ID");
		// Without a matching resident budget the handler is null, the history is empty and the
		// available amount is zero, so nothing is shared.
		WBBewohnerBudgetHandler lBudgetHandler = lBudget == null || lRestAnteil ? null : getBudgetHandler(lBudget);
		Money lVerfuegbar = null;
		if (lBudget != null && !lRestAnteil)
		{
			ArrayList<BudgetPosition> lVerlauf = lBudgetHandler == null ? new ArrayList<BudgetPosition>()
					: lBudgetHandler.generateBudget(iMonatsanfang, WBBudgetVerlaufHandler.IGNORE_REPO.IGNORE_DB, null);
			lVerfuegbar = lVerlauf.isEmpty() ? Money.createMoneyMitBetragNull() : lVerlauf.get(0).getKostenstand();
		}
		for (RechnungsPosition lPosition : lPositionen)
		{
			Money lBetrag = lBasis.get(lPosition);
			// The budget is used up in position order. Example: 500 available, amounts 300 and 400
			// give shares 300 and 200.
			if (lVerfuegbar != null)
			{
				lBetrag = lVerfuegbar.isSmallerThan(lBetrag) ? lVerfuegbar : lBetrag;
				lVerfuegbar = lVerfuegbar.subtract(lBetrag);
			}
			if (lBetrag.isPositiv())
			{
				// Recorded before addAnteil so that getRest for later rows subtracts this share on
				// these days.
				iVerteilt.computeIfAbsent(lPosition, pKey -> new ArrayList<Object[]>()).add(new Object[] { lTeile.get(lPosition)[0], lTeile.get(lPosition)[1], lBetrag });
				// Care fund shares without surcharge sort as flat care sums; all other shares sort
				// as distribution.
				RechnungsPosition lAnteilPosition = addAnteil(lPosition, lBetrag, lArt, lTraeger, lBezeichnung, lTyp, lRestAnteil,
						KostentraegerArt.createPflegekasseKostentraegerArt().equals(lArt) && lZuschlag == null ? SORTIER_NR_PFLEGEPAUSCHALE : SORTIER_NR_EIGENANTEIL_VERTEILUNG);
				if (lBudgetHandler != null)
				{
					lAnteilPosition.addBudgetPosition(DanUtil.buildArrayList(lBudgetHandler.createAndAddPosition(lAnteilPosition, lBetrag, false)));
				}
			}
		}
	}

	/**
	 * Was von der Position in den Tagen von pVon bis pBis noch nicht verteilt ist: ihr Betrag nach Tagen abzueglich der
	 * schon verteilten Anteile, soweit sie auf diese Tage fallen.
	 */
	private Money getRest(RechnungsPosition pPosition, DanDate pVon, DanDate pBis)
	{
		// Example: 3000 over 1 to 30 with 900 already shared on 1 to 15 leaves 600 for 1 to 15 and
		// 1500 for 16 to 30.
		Money lRest = pPosition.getGesamtSumme().multiply(anteilTage(pVon, pBis, pPosition.getGueltigVon().getStartOfDay(), pPosition.getGueltigBis().getStartOfDay()));
		for (Object[] lVerteilt : iVerteilt.getOrDefault(pPosition, new ArrayList<Object[]>()))
		{
			lRest = lRest.subtract(((Money) lVerteilt[2]).multiply(anteilTage(pVon, pBis, (DanDate) lVerteilt[0], (DanDate) lVerteilt[1])));
		}
		return lRest;
	}

	/** Die Tage von pVon bis pBis, die in den Zeitraum pZeitVon bis pZeitBis fallen, in Prozent von dessen Tagen */
	private static Prozentsatz anteilTage(DanDate pVon, DanDate pBis, DanDate pZeitVon, DanDate pZeitBis)
	{
		DanDate lVon = DanDate.getMaximum(pVon, pZeitVon);
		DanDate lBis = pBis.isGreaterThan(pZeitBis) ? pZeitBis : pBis;
		// No overlap gives 0 %. Example: 10 to 19 within 1 to 30 is 10/30, about 33.33 %.
		long lTage = lVon.isGreaterThan(lBis) ? 0 : DanDate.getDifferenzInTagen(lBis, lVon) + 1;
		return new Prozentsatz(Double.valueOf(100d * lTage / (DanDate.getDifferenzInTagen(pZeitBis, pZeitVon) + 1)));
	}

	/** Zahlt der Bewohner die Position selbst (Selbstzahler oder sonstige Person)? */
	private static boolean isEigenerZahler(KostentraegerArt pArt)
	{
		return KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(pArt) || KostentraegerArt.createSonstigePersonKostentraegerArt().equals(pArt);
	}

	private WBBewohnerBudgetHandler getBudgetHandler(Budget pBudget) throws Exception
	{
		// The first resident budget for this budget is used; null if the resident has none.
		for (BewohnerBudget lBewohnerBudget : iBudgetCache.getBewohnerBudgets(iBewohner))
		{
			if (pBudget.equals(lBewohnerBudget.getBudget()))
			{
				return iBudgetCache.getBewohnerBudgetHandler(lBewohnerBudget, iMonatsende);
			}
		}
		return null;
	}

	/** Verteilt bei vereinbarten Leistungen mit zweitem Rechnungsempfaenger dessen Anteil (Prozentsatz oder Rest ueber dem Hoechstbetrag des ersten). */
	private void planeZweitenRechnungsempfaenger() throws Exception
	{
		for (RechnungsPosition lPosition : new ArrayList<RechnungsPosition>(iBasisPositionen))
		{
			VereinbarteLeistung lVereinbarteLeistung = lPosition.getVereinbarteLeistung();
			Person lZweiter = lVereinbarteLeistung.getZweitenRechnungsEmpfaenger();
			// Works on the remainder left after the cost split, for the whole position rather than
			// by days.
			Money lRest = iRest.get(lPosition);
			if (lZweiter == null || !lRest.isPositiv())
			{
				continue;
			}
			Money lBetrag;
			// The second recipient gets the part above the first's maximum. Example: remainder
			// 800, maximum 500 gives 300; a maximum above the remainder gives nothing.
			if (lVereinbarteLeistung.getMaxbetragErsterRechnungsempfaenger() != null)
			{
				lBetrag = lRest.subtract(lVereinbarteLeistung.getMaxbetragErsterRechnungsempfaenger());
			}
			else
			{
				Prozentsatz lSatz = lVereinbarteLeistung.getAnteilZweiterRechnungsempfaenger();
				if (lSatz == null && lVereinbarteLeistung.getAnteilErsterRechnungsempfaenger() != null)
				{
					// Without the second's share, 100 minus the first's share is used. Example:
					// first 70 % of 800 leaves 240 for the second; with neither share set, nothing
					// is shared.
					lSatz = new Prozentsatz(Double.valueOf(100d - lVereinbarteLeistung.getAnteilErsterRechnungsempfaenger().getValue()));
				}
				lBetrag = lSatz == null ? Money.createMoneyMitBetragNull() : lRest.multiply(lSatz);
			}
			if (lBetrag.isPositiv())
			{
				KostentraegerArt lArt = lVereinbarteLeistung.getKostentraegerArtZweiterRechnungsempfaenger();
				addAnteil(lPosition, lBetrag, lArt != null ? lArt : KostentraegerArt.createSonstigePersonKostentraegerArt(), iAbrechnungsCache.getPerson(lZweiter),
						"Anteil " + iAbrechnungsCache.getPerson(lZweiter).getNachnameVorname(), null, false, SORTIER_NR_EIGENANTEIL_VERTEILUNG);
			}
		}
	}

	/**
	 * Zieht pBetrag von der Position ab (negative Anteilsposition beim bisherigen Zahler) und gibt ihn dem Kostentraeger
	 * (positive Position); beide tragen die Bezeichnung und den Empfaenger des Anteils.
	 * @return die Position des Kostentraegers
	 */
	private RechnungsPosition addAnteil(RechnungsPosition pPosition, Money pBetrag, KostentraegerArt pArt, Person pTraeger, String pBezeichnung, BudgetKennzeichen pKennzeichen,
			boolean pRestAnteil, Long pSortierNr)
	{
		// The deduction is a clone of the original, so it keeps the original payer type and
		// recipient; together with the share it sums to zero.
		RechnungsPosition lAbzug = createAnteilPosition(pPosition, pBetrag.negate(), pTraeger, pBezeichnung, pKennzeichen, pRestAnteil);
		lAbzug.setBezeichnung(pBezeichnung);
		lAbzug.setSortierNr(SORTIER_NR_ANTEILE);

		RechnungsPosition lAnteil = createAnteilPosition(pPosition, pBetrag, pTraeger, pBezeichnung, pKennzeichen, pRestAnteil);
		lAnteil.setKostentraegerArt(pArt);
		// an Pflegekasse und Sozialhilfetraeger gehen die Anteile nach den Beziehungen des Bewohners
		boolean lNachBeziehung = KostentraegerArt.createPflegekasseKostentraegerArt().equals(pArt) || KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pArt);
		// For care funds and social welfare offices the recipient is left empty; others get the
		// row's bearer.
		lAnteil.setRechnungsEmpfaenger(lNachBeziehung ? null : pTraeger);
		lAnteil.setSortierNr(pSortierNr);

		iRechnungspositionen.add(lAbzug);
		iRechnungspositionen.add(lAnteil);
		// Lowers the remainder, so later rows and the second recipient only see what is left.
		iRest.put(pPosition, iRest.get(pPosition).subtract(pBetrag));
		return lAnteil;
	}

	private RechnungsPosition createAnteilPosition(RechnungsPosition pPosition, Money pBetrag, Person pTraeger, String pBezeichnung, BudgetKennzeichen pKennzeichen, boolean pRestAnteil)
	{
		RechnungsPosition lPosition = (RechnungsPosition) pPosition.clone();
		lPosition.setBetrag(pBetrag);
		// Count 1 makes the share's total equal to its amount; the co-payment is cleared so it is
		// not charged on shares.
		lPosition.setValue("REPO_ANZAHL", Double.valueOf(1d));
		lPosition.setZuzahlung(null);
		lPosition.setValue("REPO_ANTEIL_EMPF_ID", pTraeger);
		lPosition.setAnteilUrsprungBezeichnung(pBezeichnung);
		lPosition.setKennzeichen(pKennzeichen);
		lPosition.setRestAnteil(pRestAnteil);
		if (pPosition.getRechnungsSteuer() != null)
		{
			// Each share gets its own clone of the tax.
			lPosition.setRechnungsSteuer((RechnungsSteuer) pPosition.getRechnungsSteuer().clone());
		}
		lPosition.setGesamtSumme(pBetrag);
		return lPosition;
	}

	/** Meldet einmal je Monat, dass sich Beziehungen zu Pflegekassen ueberschneiden. */
	public void addKostenaufteilungPKUeberschneidungsFehler()
	{
		// Later calls in the same month add nothing.
		if (!iUeberschneidungGemeldet)
		{
			iUeberschneidungGemeldet = true;
			iFehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 58, "Bei " + iBewohner.toString() + " überschneiden sich im " + iMonatsanfang.toMonthYearString()
					+ " Beziehungen zu Pflegekassen; für den gemeinsamen Zeitraum gilt die früher beginnende.", iBewohner));
		}
	}

	public FehlermeldungenListe getFehlermeldungen()
	{
		return iFehlermeldungen;
	}

	/** Alle Positionen des Monats: aus vereinbarten Leistungen und die Anteilspositionen */
	public ArrayList<RechnungsPosition> getAlleRechnungspositionen()
	{
		// The live list is returned, not a copy: base positions first, then share pairs in the
		// order they were made.
		return iRechnungspositionen;
	}

	/** Die Zeilen der Kostenaufteilung des Monats */
	public ArrayList<KostenaufteilungStationaer> getOriginalKostenaufteilung()
	{
		return iKostenaufteilung;
	}

	/** Die Beziehungen zu Pflegekassen und Sozialhilfetraegern im Monat */
	public ArrayList getKostentraegerBeziehungen()
	{
		return iKostentraegerBeziehungen;
	}

	/** Die Abwesenheiten im Monat fuer die Rechnungen */
	public ArrayList<RechnungsAbwesenheit> getAbwesenheitenOhneMinderungen()
	{
		return iAbwesenheiten;
	}

	public LeistungsplanungsCache getCache()
	{
		return iCache;
	}

	public Bewohner getBewohner()
	{
		return iBewohner;
	}

	public DanDate getMonatsanfang()
	{
		return iMonatsanfang;
	}

	public DanDate getMonatsende()
	{
		return iMonatsende;
	}

	/** Gibt die Zwischendaten des Monats frei; die Positionen bleiben. */
	public void cleanUp()
	{
		// Frees the scope entries of this month's rows in the cache. Afterwards iZeitraeume and
		// iCache are null, so getPflegeartId and getCache can no longer be used; the positions,
		// rows, relationships and messages remain.
		iCache.removeKostenaufteilungUmfang(iKostenaufteilung);
		iRest.clear();
		iVerteilt.clear();
		iBasisPositionen.clear();
		iAufnahmen = null;
		iZeitraeume = null;
		iCache = null;
	}
}
