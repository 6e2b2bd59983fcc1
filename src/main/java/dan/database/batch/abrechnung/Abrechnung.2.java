package dan.database.batch.abrechnung;

import dan.application.Application;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.batch.abrechnung.budget.WBBewohnerBudgetHandler;
import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.rechnungReport.RechnungRModel;
import dan.finanz.rechnungReport.RechnungsInformationenRModel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsInformation;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsPruefZeitraum;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.util.AusbildungsumlageImEEE;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.util.Bundesland;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Money;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Abrechnung implements ColumnNames {

    private DanConnection iDanConnection = null;

    private HashMap iPruefungen;

    private boolean isBewerber = false;

    private ArrayList<Rechnung> iRechnungen = new ArrayList<Rechnung>();

    private final DanDate iAbrechnungBis;

    private AbrechnungsCache iCache = new AbrechnungsCache();

    private HashMap<Bewohner, LeistungsplanungsCache> iKorrekturPlanungsCacheMap = new HashMap<Bewohner, LeistungsplanungsCache>();

    private void uebernehmeRechnungsInformationen() throws Exception {
        AusbildungsumlageImEEE lAusbildungsumlageImEEE = new AusbildungsumlageImEEE();
        int lFieldWidth = BusinessObject.getTableDescription(RechnungsInformation.class).getColumn("REIN_BEZEICHNUNG").getFieldWidth();
        for (Rechnung lRechnung : iRechnungen) {
            HashMap<String, RechnungsInformation> lRechnungsInfoMap = new HashMap<String, RechnungsInformation>();
            ArrayList<RechnungsPosition> lRechnungsPositionen = new ArrayList<RechnungsPosition>(lRechnung.getRechnungsPositionen());
            lRechnungsPositionen.sort(Comparator.comparing(RechnungsPosition::getGueltigVon));
            for (RechnungsPosition lPosition : lRechnungsPositionen) { // vorhandene Rechnungsinformationen übernehmen
                ArrayList<RechnungsInformation> lRechnungsInformationenList = lPosition.getRechnungsInformationen();
                if (lRechnungsInformationenList != null) {
                    for (RechnungsInformation lRechnungsInformationen : lRechnungsInformationenList) {
                        boolean lThere = false;
                        for (RechnungsInformation lInfo : lRechnungsInfoMap.values()) {
                            if (lInfo.equalsByValue(lRechnungsInformationen, Stream.of("REIN_RECG_ID").collect(Collectors.toList()))
                                    && DanUtil.equals(lRechnungsInformationen.getKostenaufteilungKey(), lInfo.getKostenaufteilungKey())) {
                                lThere = true;
                                break;
                            }
                        }
                        if (!lThere) {
                            lRechnungsInformationen.setValue("REIN_RECG_ID", lRechnung);
                            String lKey = lRechnungsInformationen.getBewohner().getId() + "#" + lRechnungsInformationen.getGueltigVon().toString() + "#" + lRechnungsInformationen.getBezeichnung();
                            if (lRechnungsInfoMap.containsKey(lKey)) { // Mehrere Positionen mit gleicher Bezeichnung im Monat - jeweils anderer KoAuKey? -> Zusammenfassen
                                RechnungsInformation lRechnungsInformation = lRechnungsInfoMap.get(lKey);
                                if (lRechnungsInformationen.getBetrag() == null || lRechnungsInformationen.getBetrag().isNull()) { // Wenn Betrag fehlt, vorhandenen Betrag übernehmen
                                    lRechnungsInformationen.setMoney("REIN_BETRAG", "REIN_WAEH_ID", lRechnungsInformation.getBetrag());
                                }
                                if (!DanUtil.equals(lRechnungsInformationen.getKostenaufteilungKey(),lRechnungsInformation.getKostenaufteilungKey())) {
                                    if (lRechnungsInformationen.getTage() == null) {
                                        lRechnungsInformationen.setValue("REIN_TAGE", lRechnungsInformation.getTage());
                                        lRechnungsInformationen.setValue("REIN_MAX_TAGE", lRechnungsInformation.getMaxTage());
                                        lRechnungsInformationen.setKostenaufteilungKey(lRechnungsInformation.getKostenaufteilungKey());
                                    }
                                    else { // Tage addieren, MaxTage ggf. überschreiben
                                        if (lRechnungsInformationen.getTage() != null && lRechnungsInformation.getTage() != null)
                                            lRechnungsInformationen.setValue("REIN_TAGE", lRechnungsInformation.getTage() + lRechnungsInformationen.getTage());
                                        else if (lRechnungsInformation.getTage() != null)
                                            lRechnungsInformationen.setValue("REIN_TAGE", lRechnungsInformation.getTage());
                                        if (lRechnungsInformation.getMaxTage() != null)
                                            lRechnungsInformationen.setValue("REIN_MAX_TAGE", lRechnungsInformation.getMaxTage());
                                    }
                                }
                                else { // Tage ggf. überschreiben, MaxTage ggf. überschreiben
                                    if (lRechnungsInformation.getTage() != null)
                                        lRechnungsInformationen.setValue("REIN_TAGE", lRechnungsInformation.getTage());
                                    if (lRechnungsInformation.getMaxTage() != null)
                                        lRechnungsInformationen.setValue("REIN_MAX_TAGE", lRechnungsInformation.getMaxTage());
                                }
                                if (lRechnungsInformation.getMaxBetrag() != null)
                                    lRechnungsInformationen.setMoney("REIN_MAX_BETRAG", "REIN_WAEH_ID", lRechnungsInformation.getMaxBetrag());
                            }
                            lRechnungsInfoMap.put(lKey, lRechnungsInformationen);
                        }
                    }
                }
            }
            Map<Bewohner, Map<String, ArrayList<RechnungsPosition>>> lBewohnerMonateMap = lRechnungsPositionen.stream().collect(
                    Collectors.groupingBy(RechnungsPosition::getBewohner, Collectors.groupingBy(lPosition -> lPosition.getGueltigVon().toFreeFormatString("yyyyMM"),
                            Collectors.toCollection(ArrayList::new))));
            for (Bewohner lBewohner : lBewohnerMonateMap.keySet()) {
                Map<String, ArrayList<RechnungsPosition>> lMonateMap = lBewohnerMonateMap.get(lBewohner);
                for (String lMonatString: lMonateMap.keySet()) {
                    ArrayList<RechnungsPosition> lArrayList = lMonateMap.get(lMonatString);
                    DanDate lMonat = lArrayList.get(0).getGueltigVon().getMonatsanfang();
                    Map<Boolean, Map<String, List<RechnungsPosition>>> lAnteileMap = RechnungsInformationenRModel.buildAnteileMap(lBewohner, lMonat, lRechnung, iCache, RechnungsPosition::getAnteilUrsprungBezeichnung, lAusbildungsumlageImEEE, null);
                    for (Map<String, List<RechnungsPosition>> lMap: lAnteileMap.values()) {
                        for (String lBezeichnung : lMap.keySet()) {
                            List<RechnungsPosition> lList = lMap.get(lBezeichnung);
                            lList.removeAll(RechnungRModel.getDuplicates(lList));
                            Money lBetrag = lList.stream().filter(lPosition -> !lPosition.isRestAnteil() || !lRechnung.getEmpfaenger().getId().equals(lPosition.getAnteilEmpfaenger().getId()))
                                    .map(RechnungsPosition::getGesamtSumme).reduce(Money.createMoneyMitBetragNull(), (lMoney1, lMoney2) -> lMoney1.add(lMoney2)).negate();
                            if (!lBetrag.isNull()) {
                                String lKey = lBewohner.getId() + "#" + lMonat + "#" + lBezeichnung;
                                RechnungsInformation lRechnungsInformation = lRechnungsInfoMap.get(lKey);
                                if (lRechnungsInformation == null) {
                                    lRechnungsInformation = new RechnungsInformation();
                                    lRechnungsInformation.setValue("REIN_BEZEICHNUNG", lBezeichnung);
                                    // Typ nur setzen, wenn alle Positionen dasselbe Kennzeichen haben
                                    List<BudgetKennzeichen> lKennzeichenList = lList.stream().filter(pPos -> pPos.getKennzeichen()!=null).map(RechnungsPosition::getKennzeichen).distinct().collect(Collectors.toList());
                                    if (lKennzeichenList.size() == 1)
                                        lRechnungsInformation.setValue("REIN_TYP", lKennzeichenList.get(0));
                                    lRechnungsInformation.setValue("REIN_GUELTIG_VON", lMonat);
                                    lRechnungsInformation.setValue("REIN_GUELTIG_BIS", lMonat.getMonatsende());
                                    lRechnungsInformation.setValue("REIN_PERSCLIENT_ID", lBewohner);
                                    lRechnungsInformation.setValue("REIN_RECG_ID", lRechnung);
                                    lRechnungsInfoMap.put(lKey, lRechnungsInformation);
                                }
                                lRechnungsInformation.setMoney("REIN_BETRAG", "REIN_WAEH_ID", lBetrag);
                                if (lRechnungsInformation.getMaxBetrag() != null && lRechnungsInformation.getMaxBetrag().isSmallerThan(lBetrag))
                                    lRechnungsInformation.setMoney("REIN_MAX_BETRAG", "REIN_WAEH_ID", lBetrag);
                            }
                        }
                    }
                }
            }
            ArrayList<RechnungsInformation> lInfoList = lRechnungsInfoMap.values().stream().filter(pRechnungsInfos -> pRechnungsInfos.getBetrag() != null || pRechnungsInfos.getTage()!= null)
                    .map(pRechnungsInfos -> {
                        String lBezeichnung = pRechnungsInfos.getBezeichnung();
                        if (lBezeichnung != null && lBezeichnung.length() > lFieldWidth) {
                            pRechnungsInfos.setValue("REIN_BEZEICHNUNG", lBezeichnung.substring(0, lFieldWidth));
                        }
                        return pRechnungsInfos;
                    }).collect(Collectors.toCollection(ArrayList::new));
            lRechnung.setRechnungsInformationen(lInfoList);
        }
    }

    private void checkFaktorBrandenburgAlloheim() throws DanValidationException {
        if (CustomID5182.isAktive() && Bundesland.getBundesland(3).equals(Application.getInstance().getDanConnection().getCurrentMandant().getBundesland())) {
            ArrayList<RechnungsPruefung> lArrayList = new ArrayList<>(iPruefungen.values());
            Optional<RechnungsPruefung> lMin = lArrayList.stream().min(Comparator.comparing(RechnungsPruefung::getAbrechnungVon));
            if (lMin.isPresent()) {
                DanDate lEnde2016 = new DanDate(31, 12, 2016);
                DanDate lAnfang2017 = new DanDate(1, 1, 2017);
                DanDate lVon = lMin.get().getAbrechnungVon().getMonatsanfang();
                DanDate lBis = lMin.get().getAbrechnungBis().getMonatsende();
                Double lTageImMonat = Application.getInstance().getDanConnection().getCurrentMandant().getDurchschnittlicheTageImMonat();
                if (lVon.isSmallerThanOrEqualToOhneZeit(lEnde2016)) {
                    if (lBis.isGreaterThanOrEqualToOhneZeit(lAnfang2017)) {
                        throw new DanValidationException("Eine jahresübergreifende Abrechnung ist aufgrund unterschiedlicher Faktoren in den Jahren 2016 und 2017 in Brandenburg nicht möglich. Bitte rechnen Sie die Jahre getrennt voneinander ab.");
                    } else if (lTageImMonat == null || lTageImMonat.doubleValue() == 30.42) {
                        throw new DanValidationException("Eine Abrechnung ist in Brandenburg 2016 nicht mit einem Faktor von 30,42 möglich. " +
                                "Bitte ändern sie die Einstellung 'Durchschnittstage im Monat' in den Leistungsoptionen der Mandantenverwaltung entsprechend ab.");
                    }
                } else if (lBis.isGreaterThanOrEqualToOhneZeit(lAnfang2017) && (lTageImMonat == null || lTageImMonat.doubleValue() != 30.42)) {
                    throw new DanValidationException("Eine Abrechnung ist in Brandenburg 2017 nur mit einem Faktor von 30,42 möglich. " +
                            "Bitte ändern sie die Einstellung 'Durchschnittstage im Monat' in den Leistungsoptionen der Mandantenverwaltung auf 30,42 ab.");
                }
            }
        }
    }

    private void initRechnungsPruefungen(ArrayList<Bewohner> pBewohnerListe, boolean pAutomatik, boolean pAuchGesperrte, DanDate pVon, DanDate pBis) throws Exception {
        SystemParameter lAbrechnungMitDanAbParam = SystemParameter.getParameterForCurrentMand("MANDANT_ABRECHNUNG_MIT_DAN_AB");
        DanDate lAbrechnungMitDanAb = null;
        if (lAbrechnungMitDanAbParam != null) {
            lAbrechnungMitDanAb = lAbrechnungMitDanAbParam.getWertDanDate();
        }
        Map<Bewohner, RechnungsPruefZeitraum> lMap;
        if (pBewohnerListe.size() == 1) {  // Einzelabrechnung
            lMap = new HashMap<>();
            lMap.put(pBewohnerListe.get(0), RechnungsPruefZeitraum.getPruefZeitraum(pBewohnerListe.get(0).getId(), Application.getInstance().getDanConnection()));
        } else {
            ArrayList<RechnungsPruefZeitraum> lPruefZeitraeumeList = BusinessObjectUtil.queryAll(RechnungsPruefZeitraum.class);
            lMap = lPruefZeitraeumeList.stream().collect(Collectors.toMap(RechnungsPruefZeitraum::getBewohner, Function.identity()));
        }
        for (int i = 0; i < pBewohnerListe.size(); i++) {
            initRechnungsPruefung(pBewohnerListe.get(i), pAutomatik, pAuchGesperrte, pVon, pBis, lAbrechnungMitDanAb, lMap.get(pBewohnerListe.get(i)));
        }
    }

    private void initRechnungsPruefung(Bewohner pBewohner, boolean pAutomatik, boolean pAuchGesperrte, DanDate pVon, DanDate pBis, DanDate pAbrechnungMitDanAb, RechnungsPruefZeitraum pRechnungsPruefZeitraum) throws Exception {
        if ((pBewohner.getAbrechnungsSperre() == false) || (pAuchGesperrte)) {
            DanDate lVon = pVon;
            DanDate lBis = pBis;

            if (pAutomatik) {
                // Automatik -> erst ab Vormonat berücksichtigen
                lVon = pVon.getPreviousMonth().getMonatsanfang();
                if (pRechnungsPruefZeitraum != null) {
                    if (lVon.isGreaterThan(pRechnungsPruefZeitraum.getGueltigVon())) {
                        lVon = pRechnungsPruefZeitraum.getGueltigVon();
                    }
                }
                if (pAbrechnungMitDanAb != null) {
                    if (pAbrechnungMitDanAb.isGreaterThan(lVon)) {
                        lVon = pAbrechnungMitDanAb;
                    }
                }
            }
            iPruefungen.put(pBewohner.getId(), new RechnungsPruefung(pBewohner, pRechnungsPruefZeitraum, lVon, lBis));
        }
    }

    private RechnungsPosition getGutschriftsPosition(RechnungsPosition pAltePosition, Rechnung pAlteRechnung) throws Exception {
        RechnungsPosition gegenbuchung = (RechnungsPosition) pAltePosition.clone();

        // Beträge umkehren
        gegenbuchung.setBetrag(gegenbuchung.getBetrag().negate());
        gegenbuchung.setGesamtSumme(gegenbuchung.getGesamtSumme().negate());

        gegenbuchung.setAlteID(gegenbuchung.getId());

        Money zuzahlung = gegenbuchung.getZuzahlung();
        if (zuzahlung != null) {
            gegenbuchung.setZuzahlung(zuzahlung.negate());
        }

        // Transaktionsbezug löschen
        gegenbuchung.setTransactionIdentification(null);

        gegenbuchung.setStornoVon(pAltePosition);

        if (gegenbuchung.getLeistung().getPflegeart() != null) {
            gegenbuchung.getLeistung().setPflegeart(iCache.getPflegeart(gegenbuchung.getLeistung().getPflegeart().getId()));
        } else {
            LeistungsplanungsCache cache = iKorrekturPlanungsCacheMap.get(pAltePosition.getBewohner());
            if (cache == null) {
                cache = new LeistungsplanungsCache(pAltePosition.getBewohner(), isBewerber, pAltePosition.getGueltigVon().clone(), pAltePosition.getGueltigBis().clone(), iCache);
                iKorrekturPlanungsCacheMap.put(pAltePosition.getBewohner(), cache);
            }
            Leistungsplanung lLeistungsplanung = new Leistungsplanung(pAltePosition.getBewohner(), isBewerber, pAltePosition.getGueltigVon(), null, cache,
                    iDanConnection, iCache, null, iCache.getBudgetCache(), false, true);
            lLeistungsplanung.loadAufnahmen();
            lLeistungsplanung.createPflegeartAbhaengigeZeitraeume();
            // Pflegeart über die Leistungsplanung ermitteln
            gegenbuchung.setPflegeartIdFuerAbrechnung(lLeistungsplanung.getPflegeartId(pAltePosition.getGueltigVon(), pAltePosition.getGueltigBis()));
        }

        if ((Leistungsplanung.SORTIER_NR_EIGENANTEIL_VERTEILUNG.equals(gegenbuchung.getSortierNr()) == false)
                && (Leistungsplanung.SORTIER_NR_PFLEGEPAUSCHALE.equals(gegenbuchung.getSortierNr()) == false)
                && (Leistungsplanung.SORTIER_NR_ANTEILE.equals(gegenbuchung.getSortierNr()) == false)) {
            gegenbuchung.setSortierNr(Leistungsplanung.SORTIER_NR_DEFAULT);
        }

        setStornoText(gegenbuchung, pAlteRechnung);

        RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(pAltePosition.getBewohner().getId());
        DanDate bisMonat = iAbrechnungBis;

        WBBudgetCache lBudgetCache = iCache.getBudgetCache();
        ArrayList<BewohnerBudget> lBewohnerBudgets = lBudgetCache.getBewohnerBudgets(pAltePosition.getBewohner()); // Alle Bewohner-Budgets
        for (BewohnerBudget lBudget : lBewohnerBudgets) {
            WBBewohnerBudgetHandler lBewohnerBudgetHandler = lBudgetCache.getBewohnerBudgetHandler(lBudget, iAbrechnungBis);
            ArrayList<BudgetPosition> lDbPositionenBewohner = lBewohnerBudgetHandler.getDBPositionenBewohner();
            for (BudgetPosition lPos : lDbPositionenBewohner) {
                if (pAltePosition.equals(lPos.getRechnungsPosition())) {
                    iCache.getBudgetCache().getBewohnerBudgetHandler(lPos.getBewohnerBudget(), bisMonat).createAndAddStornoPosition(lPos, gegenbuchung);
                }
            }
        }
        return gegenbuchung;
    }

    private ArrayList<BudgetPosition> queryBudgetPositionen(RechnungsPosition pPosition) {
        try {
            ArrayList<BudgetPosition> lBudgetPosition = pPosition.getBudgetPosition();
            // Wenn an der Position noch keine Budgetpositionen hängen und die Position eine Id hat, passende Budgetposition suchen
            if (lBudgetPosition == null && pPosition.getId() != null) {
                lBudgetPosition = new ArrayList<>();
                BudgetPosition lBudgetPos = findBudgetPosition(pPosition);
                if (lBudgetPos != null)
                    lBudgetPosition.add(lBudgetPos);
                pPosition.addBudgetPosition(lBudgetPosition);
            }
            return lBudgetPosition;
        } catch (Exception lEx) {
            throw new DanWrappedRunTimeException(lEx);
        }
    }

    private BudgetPosition findBudgetPosition(RechnungsPosition pPosition) throws Exception {
        WBBudgetCache lBudgetCache = iCache.getBudgetCache();
        ArrayList<BewohnerBudget> lBewohnerBudgets = lBudgetCache.getBewohnerBudgets(pPosition.getBewohner()); // Alle Bewohner-Budgets
        for (BewohnerBudget lBudget : lBewohnerBudgets) {
            WBBewohnerBudgetHandler lBewohnerBudgetHandler = lBudgetCache.getBewohnerBudgetHandler(lBudget, iAbrechnungBis);
            ArrayList<BudgetPosition> lDbPositionenBewohner = lBewohnerBudgetHandler.getDBPositionenBewohner();
            for (BudgetPosition lPosition : lDbPositionenBewohner) {
                if (pPosition.equals(lPosition.getRechnungsPosition()) && !lPosition.getBetrag().isNull()) // Budgetpositionen mit Betrag null werden übergangen
                    return lPosition;
            }
        }
        return null;
    }
}
