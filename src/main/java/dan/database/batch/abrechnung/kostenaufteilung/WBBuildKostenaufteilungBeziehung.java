package dan.database.batch.abrechnung.kostenaufteilung;

import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.BudgetAnspruch;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.bereiche.BereichHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Baut die Zeilen der Kostenaufteilung (KostenaufteilungStationaer) eines Bewohners fuer einen Zeitraum aus seinen
 * Kostentraeger-Beziehungen: je relevanter Beziehung und Teilzeitraum baut die Unterklasse die Zeilen. Welche Leistungen
 * eine Zeile traegt (Leistungstypen oder einzelne Leistungen), haelt der Leistungsplanungs-Cache fest.
 */
public abstract class WBBuildKostenaufteilungBeziehung
{
	protected final LeistungsplanungsCache iLeistungsplanungsCache;
	protected final BereichHandler.Bereich<DanDate> iBereich;
	protected final long iSortierNr;
	protected final PflegeartTyp iPflegeartTyp;
	protected final BereichHandler iBereichHandler = new BereichHandler();
	protected final BereichHandler.WBBereicheComparatorDanDateOhneZeit iComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
	protected final BereichHandler.WBBereicheChangerDanDateTag iChanger = new BereichHandler.WBBereicheChangerDanDateTag();
	protected final BereichHandler.WBBereicheMergeHandlerDefault<DanDate> iMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<DanDate>();

	/**
	 * @param pBereich Zeitraum mit einheitlicher Pflegeart
	 * @param pSortierNr Sortiernummer der ersten Zeile; die Zeilen werden in dieser Reihenfolge angewandt
	 * @param pPflegeartTyp Typ der Pflegeart im Zeitraum
	 */
	protected WBBuildKostenaufteilungBeziehung(LeistungsplanungsCache pLeistungsplanungsCache, BereichHandler.Bereich<DanDate> pBereich, Long pSortierNr, PflegeartTyp pPflegeartTyp)
	{
		iLeistungsplanungsCache = pLeistungsplanungsCache;
		iBereich = pBereich;
		iSortierNr = pSortierNr.longValue();
		iPflegeartTyp = pPflegeartTyp;
	}

	/** Traegt der Kostentraeger der Beziehung Anteile dieser Art? */
	protected abstract boolean isBeziehungRelevant(KostentraegerBeziehung pBeziehung);

	/** Meldet, dass sich relevante Beziehungen zeitlich ueberschneiden. */
	protected abstract void addUeberschneidungsfehler();

	/**
	 * Baut die Zeilen einer Beziehung fuer einen Teilzeitraum; eine zurueckgegebene Zeile traegt die Leistungstypen aus
	 * getLeistungstypen() und wird angehaengt.
	 */
	protected abstract KostenaufteilungStationaer buildKostenaufteilung(BereichHandler.Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung, ArrayList<KostenaufteilungStationaer> pReturnList, ArrayList<KostenaufteilungStationaer> pReturnListComplete) throws Exception;

	/** Die Leistungstypen einer von buildKostenaufteilung zurueckgegebenen Zeile */
	protected abstract ArrayList<Leistungstyp> getLeistungstypen();

