package dan.database.batch.abrechnung;
import dan.database.ColumnNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.batch.abrechnung.budget.WBBewohnerBudgetHandler;
import dan.database.batch.abrechnung.budget.WBBudgetVerlaufHandler;
import dan.finanz.dta.DTA_StammdatenHandler;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungPflegestufen;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Money;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Abrechnung implements ColumnNames {
    private FehlermeldungenListe fehlermeldungen = new FehlermeldungenListe();
    private HashMap iPruefungen;
    private ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");
    private ArrayList<Rechnung> iRechnungen = new ArrayList<>();
    private final DanDate iAbrechnungBis;
    private AbrechnungsCache iCache = new AbrechnungsCache();
    private HashMap<Bewohner45bKey, HashMap<String, ArrayList<RechnungsPosition>>> i45bBewohnerMap = new HashMap<>();

    private ArrayList<BewohnerBudget> getCachedBewohnerBudget(HashMap<Bewohner45bKey, ArrayList<BewohnerBudget>> pBudgetMap,
                                                              Bewohner45bKey pKey)
            throws Exception {
        if (!pBudgetMap.containsKey(pKey)) {
            pBudgetMap.put(pKey, BewohnerBudget.query45bForBewohner(pKey.getBewohner()));
        }
        return pBudgetMap.get(pKey);
    }

    private void fuehreKontoPruefeStaende(boolean pIsKorrektur,
                                          HashMap<Bewohner45bKey, ArrayList<BewohnerBudget>> pBudgetMap) throws Exception {
        for (Bewohner45bKey lKey : i45bBewohnerMap.keySet()) {
            if ((i45bBewohnerMap.get(lKey) == null) || (i45bBewohnerMap.get(lKey).isEmpty())) {
                continue;
            }

            RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(lKey.getBewohner().getId());
            DanDate vonMonat = pruefung.getAbrechnungVon();
            DanDate bisMonat = pruefung.getAbrechnungBis();
            ArrayList<BewohnerBudget> lBewohnerBudget = getCachedBewohnerBudget(pBudgetMap, lKey);

            if (lBewohnerBudget.size() != 1) {
                fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 500,
                        resources.getString("error.budge.45b.not.there"), lKey.getBewohner()));
                DanDate abrechnungsMonat = vonMonat.clone();
                while (bisMonat.isGreaterThanOrEqualTo(abrechnungsMonat)) {
                    ArrayList<RechnungsPosition> lRepoList = i45bBewohnerMap.get(lKey).get(abrechnungsMonat.toMonthYearString());
                    if (lRepoList != null) {
                        for (RechnungsPosition lPosition : lRepoList) {
                            lPosition.getRechnung().setFehlerhaft();
                            if (pIsKorrektur) {
                                setPruefungFehlerhaft(lPosition.getRechnung());
                                for (int r = 0; r < iRechnungen.size(); r++) {
                                    if (iRechnungen.get(r) == lPosition.getRechnung()) {
                                        iRechnungen.remove(r);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    abrechnungsMonat.incrementMonths(1);
                }
                continue;
            }
            BewohnerBudget lBudget = lBewohnerBudget.get(0);
            WBBewohnerBudgetHandler lBewohnerBudgetHandler = iCache.getBudgetCache().getBewohnerBudgetHandler(lBudget, bisMonat);

            DanDate abrechnungsMonat = vonMonat.clone();
            while (bisMonat.isGreaterThanOrEqualTo(abrechnungsMonat)) {
                ArrayList<RechnungsPosition> lRepoList = i45bBewohnerMap.get(lKey).get(abrechnungsMonat.toMonthYearString());
                ArrayList<BudgetPosition> lGenerateKontoVerlauf = lBewohnerBudgetHandler.generateBudget(abrechnungsMonat,
                        pIsKorrektur ?
                                null :
                                WBBudgetVerlaufHandler.IGNORE_REPO.IGNORE_DB,
                        null);

                if (!lGenerateKontoVerlauf.isEmpty()) {
                    BudgetPosition lPositionen_XI_45b = lGenerateKontoVerlauf.get(0);
                    checkUeberschreitung45b(lKey, abrechnungsMonat, lRepoList, lBewohnerBudgetHandler, lPositionen_XI_45b, pIsKorrektur);
                    checkUebrigerBetrag45b(lKey, abrechnungsMonat, lPositionen_XI_45b);
                }
                ArrayList<BudgetPosition> lChangedPositionen = lBewohnerBudgetHandler.getChangedPositionen();

                if ((lRepoList != null) && !lChangedPositionen.isEmpty()) {
                    for (RechnungsPosition lPosition : lRepoList) {
                        lPosition.addBudgetPosition(lChangedPositionen);
                    }
                }
                abrechnungsMonat.incrementMonths(1);
            }
        }
    }

    private void checkUeberschreitung45b(Bewohner45bKey lKey, DanDate abrechnungsMonat, ArrayList<RechnungsPosition> lRepoList,
                                         WBBewohnerBudgetHandler pBewohnerBudgetHandler, BudgetPosition lPositionen_XI_45b,
                                         boolean pIsKorrektur)
            throws Exception {
        if (lPositionen_XI_45b.isUnterschritten()) {
            ArrayList<BudgetPosition> lVerlaufOhnePositionen = pBewohnerBudgetHandler.generateBudget(abrechnungsMonat,
                    WBBudgetVerlaufHandler.IGNORE_REPO.IGNORE_ALL, null);
            Money lBetrag = Money.createMoneyMitBetragNull();
            if (!lVerlaufOhnePositionen.isEmpty()) {
                lBetrag = lVerlaufOhnePositionen.get(0).getKostenstand();
            }
            String text = resources.getString("error.budge.45b.ueberschritten");
            text = text.replace("<monat>", DanDateUtil.getMonatsnamenJahrString(abrechnungsMonat));
            text = text.replace("<betrag>", lPositionen_XI_45b.getUnterschrittenKostenstand().negate().toString());
            text = text.replace("<budget>", lBetrag.toString());

            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 500,
                    text, lKey.getBewohner()));
            if (lRepoList != null) {
                for (RechnungsPosition lPosition : lRepoList) {
                    lPosition.getRechnung().setFehlerhaft();
                    if (pIsKorrektur) {
                        setPruefungFehlerhaft(lPosition.getRechnung());
                        for (int r = 0; r < iRechnungen.size(); r++) {
                            if (iRechnungen.get(r) == lPosition.getRechnung()) {
                                iRechnungen.remove(r);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void checkUebrigerBetrag45b(Bewohner45bKey lKey, DanDate abrechnungsMonat, BudgetPosition lPositionen_XI_45b) {
        if (lPositionen_XI_45b.getKostenstand().isPositiv()) {
            String text = resources.getString("error.budge.45b.uebrig");
            text = text.replace("<monat>", DanDateUtil.getMonatsnamenJahrString(abrechnungsMonat));
            text = text.replace("<betrag>", lPositionen_XI_45b.getKostenstand().toString());

            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 501,
                    text, lKey.getBewohner()));
        }
    }

    private ArrayList<RechnungPflegestufen> erstelleRechnungPflegestufen(Rechnung pRechnung,
                                                                         ArrayList<Pflegestufenhistorie> pPflegestufenhistorieList) {
        ArrayList<RechnungPflegestufen> lReturnList = new ArrayList<>();

        for (Pflegestufenhistorie lHistorie : pPflegestufenhistorieList) {
            RechnungPflegestufen lRechnungPflegestufe = new RechnungPflegestufen();

            lRechnungPflegestufe.setRechnung(pRechnung);
            lRechnungPflegestufe.setKlient(lHistorie.getBewohner());
            lRechnungPflegestufe.setPflegestufe(lHistorie.getPflegestufe());
            lRechnungPflegestufe.setGueltigVon(lHistorie.getGueltigVon());
            lRechnungPflegestufe.setGueltigBis(lHistorie.getGueltigBis());

            lReturnList.add(lRechnungPflegestufe);
        }
        return lReturnList;
    }

    private void checkGleicheDTALeistungsartenAufRechnung() throws Exception {
        DTA_StammdatenHandler lDTA_StammdatenHandler = new DTA_StammdatenHandler(iCache.getBudgetCache());
        for (int i = 0; i < iRechnungen.size(); i++) {
            Rechnung lRechnung = iRechnungen.get(i);
            if (iCache.getKostenaufteilung().isActive(lRechnung.getGueltigVon())) {
                KostentraegerArt lKostentraegerArt = lRechnung.getKostentraegerArt();
                if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(lKostentraegerArt)
                        || KostentraegerArt.createSonstigeKostentraegerArt().equals(lKostentraegerArt)) {
                    boolean lDoCheck = false;
                    boolean lFehler = false;
                    String lLeistungsartLast = null;

                    HashMap<String, ArrayList<Leistung>> lFehlerMap = new HashMap<>();
                    ArrayList<RechnungsPosition> lRechungsPositionen = lRechnung.getRechnungsPositionen();
                    lRechungsPositionen = lRechungsPositionen.stream().filter(lPosition1
                            -> (lPosition1.getValue("REPO_ORIG_BETRAG") == null)
                            && (lPosition1.getValue("REPO_ORIG_EINHEIT") == null)).collect(Collectors.toCollection(ArrayList::new));
                    List<Pflegeart> lPflegearten = lRechungsPositionen.stream().map(RechnungsPosition::getLeistung).map(Leistung::getPflegeart).distinct().collect(Collectors.toList());
                    for (Pflegeart lPflegeart : lPflegearten) {
                        if (lPflegeart == null) continue;
                        PflegeartTyp lPflegeartTyp = lPflegeart.getTyp();
                        if ((PflegeartTyp.KURZZEITPFLEGE.equals(lPflegeartTyp) && DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.DTA_KURZZEITPFLEGE).isValid())
                                || (PflegeartTyp.TAGESPFLEGE.equals(lPflegeartTyp) && DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.DTA_TAGESPFLEGE).isValid())) {
                            lDoCheck = true;
                            break;
                        }
                    }
                    if (lDoCheck) {
                        for (RechnungsPosition lPosition : lRechungsPositionen) {
                            Leistung lLeistung = lPosition.getLeistung();
                            if (lLeistung.getZuschlagsart() == null) {
                                ArrayList<BudgetPosition> lBudgetPositionen = queryBudgetPositionen(lPosition);
                                if (lBudgetPositionen != null) {
                                    lBudgetPositionen = lBudgetPositionen.stream()
                                            .filter(lBupo -> lPosition.equals(lBupo.getRechnungsPosition()))
                                            .collect(Collectors.toCollection(ArrayList::new));
                                }
                                String lLeistungsart = lDTA_StammdatenHandler.ermittleLeistungsart(lPosition, lBudgetPositionen, iAbrechnungBis);
                                if (!lFehler && lLeistungsartLast != null && !lLeistungsartLast.equals(lLeistungsart)) {
                                    lFehler = true;
                                }
                                lLeistungsartLast = lLeistungsart;
                                if (!lFehlerMap.containsKey(lLeistungsart)) {
                                    lFehlerMap.put(lLeistungsart, new ArrayList<>());
                                }
                                if (!lFehlerMap.get(lLeistungsart).contains(lLeistung)) {
                                    lFehlerMap.get(lLeistungsart).add(lLeistung);
                                }

                            }
                        }
                        if (lFehler) {
                            lRechnung.setFehlerhaft();
                            iRechnungen.remove(lRechnung);
                            i--;

                            String lText = resources.getString("error.rechnung.unterschiedliche.leistungsarten");
                            lText = lText.replace("<Rechnungsempfaenger>", lRechnung.getEmpfaenger().getNachnameVorname());
                            lText = lText.replace("<Liste Leistungs-Nr, Bezeichnung und -art>", buildLeistungenString(lFehlerMap));

                            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER
                                    , 402
                                    , lText, lRechnung.getBewohnerNICHTSammelrechnung()));
                        }
                    }
                }
            }
        }
    }

    private void checkDTAUndNichtDTAPositionenAufRechnung() throws Exception {
        for (int i = 0; i < iRechnungen.size(); i++) {
            Rechnung lRechnung = iRechnungen.get(i);

            if (isPotentielleDTARechnung(lRechnung)) {
                ArrayList<RechnungsPosition> lRechungsPositionList = lRechnung.getRechnungsPositionen();

                Map<Boolean, List<RechnungsPosition>> lDTAMap = lRechungsPositionList.stream()
                        .collect(Collectors.groupingBy(
                                pPosition -> pPosition.isDTAPosition() && (pPosition.getStornoVon() == null)));

                if (lDTAMap.size() > 1) {
                    String lText = resources.getString("error.rechnung.dta.und.nicht.dta.positionen");
                    lText = lText.replace("<Rechnungsempfaenger>", lRechnung.getEmpfaenger().getNachnameVorname());
                    lText = lText.replace("<Liste der Leistungen DTA>",
                            lDTAMap.get(Boolean.TRUE).stream()
                                    .map(pPosition -> pPosition.getLeistung().toString())
                                    .distinct().sorted(DanUtil.comparingString(Function.identity(), true))
                                    .collect(Collectors.joining("; ")));
                    lText = lText.replace("<Liste der Leistungen nicht DTA>",
                            lDTAMap.get(Boolean.FALSE).stream()
                                    .map(pPosition -> pPosition.getLeistung().toString())
                                    .distinct().sorted(DanUtil.comparingString(Function.identity(), true))
                                    .collect(Collectors.joining("; ")));

                    fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 407
                            , lText, lRechnung.getBewohnerNICHTSammelrechnung()));
                }
            }
        }
    }

    private void addGgfRechnungsPflegestufen() throws Exception {
        HashMap<RechnungsPflegestufenKey, ArrayList<Pflegestufenhistorie>> lMap = new HashMap<>();
        for (Rechnung lRechnung : iRechnungen) {
            ArrayList<Bewohner> lBewohnerListe = new ArrayList<>();
            for (RechnungsPosition lPosition : lRechnung.getRechnungsPositionen()) {
                if (!lBewohnerListe.contains(lPosition.getBewohner())) {
                    lBewohnerListe.add(lPosition.getBewohner());
                }
            }
            for (Bewohner lBewohner : lBewohnerListe) {
                RechnungsPflegestufenKey lKey = new RechnungsPflegestufenKey(lBewohner, lRechnung.getGueltigVon(), lRechnung.getGueltigBis());
                if (!lMap.containsKey(lKey)) {
                    ArrayList<Pflegestufenhistorie> lPflegestufeHistorie = Pflegestufenhistorie.queryPflegestufen(lBewohner.getId(),
                            lRechnung.getGueltigVon(), lRechnung.getGueltigBis());
                    lMap.put(lKey, lPflegestufeHistorie);
                }
            }
            ArrayList<Pflegestufenhistorie> lPflegestufenhistorieList = new ArrayList<>();
            for (RechnungsPflegestufenKey lKey : lMap.keySet()) {
                if (lBewohnerListe.contains(lKey.getBewohner())) {
                    for (Pflegestufenhistorie lHistorie : lMap.get(lKey)) {
                        if (!lPflegestufenhistorieList.contains(lHistorie)) {
                            lPflegestufenhistorieList.add(lHistorie);
                        }
                    }
                }
            }
            ArrayList<RechnungPflegestufen> lRechnungPflegestufen = erstelleRechnungPflegestufen(lRechnung, lPflegestufenhistorieList);
            lRechnung.setRechnungsPflegestufen(lRechnungPflegestufen);
        }
    }

    private String buildLeistungenString(HashMap<String, ArrayList<Leistung>> pFehlerMap) {
        String lFehlermeldung = "";
        for (String lLeistungsart : pFehlerMap.keySet()) {
            if (!lFehlermeldung.isEmpty()) {
                lFehlermeldung += ", ";
            }
            lFehlermeldung += lLeistungsart + " (";
            ArrayList<Leistung> lLeistungen = pFehlerMap.get(lLeistungsart);
            for (int i = 0; i < lLeistungen.size(); i++) {
                if (i != 0) {
                    lFehlermeldung += "; ";
                }
                Leistung lLeistung = lLeistungen.get(i);
                lFehlermeldung += lLeistung.getNummer() + ", " + lLeistung.getBezeichnung();
            }
            lFehlermeldung += ")";
        }
        return lFehlermeldung;
    }

    public DanDate getAbrechnungBis() {
        return iAbrechnungBis;
    }

    private class RechnungsPflegestufenKey {
        private final Bewohner iBewohner;
        private final DanDate iGueltigVon;
        private final DanDate iGueltigBis;

        public RechnungsPflegestufenKey(Bewohner pBewohner, DanDate pGueltigVon, DanDate pGueltigBis) {
            iBewohner = pBewohner;
            iGueltigVon = pGueltigVon;
            iGueltigBis = pGueltigBis;
        }

        @Override
        public int hashCode() {
            int lHashCode = getBewohner().getId().hashCode();
            lHashCode += iGueltigVon.hashCode();
            lHashCode += iGueltigBis.hashCode();

            return lHashCode;
        }

        @Override
        public boolean equals(Object pObj) {
            RechnungsPflegestufenKey lKey = (RechnungsPflegestufenKey) pObj;

            return getBewohner().getId().equals(lKey.getBewohner().getId())
                    && getGueltigVon().equals(lKey.getGueltigVon())
                    && getGueltigBis().equals(lKey.getGueltigBis());
        }

        public Bewohner getBewohner() {
            return iBewohner;
        }

        public DanDate getGueltigVon() {
            return iGueltigVon;
        }

        public DanDate getGueltigBis() {
            return iGueltigBis;
        }
    }

    private class Bewohner45bKey {
        private final Bewohner iBewohner;

        public Bewohner45bKey(Bewohner pBewohner) {
            iBewohner = pBewohner;
        }

        @Override
        public int hashCode() {
            return getBewohner().getId().hashCode();
        }

        @Override
        public boolean equals(Object pObj) {
            return getBewohner().getId().equals(((Bewohner45bKey) pObj).getBewohner().getId());
        }

        public Bewohner getBewohner() {
            return iBewohner;
        }
    }
}
