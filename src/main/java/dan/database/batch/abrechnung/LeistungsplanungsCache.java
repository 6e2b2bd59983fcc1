/*
 * Holds, for one resident and a planning window of whole months, the records that billing planning
 * needs. Each kind of record is loaded from the database at most once and held in a field. Later
 * date-range requests are answered by filtering the held list in memory. Self-payer recipients are
 * cached per month, and the nested handler counts full-inpatient months from the cached
 * admissions. Cost-split rows map to mutable scope lists by object identity until they are
 * removed.
 */
package dan.database.batch.abrechnung;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Intensivpflege_Historie;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Leistungsnachweis;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.WBLeistungsWrapper;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.stream.Collectors;

/**
 * Die Daten eines Bewohners fuer die Leistungsplanung eines Zeitraums (mehrerer Monate), je Art einmal gelesen:
 * Aufnahmen, Pflegegrade, vereinbarte Leistungen, Kostentraeger-Beziehungen, Abwesenheiten, Intensivpflege,
 * Leistungsnachweise und die Selbstzahler-Rechnungsempfaenger.
 */
public class LeistungsplanungsCache
{
	/** Zaehlt die (angefangenen) Monate in vollstationaerer Pflege fuer den Leistungszuschlag nach §43c SGB XI. */
	public class AnzahlAufnahmeMonateHandler
	{
		/**
		 * Monate in vollstationaerer Pflege bis einschliesslich des Monats: die Monate mit vollstationaerer Aufnahme hier
		 * und die bei der Aufnahme erfassten Monate vorher in anderen Einrichtungen.
		 */
		public Long getAnzahlMonate(DanDate pMonat) throws Exception
		{
			// Any admission starting after the end of this month's last day is skipped.
			DanDate lMonatsende = pMonat.getMonatsende();
			// Months are collected as month-year strings, so a month covered by two overlapping
			// admissions counts once. For example, admissions Jan 15–Mar 10 and Mar 20–open, asked
			// for April, give Jan, Feb, Mar and then Mar, Apr: four distinct months.
			HashSet<String> lMonate = new HashSet<String>();
			// Holds the largest count of prior months across all admissions, not their sum.
			long lBisher = 0;
			for (Aufnahmehistorie lAufnahme : queryAufnahmehistorienAll())
			{
				// Only full-inpatient admissions with a care type count.
				if (lAufnahme.getPflegeart() == null || !PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(lAufnahme.getPflegeart().getTyp())
						|| lAufnahme.getGueltigVon().isGreaterThan(lMonatsende.getEndOfDay()))
				{
					continue;
				}
				// An open end, or an end after the requested month, is clipped to that month's
				// end, so later months never count.
				DanDate lBis = lAufnahme.getGueltigBis() == null || lAufnahme.getGueltigBis().isGreaterThan(lMonatsende) ? lMonatsende : lAufnahme.getGueltigBis();
				// Starts from the first of the start month, so a month entered mid-way still
				// counts as begun.
				for (DanDate lMonat = lAufnahme.getGueltigVon().getMonatsanfang(); !lMonat.isGreaterThan(lBis); lMonat = lMonat.getNextMonth())
				{
					lMonate.add(lMonat.toMonthYearString());
				}
				// The recorded prior-months value is used only when it is a Number; null or other
				// types leave the count unchanged.
				Object lVorher = lAufnahme.getValue(Aufnahmehistorie.AUHI_VOLLSTAT_BISHER_MONATE);
				if (lVorher instanceof Number)
				{
					// Taking the maximum keeps the same prior months recorded on several
					// admissions from being added twice.
					lBisher = Math.max(lBisher, ((Number) lVorher).longValue());
				}
			}
			// For example, four months here plus six recorded earlier gives 10.
			return Long.valueOf(lMonate.size() + lBisher);
		}
	}

	private final Bewohner iBewohner;
	/**
	 * Passed to the admission and agreed-service queries, so only records with the matching
	 * applicant flag are read.
	 */
	private final boolean iBewerber;
	/**
	 * Normalized in the constructor to the first of the first month, and iBis to the end of the
	 * last month's last day. Both bound the database reads below.
	 */
	private final DanDate iVon;
	private final DanDate iBis;
	private final AbrechnungsCache iAbrechnungsCache;