	/**
	 * Haengt die Zeilen fuer den Zeitraum an pReturnList an: je relevanter Beziehung fuer den Teil des Zeitraums, in dem
	 * sie gilt. Ueberschneiden sich Beziehungen, gilt im gemeinsamen Teil die frueher beginnende und der Fehler wird
	 * gemeldet.
	 */
	public void buildZeilen(ArrayList<KostenaufteilungStationaer> pReturnList, BereichHandler.Bereich<DanDate> pBereich) throws Exception
	{
		ArrayList<BereichHandler.Bereich<DanDate>> lBelegt = new ArrayList<BereichHandler.Bereich<DanDate>>();
		for (KostentraegerBeziehung lBeziehung : iLeistungsplanungsCache.queryKostentraegerBeziehungen())
		{
			if (!isBeziehungRelevant(lBeziehung))
			{
				continue;
			}
			ArrayList<BereichHandler.Bereich<DanDate>> lGilt = iBereichHandler.getLogicalAND(DanUtil.buildArrayList(pBereich),
					DanUtil.buildArrayList(new BereichHandler.WBBereich<DanDate>(lBeziehung.getGueltigVon(), lBeziehung.getGueltigBis())), iComparator, iChanger, iMergeHandler);
			if (lGilt.isEmpty())
			{
				continue;
			}
			if (!iBereichHandler.getLogicalAND(lGilt, lBelegt, iComparator, iChanger, iMergeHandler).isEmpty())
			{
				addUeberschneidungsfehler();
			}
			for (BereichHandler.Bereich<DanDate> lTeil : lGilt)
			{
				for (BereichHandler.Bereich<DanDate> lFrei : iBereichHandler.sucheLeereBereiche(lTeil.getVon(), lTeil.getBis(), lBelegt, iComparator, iChanger, iMergeHandler))
				{
					KostenaufteilungStationaer lZeile = buildKostenaufteilung(lFrei, lBeziehung, pReturnList, pReturnList);
					if (lZeile != null)
					{
						addLeistungstypen(lZeile, getLeistungstypen());
						pReturnList.add(lZeile);
					}
				}
			}
			lBelegt.addAll(lGilt);
			lBelegt = iBereichHandler.zusammenfuegenAlleZeitueberlappungen(iBereichHandler.sort(lBelegt, iComparator), iComparator, iChanger, iMergeHandler);
		}
	}

	/** Eine Zeile fuer den Zeitraum an den Kostentraeger */
	protected KostenaufteilungStationaer createKostenaufteilungsZeile(BereichHandler.Bereich<DanDate> pBereich, Person pKostentraeger, KostentraegerArt pKostentraegerArt)
	{
		KostenaufteilungStationaer lZeile = new KostenaufteilungStationaer();
		lZeile.setValue("KOAS_PERSCLIENT_ID", iLeistungsplanungsCache.getBewohner());
		lZeile.setValue("KOAS_GUELTIG_VON", pBereich.getVon());
		lZeile.setValue("KOAS_GUELTIG_BIS", pBereich.getBis());
		lZeile.setValue("KOAS_PERSEMPF_ID", pKostentraeger);
		lZeile.setValue("KOAS_KOSTENTRAEGER", pKostentraegerArt);
		return lZeile;
	}

	/**
	 * Teilt den Zeitraum in Kalendermonate und an den Grenzen der schon gebauten Zeilen, damit jede Zeile innerhalb eines
	 * Monats liegt und mit den anderen Zeilen zusammenpasst.
	 */
	protected ArrayList<BereichHandler.Bereich<DanDate>> buildKostenaufteilungsBereiche(ArrayList<KostenaufteilungStationaer> pReturnList, BereichHandler.Bereich<DanDate> pBereich)
	{
		DanDate lVon = (DanDate) pBereich.getVon();
		DanDate lBis = (DanDate) pBereich.getBis();
		ArrayList<BereichHandler.Bereich<DanDate>> lBereiche = new ArrayList<BereichHandler.Bereich<DanDate>>();
		if (lVon == null || lBis == null)
		{
			lBereiche.add(pBereich);
			return lBereiche;
		}
		lVon = lVon.getStartOfDay();
		TreeSet<DanDate> lGrenzen = new TreeSet<DanDate>();
		for (DanDate lMonat = lVon.getMonatsanfang().getNextMonth(); !lMonat.isGreaterThan(lBis); lMonat = lMonat.getNextMonth())
		{
			lGrenzen.add(lMonat);
		}
		for (KostenaufteilungStationaer lZeile : pReturnList)
		{
			DanDate lZeileVon = (DanDate) lZeile.getValue("KOAS_GUELTIG_VON");
			DanDate lZeileBis = lZeile.getBis();
			if (lZeileVon != null && lZeileVon.getStartOfDay().isGreaterThan(lVon) && !lZeileVon.isGreaterThan(lBis))
			{
				lGrenzen.add(lZeileVon.getStartOfDay());
			}
			if (lZeileBis != null && lZeileBis.getNextDay().getStartOfDay().isGreaterThan(lVon) && !lZeileBis.getNextDay().isGreaterThan(lBis))
			{
				lGrenzen.add(lZeileBis.getNextDay().getStartOfDay());
			}
		}
		DanDate lStart = lVon;
		for (DanDate lGrenze : lGrenzen)
		{
			lBereiche.add(new BereichHandler.WBBereich<DanDate>(lStart, lGrenze.getPreviousDay()));
			lStart = lGrenze;
		}
		lBereiche.add(new BereichHandler.WBBereich<DanDate>(lStart, lBis));
		return lBereiche;
	}

