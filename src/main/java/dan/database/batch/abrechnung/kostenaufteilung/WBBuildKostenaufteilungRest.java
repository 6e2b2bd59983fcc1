package dan.database.batch.abrechnung.kostenaufteilung;

import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Prozentsatz;
import dan.util.bereiche.BereichHandler;

import java.util.ArrayList;

/**
 * Baut zur Zeile der Pflegekasse die Zeile des Rests, den der Bewohner selbst traegt und sich erstatten laesst: bei
 * Beihilfe deren Prozentsatz, bei privater Pflegeversicherung den ganzen Anteil (die Zeile ersetzt dann die der Kasse).
 * Die Restzeile gilt fuer dieselben Leistungen und dieselbe Art des Anteils wie die Zeile der Pflegekasse.
 */
public class WBBuildKostenaufteilungRest extends WBBuildKostenaufteilungBeziehung
{
	private Prozentsatz iBeihilfesatz;
	private KostenaufteilungStationaer iPflegekassenZeile;
	private boolean iSeparateRechnung;

	public WBBuildKostenaufteilungRest(LeistungsplanungsCache pLeistungsplanungsCache, BereichHandler.Bereich<DanDate> pBereich, Long pSortierNr, PflegeartTyp pPflegeartTyp)
	{
		super(pLeistungsplanungsCache, pBereich, pSortierNr, pPflegeartTyp);
	}

	/**
	 * @param pBeihilfesatz Prozentsatz der Beihilfe; null bei privater Pflegeversicherung (der ganze Anteil)
	 * @param pPflegekassenZeile die Zeile der Pflegekasse, zu der der Rest gehoert
	 * @param pSeparateRechnung der Rest wird als sonstige Person statt als Selbstzahler abgerechnet
	 */
	public void setBeihilfe(Prozentsatz pBeihilfesatz, KostenaufteilungStationaer pPflegekassenZeile, boolean pSeparateRechnung)
	{
		iBeihilfesatz = pBeihilfesatz;
		iPflegekassenZeile = pPflegekassenZeile;
		iSeparateRechnung = pSeparateRechnung;
	}

	/** Haengt die Restzeile fuer den Zeitraum an. */
	@Override
	public void buildZeilen(ArrayList<KostenaufteilungStationaer> pReturnList, BereichHandler.Bereich<DanDate> pBereich) throws Exception
	{
		KostenaufteilungStationaer lZeile = buildKostenaufteilung(pBereich, null, pReturnList, pReturnList);
		iLeistungsplanungsCache.getKostenaufteilungUmfang(lZeile).addAll(iLeistungsplanungsCache.getKostenaufteilungUmfang(iPflegekassenZeile));
		pReturnList.add(lZeile);
	}

	/** Restzeilen haengen an der Zeile der Pflegekasse, nicht an eigenen Beziehungen. */
	@Override
	protected boolean isBeziehungRelevant(KostentraegerBeziehung pBeziehung)
	{
		return false;
	}

	/** Ohne eigene Beziehungen gibt es keine Ueberschneidungen; die der Pflegekassen meldet deren Zeile. */
	@Override
	protected void addUeberschneidungsfehler()
	{
		throw new IllegalStateException("Restzeilen der Kostenaufteilung haben keine Beziehungen");
	}

	@Override
	protected KostenaufteilungStationaer buildKostenaufteilung(BereichHandler.Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung, ArrayList<KostenaufteilungStationaer> pReturnList, ArrayList<KostenaufteilungStationaer> pReturnListComplete) throws Exception
	{
		KostentraegerArt lArt = iSeparateRechnung ? KostentraegerArt.createSonstigePersonKostentraegerArt() : KostentraegerArt.createSelbstzahlerKostentraegerArt();
		KostenaufteilungStationaer lZeile = createKostenaufteilungsZeile(pBereich, iLeistungsplanungsCache.getSelbszahler(((DanDate) pBereich.getVon()).getMonatsanfang()), lArt);
		lZeile.setValue("KOAS_SORTIER_NR", Long.valueOf(iSortierNr));
		lZeile.setValue("KOAS_TYP", iPflegekassenZeile.getValue("KOAS_TYP"));
		lZeile.setValue("KOAS_BUDG_ID", iPflegekassenZeile.getValue("KOAS_BUDG_ID"));
		lZeile.setValue("KOAS_ANTEIL", iBeihilfesatz);
		lZeile.setValue("KOAS_ANTEIL_BEZEICHNUNG", iBeihilfesatz != null ? "Anteil Beihilfe " + iBeihilfesatz.toStringGgfOhneKomma() + "%" : "Anteil private Pflegeversicherung");
		return lZeile;
	}

	@Override
	protected ArrayList<Leistungstyp> getLeistungstypen()
	{
		return new ArrayList<Leistungstyp>();
	}
}