	/**
	 * The lists are null until first requested, then kept for the life of this object without
	 * refresh.
	 */
	private ArrayList<Aufnahmehistorie> iAufnahmehistorien;
	private ArrayList<Pflegestufenhistorie> iPflegestufenhistorien;
	private ArrayList<VereinbarteLeistung> iVereinbarteLeistungen;
	private ArrayList<KostentraegerBeziehung> iKostentraegerBeziehungen;
	private ArrayList<Abwesenheit> iAbwesenheiten;
	private ArrayList<Intensivpflege_Historie> iIntensivhistorien;
	private ArrayList<Leistungsnachweis> iLeistungsnachweise;
	/**
	 * The key is the month-year string, so any day of a month maps to the same entry.
	 */
	private final HashMap<String, Person> iSelbstzahler = new HashMap<String, Person>();
	/**
	 * Keyed by identity, so two distinct row objects that compare equal still get separate lists.
	 */
	private final IdentityHashMap<KostenaufteilungStationaer, ArrayList<Object>> iKostenaufteilungUmfang = new IdentityHashMap<KostenaufteilungStationaer, ArrayList<Object>>();

	/**
	 * @param pVon erster Monat
	 * @param pBis letzter Monat
	 */
	public LeistungsplanungsCache(Bewohner pBewohner, boolean pBewerber, DanDate pVon, DanDate pBis, AbrechnungsCache pAbrechnungsCache)
	{
		iBewohner = pBewohner;
		iBewerber = pBewerber;
		iVon = pVon.getMonatsanfang();
		// The end of the last day makes entries timed on the final day fall inside the window.
		iBis = pBis.getMonatsende().getEndOfDay();
		iAbrechnungsCache = pAbrechnungsCache;
	}

	public Bewohner getBewohner()
	{
		return iBewohner;
	}

	public AbrechnungsCache getAbrechnungsCache()
	{
		return iAbrechnungsCache;
	}

	public AnzahlAufnahmeMonateHandler getAnzahlAufnahmeMonateHandler()
	{
		// Each call builds a new handler, but they all read the same cached admissions.
		return new AnzahlAufnahmeMonateHandler();
	}

	/** Der Selbstzahler-Rechnungsempfaenger im Monat; ohne Eintrag der Bewohner selbst */
	public Person getSelbszahler(DanDate pMonat) throws Exception
	{
		// Different days in the same month share the cached answer.
		String lKey = pMonat.toMonthYearString();
		if (!iSelbstzahler.containsKey(lKey))
		{
			// The recipient is looked up as of the first of the month.
			Person lEmpfaenger = RechnungsempfaengerHistorie.getSelbstzahlerRechnungsempfaenger(iBewohner, pMonat.getMonatsanfang());
			// A found recipient is replaced by the AbrechnungsCache's Person for it; with none,
			// the resident is stored as the self-payer.
			iSelbstzahler.put(lKey, lEmpfaenger != null ? iAbrechnungsCache.getPerson(lEmpfaenger) : iBewohner);
		}
		return iSelbstzahler.get(lKey);
	}

	/** Alle nicht stornierten Aufnahmen (mit Pflegeart), aufsteigend */
	public ArrayList<Aufnahmehistorie> queryAufnahmehistorienAll() throws Exception
	{
		if (iAufnahmehistorien == null)
		{
			// Unlike the other kinds, admissions are loaded without the date window, so months
			// before it are visible to the month count.
			iAufnahmehistorien = Aufnahmehistorie.queryAufnahmehistorieKomplettAscending(iBewohner, iBewerber);
		}
		return iAufnahmehistorien;
	}