	/**
	 * Die Zeitraeume, in denen Budgets des Kennzeichens im Zeitraum Ansprueche haben, und die der Budgets, die sie
	 * erhoehen koennen.
	 */
	protected BudgetZeitraeume getBudgetZeitraeume(BudgetKennzeichen pKennzeichen, BereichHandler.Bereich<DanDate> pBereich) throws Exception
	{
		BudgetKennzeichen lErhoehung = BudgetKennzeichen.KURZZEITPFLEGE.equals(pKennzeichen) ? BudgetKennzeichen.VERHINDERUNGSPFLEGE
				: BudgetKennzeichen.VERHINDERUNGSPFLEGE.equals(pKennzeichen) ? BudgetKennzeichen.KURZZEITPFLEGE : null;
		HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> lMain = new HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>>();
		HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> lErhoehungMap = new HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>>();
		for (BewohnerBudget lBewohnerBudget : iLeistungsplanungsCache.getAbrechnungsCache().getBudgetCache().getBewohnerBudgets(iLeistungsplanungsCache.getBewohner()))
		{
			Budget lBudget = lBewohnerBudget.getBudget();
			HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> lMap = pKennzeichen.equals(lBudget.getKennzeichen()) ? lMain
					: lErhoehung != null && lErhoehung.equals(lBudget.getKennzeichen()) ? lErhoehungMap : null;
			if (lMap == null)
			{
				continue;
			}
			ArrayList<BereichHandler.Bereich<DanDate>> lAnspruchsBereiche = new ArrayList<BereichHandler.Bereich<DanDate>>();
			for (BudgetAnspruch lAnspruch : lBewohnerBudget.getAnsprueche())
			{
				lAnspruchsBereiche.add(new BereichHandler.WBBereich<DanDate>(lAnspruch.getGueltigVon(), lAnspruch.getGueltigBis()));
			}
			lAnspruchsBereiche = iBereichHandler.zusammenfuegenAlleZeitueberlappungen(iBereichHandler.sort(lAnspruchsBereiche, iComparator), iComparator, iChanger, iMergeHandler);
			ArrayList<BereichHandler.Bereich<DanDate>> lImBereich = iBereichHandler.getLogicalAND(DanUtil.buildArrayList(pBereich), lAnspruchsBereiche, iComparator, iChanger, iMergeHandler);
			if (!lImBereich.isEmpty())
			{
				lMap.put(lBudget, lImBereich);
			}
		}
		return new BudgetZeitraeume(lMain, lErhoehungMap);
	}

	/** Die Zeile traegt die Leistungen dieser Leistungstypen. */
	protected void addLeistungstypen(KostenaufteilungStationaer pZeile, ArrayList<Leistungstyp> pLeistungstypen)
	{
		iLeistungsplanungsCache.getKostenaufteilungUmfang(pZeile).addAll(pLeistungstypen);
	}

	/** Die Zeile traegt diese einzelnen Leistungen. */
	protected void addOtherLeistungen(KostenaufteilungStationaer pZeile, ArrayList<Leistung> pLeistungen)
	{
		iLeistungsplanungsCache.getKostenaufteilungUmfang(pZeile).addAll(pLeistungen);
	}
}