	/** Die Aufnahmen, die sich mit dem Zeitraum ueberschneiden (null: offen); eine neue Liste */
	public ArrayList<Aufnahmehistorie> queryAufnahmehistorien(DanDate pVon, DanDate pBis) throws Exception
	{
		// Builds a new list on every call, so callers may change the result without touching the
		// cache.
		return queryAufnahmehistorienAll().stream().filter(pAufnahme -> ZeitPeriode.hatUeberschneidung(pVon, pBis, pAufnahme.getGueltigVon(), pAufnahme.getGueltigBis()))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	public ArrayList<Pflegestufenhistorie> queryPflegestufenhistorie(DanDate pVon, DanDate pBis) throws Exception
	{
		if (iPflegestufenhistorien == null)
		{
			// Read once for the whole window, whatever range the first caller passes; later calls
			// only filter.
			iPflegestufenhistorien = Pflegestufenhistorie.queryPflegestufen(iBewohner.getId(), iVon, iBis);
		}
		return iPflegestufenhistorien.stream().filter(pHistorie -> ZeitPeriode.hatUeberschneidung(pVon, pBis, pHistorie.getGueltigVon(), pHistorie.getGueltigBis()))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/** Die nicht stornierten vereinbarten Leistungen (mit Leistung) im Zeitraum */
	public ArrayList<VereinbarteLeistung> queryVereinbarteLeistungen(DanDate pVon, DanDate pBis) throws Exception
	{
		if (iVereinbarteLeistungen == null)
		{
			DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
			QueryDefinition lQuery = new QueryDefinition(VereinbarteLeistung.class);
			// Joins the service so each agreement carries its Leistung.
			lQuery.addJoinQuery("VELE_LEIS_ID", new QueryDefinition(Leistung.class));
			// Restricts to this resident, not cancelled, the matching applicant flag, and validity
			// meeting the cached window.
			lQuery.setWhereClause(lFormat.formatWhereLong("VELE_PERSCLIENT_ID", iBewohner) + " AND " + lFormat.formatWhereBoolean("VELE_STORNIERT_KZ", Boolean.FALSE)
					+ " AND " + lFormat.formatWhereBoolean("VELE_BEWERBER_KZ", Boolean.valueOf(iBewerber))
					+ " AND " + lFormat.formatWhereDateTimeBetween(VereinbarteLeistung.class, "VELE_GUELTIG_VON", "VELE_GUELTIG_BIS", iVon, iBis, false, true));
			// Ordering by start date and then by id gives a stable order when start dates are
			// equal.
			lQuery.setOrderByClause(" ORDER BY VELE_GUELTIG_VON, VELE_ID");
			iVereinbarteLeistungen = lQuery.executeQuery();
		}
		return iVereinbarteLeistungen.stream().filter(pLeistung -> ZeitPeriode.hatUeberschneidung(pVon, pBis, pLeistung.getGueltigVon(), pLeistung.getGueltigBis()))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Die nicht stornierten Beziehungen des Bewohners zu Pflegekassen und Sozialhilfetraegern im Zeitraum, mit
	 * Kostentraeger; alle als PflegekassenBeziehung gelesen, wie die Abrechnung sie behandelt.
	 */
	public ArrayList<KostentraegerBeziehung> queryKostentraegerBeziehungen() throws Exception
	{
		if (iKostentraegerBeziehungen == null)
		{
			DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
			QueryDefinition lQuery = new QueryDefinition(PflegekassenBeziehung.class);
			lQuery.addJoinQuery(KostentraegerBeziehung.CLKO_PERSKOST_ID, new QueryDefinition(Kostentraeger.class));
			// The column description of the kind field is needed to build both cost-bearer kind
			// conditions.
			ColumnDescription lArt = lQuery.getTableDescription().getColumn(KostentraegerBeziehung.CLKO_ART);
			lQuery.setWhereClause(lFormat.formatWhereLong(KostentraegerBeziehung.CLKO_PERSCLIENT_ID, iBewohner) + " AND ( "
					+ lFormat.formatWhereKostentraegerArt(KostentraegerArt.createPflegekasseKostentraegerArt(), lArt) + " OR "
					+ lFormat.formatWhereKostentraegerArt(KostentraegerArt.createSozialhilfeKostentraegerArt(), lArt) + " ) AND "
					+ lFormat.formatWhereBoolean(KostentraegerBeziehung.CLKO_STORNIERT_KZ, Boolean.FALSE) + " AND "
					+ lFormat.formatWhereDateTimeBetween(PflegekassenBeziehung.class, KostentraegerBeziehung.CLKO_GUELTIG_VON, KostentraegerBeziehung.CLKO_GUELTIG_BIS, iVon, iBis, false, true));
			lQuery.setOrderByClause(" ORDER BY " + KostentraegerBeziehung.CLKO_GUELTIG_VON);
			iKostentraegerBeziehungen = lQuery.executeQuery();
		}
		// Returns the cached list itself, unfiltered; changes by a caller alter what every later
		// caller sees.
		return iKostentraegerBeziehungen;
	}

	/** Die nicht stornierten Abwesenheiten im Zeitraum */
	public ArrayList<Abwesenheit> queryAbwesenheiten(DanDate pVon, DanDate pBis) throws Exception
	{
		if (iAbwesenheiten == null)
		{
			// The query takes a list of residents, so this one resident is wrapped in a list.
			iAbwesenheiten = Abwesenheit.queryAbwesenheitDateDanTouch(DanUtil.buildArrayList(iBewohner), iVon, iBis);
		}
		// The bounds are read as raw values and cast to DanDate, so those fields must hold DanDate
		// or null.
		return iAbwesenheiten.stream().filter(pAbwesenheit -> ZeitPeriode.hatUeberschneidung(pVon, pBis, (DanDate) pAbwesenheit.getValue(Abwesenheit.ABWE_VON), (DanDate) pAbwesenheit.getValue(Abwesenheit.ABWE_BIS)))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/** Die Zeitraeume der Intensivpflege, die sich mit dem Zeitraum ueberschneiden */
	public ArrayList<Intensivpflege_Historie> queryIntensivhistorien(DanDate pVon, DanDate pBis) throws Exception
	{
		if (iIntensivhistorien == null)
		{
			QueryDefinition lQuery = new QueryDefinition(Intensivpflege_Historie.class);
			// Filtered only by resident, with no date bound, so all of the resident's
			// intensive-care periods are held.
			lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(Intensivpflege_Historie.IPHI_PERSCLIENT_ID, iBewohner));
			iIntensivhistorien = lQuery.executeQuery();
		}
		return iIntensivhistorien.stream().filter(pHistorie -> ZeitPeriode.hatUeberschneidung(pVon, pBis, pHistorie.getGueltigVon(), pHistorie.getGueltigBis()))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/** Die Leistungen, die die Pflegekasse in der Kostenaufteilung automatisch traegt */
	public ArrayList<Leistung> queryAutoPKKostenaufteilungLeistungen() throws Exception
	{
		// Delegates to the shared AbrechnungsCache; nothing is cached here.
		return iAbrechnungsCache.getAutoPKKostenaufteilungLeistungen();
	}

	/** Die Leistungsnachweise des Bewohners zu den Leistungen im Zeitraum */
	public ArrayList<Leistungsnachweis> queryLeistungsnachweise(ArrayList<WBLeistungsWrapper> pLeistungen, DanDate pVon, DanDate pBis) throws Exception
	{
		if (iLeistungsnachweise == null)
		{
			DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
			QueryDefinition lQuery = new QueryDefinition(Leistungsnachweis.class);
			lQuery.setWhereClause(lFormat.formatWhereLong(Leistungsnachweis.LENA_PERSCLIENT_ID, iBewohner) + " AND "
					+ lFormat.formatWhereDateTimeBetween(Leistungsnachweis.LENA_DATUM, iVon, iBis, true, true));
			iLeistungsnachweise = lQuery.executeQuery();
		}
		// Collects the service ids of the requested wrappers into a set; duplicate wrappers
		// collapse to one id.
		HashSet<Long> lLeistungIds = pLeistungen.stream().map(pWrapper -> pWrapper.getLeistung().getId()).collect(Collectors.toCollection(HashSet::new));
		// The range is widened to whole days on both ends. Proofs without a service are dropped,
		// as are proofs for services not requested.
		return iLeistungsnachweise.stream().filter(pNachweis -> DanDate.liegtZwischen(pNachweis.getDatum(), pVon.getStartOfDay(), pBis.getEndOfDay())
				&& pNachweis.getLeistung() != null && lLeistungIds.contains(pNachweis.getLeistung().getId())).collect(Collectors.toCollection(ArrayList::new));
	}

	/** Was die Zeile der Kostenaufteilung traegt: Leistungstypen und einzelne Leistungen */
	public ArrayList<Object> getKostenaufteilungUmfang(KostenaufteilungStationaer pZeile)
	{
		// Creates an empty list on first access and returns the same mutable list afterwards, so
		// callers fill it in place.
		return iKostenaufteilungUmfang.computeIfAbsent(pZeile, pKey -> new ArrayList<Object>());
	}

	/** Vergisst die Zeilen der Kostenaufteilung eines Monats. */
	void removeKostenaufteilungUmfang(ArrayList<KostenaufteilungStationaer> pZeilen)
	{
		// Drops the entries for exactly these row objects; rows that have no entry are ignored.
		pZeilen.forEach(iKostenaufteilungUmfang::remove);
	}
}
