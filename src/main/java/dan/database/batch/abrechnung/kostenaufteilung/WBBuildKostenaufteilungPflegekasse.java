/*
 * Builds the Pflegekasse cost-split rows for one payer relationship and period, and appends them
 * to a shared result list instead of returning them. buildKostenaufteilung first makes rows for
 * automatically split individual services. It then branches on the care type: full inpatient care
 * gets intensive-care, ordinary, Besitzstandsschutz and Leistungszuschlag rows; short-term and
 * respite care get budget rows; day care gets one share row plus Entlastungsbetrag rows. Each
 * Pflegekasse row is built by buildPKRow, which applies an automatic Beihilfe split and can hand
 * the row to WBBuildKostenaufteilungRest. Periods are intersected, merged and gap-filled with the
 * inherited BereichHandler, comparator, changer and merge handler.
 */
package dan.database.batch.abrechnung.kostenaufteilung;

import dan.application.Application;
import dan.database.batch.abrechnung.Leistungsplanung;
import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.Intensivpflege_Historie;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Prozentsatz;
import dan.util.bereiche.BereichHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * Supplies the Pflegekasse-specific hooks of WBBuildKostenaufteilungBeziehung. The base sort
 * number, the cache, the care type, the requested period and the period helpers all come from that
 * base class.
 */
public class WBBuildKostenaufteilungPflegekasse extends WBBuildKostenaufteilungBeziehung
{
   /**
    * Receives overlap errors from addUeberschneidungsfehler, which is its only reader.
    */
   private final Leistungsplanung iLeistungsplanung;
   
   /**
    * The sort number passed here is the base for all rows. buildKostenaufteilung raises a local
    * copy per group, so the inherited value stays unchanged between calls.
    */
   public WBBuildKostenaufteilungPflegekasse(LeistungsplanungsCache pLeistungsplanungsCache, BereichHandler.Bereich<DanDate> pBereich, Leistungsplanung pLeistungsplanung, Long pSortierNr, PflegeartTyp pPflegeartTyp)
   {
      super(pLeistungsplanungsCache, pBereich, pSortierNr, pPflegeartTyp);
      iLeistungsplanung = pLeistungsplanung; // Kann null sein.
   }

   /**
    * A relationship counts only when its payer type is Pflegekasse and it is either not privately
    * insured or billed separately. A null Privatversichert flag counts as not private. The casts
    * are reached only after the type check passes, because && short-circuits.
    */
   protected boolean isBeziehungRelevant(KostentraegerBeziehung pBeziehung)
   {
      return pBeziehung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt()) && (!Boolean.TRUE.equals(((PflegekassenBeziehung)pBeziehung).getPrivatversichert()) || Boolean.TRUE.equals(((PflegekassenBeziehung)pBeziehung).getSeparateRechnung()));
   }

   /**
    * Reports an overlap of Pflegekasse cost splits to the planning object when one was given.
    */
   protected void addUeberschneidungsfehler()
   {
      if (iLeistungsplanung != null) // Kann null sein.
         iLeistungsplanung.addKostenaufteilungPKUeberschneidungsFehler();
   }

   /**
    * Always returns null. Every row goes into pReturnList in the order it is built, and the Rest
    * builders started from buildPKRow write into the same list. The local sort number starts at
    * the base. It rises by one after the automatic-service rows and by two between the later
    * groups.
    */
   protected KostenaufteilungStationaer buildKostenaufteilung(BereichHandler.Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung, ArrayList<KostenaufteilungStationaer> pReturnList, ArrayList<KostenaufteilungStationaer> pReturnListComplete) throws Exception
   {
      long lSortierNr = iSortierNr;
      ArrayList<Leistung> lAutoPKKostenaufteilungLeistungen = iLeistungsplanungsCache.queryAutoPKKostenaufteilungLeistungen();
      // Automatic services are handled only when the cache reports any. Otherwise the sort number
      // is not raised, and the care-type rows start at the base number.
      if (!lAutoPKKostenaufteilungLeistungen.isEmpty())
      {
         ArrayList<BereichHandler.Bereich<DanDate>> lAutomatikZeitraeumeList = new ArrayList<>();
         // Periods come only from services that have no care type, or whose care type matches this
         // builder's, or from all services when the builder has no care type. Each period is
         // widened to whole months, and null ends stay open. For example, a service valid from
         // mid-March to mid-June gives the start of March to the end of June.
         for (Leistung lLeistung : lAutoPKKostenaufteilungLeistungen)
            if (lLeistung.getPflegeart() == null || iPflegeartTyp == null || iPflegeartTyp.equals(iLeistungsplanungsCache.getAbrechnungsCache().getPflegeart(lLeistung.getPflegeart().getId()).getTyp()))
            {
               DanDate lAutomatikGueltigVon = lLeistung.getAutomatikGueltigVon();
               DanDate lAutomatikGueltigBis = lLeistung.getAutomatikGueltigBis();
               lAutomatikZeitraeumeList.add(new BereichHandler.WBBereich(lAutomatikGueltigVon == null ? null : lAutomatikGueltigVon.getMonatsanfang(), lAutomatikGueltigBis == null ? null : lAutomatikGueltigBis.getMonatsende()));
            }
         // Sorting before merging lets overlapping service periods collapse into one. The result
         // is then clipped to pBereich so no row reaches outside the requested period.
         lAutomatikZeitraeumeList = iBereichHandler.zusammenfuegenAlleZeitueberlappungen(iBereichHandler.sort(lAutomatikZeitraeumeList, iComparator), iComparator, iChanger, iMergeHandler);
         lAutomatikZeitraeumeList = iBereichHandler.getLogicalAND(lAutomatikZeitraeumeList, DanUtil.createArrayList(new BereichHandler.Bereich[] {pBereich}), iComparator, iChanger, iMergeHandler);
         for (BereichHandler.Bereich<DanDate> lBereich : lAutomatikZeitraeumeList)
         {
            // The filter gives the same list for every period. Each merged period therefore gets
            // one row per individual service, meaning one without a service type, that passes the
            // care-type test.
            ArrayList<Leistung> lLeistungenList = lAutoPKKostenaufteilungLeistungen.stream().filter(pLeistung -> (pLeistung.getLeistungstyp() == null)).collect(Collectors.toCollection(ArrayList::new)); // Einzelleistungen als einzelne Zeilen erzeugen.
            if (!lLeistungenList.isEmpty())
            {
               for (Leistung lLeistung : lLeistungenList)
                  if (lLeistung.getPflegeart() == null || iPflegeartTyp == null || iPflegeartTyp.equals(iLeistungsplanungsCache.getAbrechnungsCache().getPflegeart(lLeistung.getPflegeart().getId()).getTyp()))
                     pReturnList.add(buildPKRow(lBereich, pBeziehung, pReturnList, lSortierNr, (pKostenaufteilungStationaer, pPKBeihilfesatz) -> setAutoPKLeistungen(pKostenaufteilungStationaer, pPKBeihilfesatz, lLeistung, false)));
            }
            // setAutoPKLeistungen receives null as the service here, so this single extra row
            // carries only the §43b service type. It does not carry the services themselves.
            if (lAutoPKKostenaufteilungLeistungen.stream().anyMatch(pLeistung -> Leistungstyp.createTyp43bSGBXI().equals(pLeistung.getLeistungstyp())))
               pReturnList.add(buildPKRow(lBereich, pBeziehung, pReturnList, lSortierNr, (pKostenaufteilungStationaer, pPKBeihilfesatz) -> setAutoPKLeistungen(pKostenaufteilungStationaer, pPKBeihilfesatz, null, true))); // Zusammenfassen für alle Leistungen nach § 43b.
         }
         // The next groups then sort after the automatic-service rows.
         lSortierNr += 1;
      }
      if (PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(iPflegeartTyp))
      {
         ArrayList<BereichHandler.Bereich<DanDate>> lIntensivpflegeBereicheList = new ArrayList<>();
         // Without read rights for intensive care, this list stays empty. The gap search below
         // then treats the whole of pBereich as free, and no intensive-care rows are made.
         if (Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN_PLANUNG_INTENSIVPFLEGE))
         {
            // Histories are fetched for the builder's own period and then clipped to pBereich by
            // the logical AND below.
            ArrayList<Intensivpflege_Historie> lIntensivpflegehistorien = iLeistungsplanungsCache.queryIntensivhistorien((DanDate)iBereich.getVon(), (DanDate)iBereich.getBis());
            for (Intensivpflege_Historie lHistorie : lIntensivpflegehistorien)
               lIntensivpflegeBereicheList.add(new BereichHandler.WBBereich(lHistorie.getGueltigVon(), lHistorie.getGueltigBis()));
            lIntensivpflegeBereicheList = iBereichHandler.sort(lIntensivpflegeBereicheList, iComparator);
            lIntensivpflegeBereicheList = iBereichHandler.getLogicalAND(DanUtil.buildArrayList(pBereich), lIntensivpflegeBereicheList, iComparator, iChanger, iMergeHandler);
            // Each intensive-care period gets its own share row. addVollstationaerTypen then finds
            // intensive care within that period and leaves out Unterkunft and Verpflegung.
            for (BereichHandler.Bereich<DanDate> lBereiche : lIntensivpflegeBereicheList)
               createPflegekassenRow(pReturnList, lBereiche, pBeziehung, lSortierNr, (pKostenaufteilungStationaer, pPKBeihilfesatz )-> setVollstationaer(pKostenaufteilungStationaer, pPKBeihilfesatz, true, lBereiche), BudgetKennzeichen.ANTEIL_PFLEGEKASSE);
         } // Intensivpflege-Historien.
         // The ordinary rows cover the parts of pBereich that no intensive-care period covers.
         // These parts are split at facility-change months before any row is made.
         ArrayList<BereichHandler.Bereich<DanDate>> lBereichOhneIntensivpflegeList = iBereichHandler.sucheLeereBereiche(pBereich.getVon(), pBereich.getBis(), lIntensivpflegeBereicheList, iComparator, iChanger, iMergeHandler);
         lBereichOhneIntensivpflegeList = iBereichHandler.sort(lBereichOhneIntensivpflegeList, iComparator);
         lBereichOhneIntensivpflegeList = splitEinrichtungswechselBereiche(lBereichOhneIntensivpflegeList);
         for (BereichHandler.Bereich<DanDate> lBereiche : lBereichOhneIntensivpflegeList)
            createPflegekassenRow(pReturnList, lBereiche, pBeziehung, lSortierNr, (pKostenaufteilungStationaer, pPKBeihilfesatz )-> setVollstationaer(pKostenaufteilungStationaer, pPKBeihilfesatz, true, lBereiche), BudgetKennzeichen.ANTEIL_PFLEGEKASSE);
         // Steps of two keep the number after each group free. buildPKRow gives Beihilfe rows the
         // row's own sort number plus one. With a base of 10 and no automatic services, for
         // example, the groups sort at 10 and 12, and Beihilfe rows sit at 11 and 13.
         lSortierNr += 2;
         // Besitzstandsschutz rows come only from budget periods. No automatic row fills the days
         // without such a budget.
         createGGFBesitzstandsschutz(getBudgetZeitraeume(BudgetKennzeichen.BESITZSTANDSSCHUTZ, pBereich).getMainBudgetMap(), lSortierNr, pBeziehung, pReturnList);
         // Leistungszuschlag rows are made only when the period is open-ended or ends after the
         // fixed cut-off in the code. They share the sort number of the Besitzstandsschutz rows.
         if (pBereich.getBis() == null || ((DanDate)pBereich.getBis()).isGreaterThan(new DanDate(31, 12, 2021)))
         {
            ArrayList<BereichHandler.Bereich<DanDate>> lPflegegradList = new ArrayList<>();
            ArrayList<Pflegestufenhistorie> lPflegegrad = iLeistungsplanungsCache.queryPflegestufenhistorie((DanDate)pBereich.getVon(), (DanDate)pBereich.getBis());
            // Only histories whose Pflegestufe passes isGrad2_5 count. Each one is widened to
            // whole months, and an open end stays open.
            for (Pflegestufenhistorie lHistorie : lPflegegrad)
               if (lHistorie.getPflegestufe().isGrad2_5())
                  lPflegegradList.add(new BereichHandler.WBBereich(lHistorie.getGueltigVon().getMonatsanfang(), lHistorie.getGueltigBis() != null ? lHistorie.getGueltigBis().getMonatsende() : lHistorie.getGueltigBis()));
            lPflegegradList = iBereichHandler.sort(lPflegegradList, iComparator);
            lPflegegradList = iBereichHandler.zusammenfuegenAlleZeitueberlappungen(lPflegegradList, iComparator, iChanger, iMergeHandler);
            // The range starts at the later of pBereich's start and the day after the cut-off, and
            // excludes the intensive-care periods. It then keeps only days with a qualifying grade
            // and joins adjacent pieces, so touching periods give one row instead of several.
            ArrayList<BereichHandler.Bereich<DanDate>> lListVonDatumGroesserAls2022 = iBereichHandler.sucheLeereBereiche(DanDate.getMaximum((DanDate)pBereich.getVon(), new DanDate(01,01,2022)), pBereich.getBis(), lIntensivpflegeBereicheList, iComparator, iChanger, iMergeHandler);
            lListVonDatumGroesserAls2022 = iBereichHandler.getLogicalAND(lListVonDatumGroesserAls2022, lPflegegradList, iComparator, iChanger, iMergeHandler);
            lListVonDatumGroesserAls2022 = iBereichHandler.zusammenfuegenAlleNachbarn(lListVonDatumGroesserAls2022, iComparator, iChanger, iMergeHandler);
            for (BereichHandler.Bereich<DanDate> lBereiche : lListVonDatumGroesserAls2022)
               createPflegekassenRow(pReturnList, lBereiche, pBeziehung, lSortierNr, (pKostenaufteilungStationaer, pPKBeihilfesatz )-> setVollstationaerLeistungszuschlag(pKostenaufteilungStationaer, pPKBeihilfesatz, true), BudgetKennzeichen.LEISTUNGSZUSCHLAG_43C);
         }
      }
      else if (PflegeartTyp.KURZZEITPFLEGE.equals(iPflegeartTyp) || PflegeartTyp.VERHINDERUNGSPFLEGE.equals(iPflegeartTyp))
      {
         // The care type selects the main budget kind. The main budget of that kind, its increase
         // budget and then the Entlastungsbetrag budget each get rows only where a budget exists.
         // They form three sort groups two apart, for example 10, 12 and 14.
         BudgetZeitraeume lBudgetZeitraeume;
         if (PflegeartTyp.KURZZEITPFLEGE.equals(iPflegeartTyp))
            lBudgetZeitraeume = getBudgetZeitraeume(BudgetKennzeichen.KURZZEITPFLEGE, pBereich);
         else
            lBudgetZeitraeume = getBudgetZeitraeume(BudgetKennzeichen.VERHINDERUNGSPFLEGE, pBereich);
         createGGFTeilstationaer(lBudgetZeitraeume.getMainBudgetMap(), lSortierNr, pBereich, pBeziehung, pReturnList);
         lSortierNr += 2;
         createGGFTeilstationaer(lBudgetZeitraeume.getErhoehungsBudgetMap(), lSortierNr, pBereich, pBeziehung, pReturnList);
         lSortierNr += 2;
         createGGFTeilstationaer(getBudgetZeitraeume(BudgetKennzeichen.ENTLASTUNGSBETRAG, pBereich).getMainBudgetMap(), lSortierNr, pBereich, pBeziehung, pReturnList);
      }
      else if (PflegeartTyp.TAGESPFLEGE.equals(iPflegeartTyp))
      {
         // Day care gets a share row over the whole period, split by ANTEIL_PFLEGEKASSE budgets.
         // Entlastungsbetrag budget rows follow two sort numbers later.
         createPflegekassenRow(pReturnList, pBereich, pBeziehung, lSortierNr, (pKostenaufteilungStationaer, pPKBeihilfesatz )-> setTagespflege(pKostenaufteilungStationaer, pPKBeihilfesatz), BudgetKennzeichen.ANTEIL_PFLEGEKASSE);
         lSortierNr += 2;
         createGGFTeilstationaer(getBudgetZeitraeume(BudgetKennzeichen.ENTLASTUNGSBETRAG, pBereich).getMainBudgetMap(), lSortierNr, pBereich, pBeziehung, pReturnList);
      }
      return null;
   }

   /**
    * Splits a period whose last month contains a facility change but whose first month does not.
    * This way only that last month loses Unterkunft and Verpflegung in addVollstationaerTypen,
    * which checks each row's end date. For example, mid-March to mid-June with a change in June
    * becomes mid-March to the end of May plus the start of June to mid-June. Periods that start in
    * a change month, do not end in one, or have an open end pass through unchanged.
    */
   private ArrayList<BereichHandler.Bereich<DanDate>> splitEinrichtungswechselBereiche(ArrayList<BereichHandler.Bereich<DanDate>> pBereichOhneIntensivpflegeList)
   {
      ArrayList<BereichHandler.Bereich<DanDate>> lList = new ArrayList<>();
      for (BereichHandler.Bereich<DanDate> lBereiche : pBereichOhneIntensivpflegeList)
      {
         if (isMonatMitEinrichtungswechsel((DanDate)lBereiche.getBis()) && !isMonatMitEinrichtungswechsel((DanDate)lBereiche.getVon()))
         {
            lList.add(new BereichHandler.WBBereich(lBereiche.getVon(), ((DanDate)lBereiche.getBis()).getPreviousMonth().getMonatsende()));
            lList.add(new BereichHandler.WBBereich(((DanDate)lBereiche.getBis()).getMonatsanfang(), lBereiche.getBis()));
         }
         else
            lList.add(lBereiche);
      }
      return lList;
   }

   /**
    * Builds share rows for pBereich in two passes. First, each budget period that meets pBereich
    * gets rows tagged with that budget and pBudgetKennzeichen. Then the parts of pBereich that no
    * budget period covers get automatic rows without a budget. For example, a yearly period with
    * one budget from April to June yields a budget row for April to June and automatic rows for
    * January to March and July to December.
    */
   private void createPflegekassenRow(ArrayList<KostenaufteilungStationaer> pReturnList, BereichHandler.Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung, long pSortierNr, BiConsumer<KostenaufteilungStationaer, Prozentsatz> pFuelleKostenaufteilung, BudgetKennzeichen pBudgetKennzeichen) throws Exception
   {
      BudgetZeitraeume lBudgetZeitraeume = getBudgetZeitraeume(pBudgetKennzeichen, pBereich); // Die Zeiträume mit Budget ermitteln.
      HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> lMainBudgetMap = lBudgetZeitraeume.getMainBudgetMap();
      ArrayList<BereichHandler.Bereich<DanDate>> lAutomatischeZeitraeume;
      if (lMainBudgetMap != null && !lMainBudgetMap.isEmpty())
      {
         ArrayList<BereichHandler.Bereich<DanDate>> lBudgetBereiche = new ArrayList<>();
         ArrayList<BereichHandler.Bereich<DanDate>> lGesamtBereich = new ArrayList<>();
         lGesamtBereich.add(pBereich);
   
         for (Budget lBudget : lMainBudgetMap.keySet())
            for (BereichHandler.Bereich<DanDate> lBereich : lMainBudgetMap.get(lBudget))
            {
               // Every budget period is collected for the gap search, including periods that turn
               // out not to meet pBereich.
               lBudgetBereiche.add(lBereich);
               ArrayList<BereichHandler.Bereich<DanDate>> lBudgetBereichListe = new ArrayList<>();
               lBudgetBereichListe.add(lBereich);
               ArrayList<BereichHandler.Bereich<DanDate>> lLogicalAND = iBereichHandler.getLogicalAND(lGesamtBereich, lBudgetBereichListe, iComparator, iChanger, iMergeHandler);
               if (!lLogicalAND.isEmpty()) // Der Budgetzeitraum kann außerhalb des angefragten Bereichs liegen.
               {
                  // buildKostenaufteilungsBereiche receives the rows built so far and may return
                  // several pieces. Each piece becomes its own row.
                  ArrayList<BereichHandler.Bereich<DanDate>> lZusammenbereicheList = buildKostenaufteilungsBereiche(pReturnList, lLogicalAND.get(0)); // Es muss sichergestellt sein, dass nur ein Bereich kommt.
                  for (BereichHandler.Bereich<DanDate> lZusammenbereiche : lZusammenbereicheList)
                     pReturnList.add(buildPKRow(lZusammenbereiche, pBeziehung, pReturnList, pSortierNr, (pKostenaufteilungStationaer, pBeihilfesatz) -> { pFuelleKostenaufteilung.accept(pKostenaufteilungStationaer, pBeihilfesatz);  pKostenaufteilungStationaer.setValue("KOAS_BUDG_ID", lBudget); pKostenaufteilungStationaer.setValue("KOAS_TYP", pBudgetKennzeichen); }));
               }
            } // Alle Zeiträume des Mainbudgets; erst hier wird gesplittet.
      
         lAutomatischeZeitraeume = iBereichHandler.sucheLeereBereiche(pBereich.getVon(), pBereich.getBis(), lBudgetBereiche, iComparator, iChanger, iMergeHandler); // Die Bereiche zwischen den Budgetbereichen über den Automatikfall bearbeiten.
      }
      else
      {
         lAutomatischeZeitraeume = new ArrayList<>();
         lAutomatischeZeitraeume.add(pBereich); // Ohne Budget alles über den Automatikfall erledigen.
      }

      // Automatic rows go through the same splitting. They keep the type set by the callback and
      // carry no budget id.
      for (BereichHandler.Bereich<DanDate> lBereich : lAutomatischeZeitraeume)
      {
         ArrayList<BereichHandler.Bereich<DanDate>> lZusammenbereicheList = buildKostenaufteilungsBereiche(pReturnList, lBereich);
         for (BereichHandler.Bereich<DanDate> lSplitBereich : lZusammenbereicheList)
            pReturnList.add(buildPKRow(lSplitBereich, pBeziehung, pReturnList, pSortierNr, pFuelleKostenaufteilung));
      }
   }

   /**
    * Reuses the Vollstationaer type and label but not its service list. It attaches care, training
    * levy and transport instead, so day-care rows built here never include Unterkunft or
    * Verpflegung.
    */
   private void setTagespflege(KostenaufteilungStationaer pKostenaufteilungStationaer, Prozentsatz pPKBeihilfesatz)
   {
      setVollstationaer(pKostenaufteilungStationaer, pPKBeihilfesatz, false, null);
      ArrayList<Leistungstyp> lList = new ArrayList<Leistungstyp>();
      lList.add(Leistungstyp.createTypPflegeleistung());
      lList.add(Leistungstyp.createTypAusbildungsumlage());
      lList.add(Leistungstyp.createTypTransport());
      addLeistungstypen(pKostenaufteilungStationaer, lList);
   }
   
   /**
    * Unlike createPflegekassenRow, only budget periods produce rows here, and days without a
    * budget get none. A null map adds nothing.
    */
   private void createGGFTeilstationaer(HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> pBudgetMap, long pSortierNr, BereichHandler.Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung, ArrayList<KostenaufteilungStationaer> pReturnList) throws Exception
   {
      if (pBudgetMap != null)
      {
         ArrayList<BereichHandler.Bereich<DanDate>> lGesamtBereich = new ArrayList<>();
         lGesamtBereich.add(pBereich);
         for (Budget lBudget : pBudgetMap.keySet())
            for (BereichHandler.Bereich<DanDate> lBereich : pBudgetMap.get(lBudget))
            {
               ArrayList<BereichHandler.Bereich<DanDate>> lBudgetBereichListe = new ArrayList<>();
               lBudgetBereichListe.add(lBereich);
               ArrayList<BereichHandler.Bereich<DanDate>> lLogicalAND = iBereichHandler.getLogicalAND(lGesamtBereich, lBudgetBereichListe, iComparator, iChanger, iMergeHandler);
               if (!lLogicalAND.isEmpty()) // Der Budgetzeitraum kann außerhalb des angefragten Bereichs liegen.
               {
                  ArrayList<BereichHandler.Bereich<DanDate>> lZusammenbereicheList = buildKostenaufteilungsBereiche(pReturnList, lLogicalAND.get(0)); // Es muss sichergestellt sein, dass nur ein Bereich kommt.
                  for (BereichHandler.Bereich<DanDate> lZusammenbereiche : lZusammenbereicheList)
                     pReturnList.add(buildPKRow(lZusammenbereiche, pBeziehung, pReturnList, pSortierNr, (pKostenaufteilungStationaer, pPKBeihilfesatz) -> setTeilstationaer(pKostenaufteilungStationaer, pPKBeihilfesatz, lBudget)));
               }
            } // Alle Zeiträume des Budgets; erst hier wird gesplittet.
      }
   }

   /**
    * The row type follows the budget's own marker, which keeps main, increase and
    * Entlastungsbetrag budgets apart. The label is the budget's text plus the Pflegekasse
    * percentage when a Beihilfe split applies.
    */
   private void setTeilstationaer(KostenaufteilungStationaer pKostenaufteilungStationaer, Prozentsatz pPKBeihilfesatz, Budget pBudget)
   {
      pKostenaufteilungStationaer.setValue("KOAS_BUDG_ID", pBudget);
      pKostenaufteilungStationaer.setValue("KOAS_TYP", pBudget.getKennzeichen());
      pKostenaufteilungStationaer.setValue("KOAS_ANTEIL_BEZEICHNUNG", pBudget + (pPKBeihilfesatz != null ? " Pflegekasse " + pPKBeihilfesatz.toStringGgfOhneKomma() + "%" : ""));
      ArrayList<Leistungstyp> lList = new ArrayList<Leistungstyp>();
      if (BudgetKennzeichen.ENTLASTUNGSBETRAG.equals(pBudget.getKennzeichen()))
      { // Beim Entlastungsbetrag alles bis hin zu Unterkunft mit Pflegekasse.
         lList.add(Leistungstyp.createTypUnterkunft());
         lList.add(Leistungstyp.createTypVerpflegung());
         lList.add(Leistungstyp.createTypUnterkunftUndVerpflegung());
         lList.add(Leistungstyp.createTypInvestition());
         lList.add(Leistungstyp.createTypPflegeleistung());
         lList.add(Leistungstyp.createTypAusbildungsumlage());
         lList.add(Leistungstyp.createTypTransport());
      }
      else // Bei anderen Kennzeichen nur Pflegeleistung und Ausbildungsumlage.
      {
         lList.add(Leistungstyp.createTypPflegeleistung());
         lList.add(Leistungstyp.createTypAusbildungsumlage());
      }
      addLeistungstypen(pKostenaufteilungStationaer, lList);
   }

   /**
    * Creates one row for the period and payer, applies the Beihilfe split, runs the fill callback,
    * and lets WBBuildKostenaufteilungRest append dependent rows to pReturnList. The caller adds
    * the returned row, so it lands after those dependent rows.
    */
   private KostenaufteilungStationaer buildPKRow(BereichHandler.Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung, ArrayList<KostenaufteilungStationaer> pReturnList, long pSortierNr, BiConsumer<KostenaufteilungStationaer, Prozentsatz> pBiConsumer) throws Exception
   {
      KostenaufteilungStationaer lKostenaufteilungStationaer = createKostenaufteilungsZeile(pBereich, pBeziehung.getKostentraeger(), pBeziehung.getKostentraegerArt());
      Prozentsatz lBeihilfesatz = ((PflegekassenBeziehung)pBeziehung).getBeihilfe();
      Prozentsatz lPKBeihilfesatz;
      // A split is planned only when a Beihilfe rate exists and automatic planning is switched on.
      // The Pflegekasse then gets the remainder to 100; for example, a Beihilfe rate of 30 gives a
      // share of 70. Otherwise both rates are cleared, so no Beihilfe rows follow and the labels
      // show no percentage.
      if (lBeihilfesatz != null && Boolean.TRUE.equals(((PflegekassenBeziehung)pBeziehung).getBeihilfeAutomatischPlanen()))
      {
         lPKBeihilfesatz = new Prozentsatz(100d - lBeihilfesatz.getSatz());
         lKostenaufteilungStationaer.setValue("KOAS_ANTEIL", lPKBeihilfesatz);
      }
      else
      {
         lPKBeihilfesatz = null;
         lBeihilfesatz = null;
      }
      // The sort number has to be set here, because the Rest builder below reads it back through
      // getSortierNr.
      lKostenaufteilungStationaer.setValue("KOAS_SORTIER_NR", pSortierNr);
      pBiConsumer.accept(lKostenaufteilungStationaer, lPKBeihilfesatz);
      if (lBeihilfesatz != null)
      {
         // The Beihilfe rows take the next sort number, which is the free slot left by the steps
         // of two in buildKostenaufteilung.
         WBBuildKostenaufteilungRest lBuildKostenaufteilungRest = new WBBuildKostenaufteilungRest(iLeistungsplanungsCache, pBereich, lKostenaufteilungStationaer.getSortierNr() + 1, iPflegeartTyp);
         lBuildKostenaufteilungRest.setBeihilfe(lBeihilfesatz, lKostenaufteilungStationaer, Boolean.TRUE.equals(((PflegekassenBeziehung)pBeziehung).getSeparateRechnung())); // Beihilfe.
         lBuildKostenaufteilungRest.buildZeilen(pReturnList, pBereich);
      }
      // For privately insured relationships, the Rest builder writes rows on this row's own sort
      // number. The last of those rows is returned in place of the row built above.
      if (Boolean.TRUE.equals(((PflegekassenBeziehung)pBeziehung).getPrivatversichert()))
      {
         WBBuildKostenaufteilungRest lBuildKostenaufteilungRest = new WBBuildKostenaufteilungRest(iLeistungsplanungsCache, pBereich, pSortierNr, iPflegeartTyp);
         lBuildKostenaufteilungRest.setBeihilfe(null, lKostenaufteilungStationaer, Boolean.TRUE.equals(((PflegekassenBeziehung)pBeziehung).getSeparateRechnung())); // Privatversichert.
         lBuildKostenaufteilungRest.buildZeilen(pReturnList, pBereich);
         // Removing the row first stops the caller's add from listing it twice.
         return pReturnList.remove(pReturnList.size() - 1); // Die zuletzt erzeugte Restzeile wird anstelle der PK-Zeile zurückgegeben.
      }
      return lKostenaufteilungStationaer;
   }
   
   /**
    * Marks the row as an automatic Pflegekasse share. With pMitTypen, the service types depend on
    * intensive care within pBereiche and on a facility change in the row's end month.
    */
   private void setVollstationaer(KostenaufteilungStationaer pKostenaufteilungStationaer, Prozentsatz pPKBeihilfesatz, boolean pMitTypen, BereichHandler.Bereich<DanDate> pBereiche)
   {
      pKostenaufteilungStationaer.setValue("KOAS_TYP", BudgetKennzeichen.ANTEIL_PFLEGEKASSE_AUTOMATISCH);
      pKostenaufteilungStationaer.setValue("KOAS_ANTEIL_BEZEICHNUNG", "Anteil Pflegekasse <Zweck>" + (pPKBeihilfesatz != null ? " " + pPKBeihilfesatz.toStringGgfOhneKomma()  + "%" : ""));
      if (pMitTypen)
         addVollstationaerTypen(pKostenaufteilungStationaer, pBereiche);
   }
   
   /**
    * Passes null as the period, so addVollstationaerTypen does no intensive-care lookup for
    * Besitzstandsschutz rows.
    */
   private void setVollstationaerBesitzstandsschutz(KostenaufteilungStationaer pKostenaufteilungStationaer, Prozentsatz pPKBeihilfesatz, Budget pBudget)
   {
      pKostenaufteilungStationaer.setValue("KOAS_TYP", BudgetKennzeichen.BESITZSTANDSSCHUTZ);
      pKostenaufteilungStationaer.setValue("KOAS_BUDG_ID", pBudget);
      pKostenaufteilungStationaer.setValue("KOAS_ANTEIL_BEZEICHNUNG", "Besitzstandsschutz" + (pPKBeihilfesatz != null ? " " + pPKBeihilfesatz.toStringGgfOhneKomma()  + "%" : ""));
      addVollstationaerTypen(pKostenaufteilungStationaer, null);
   }

   /**
    * The percentage is the Pflegekasse share that buildPKRow derives from the Beihilfe rate, and
    * it is appended to the label. With pMitTypen, the row covers only care and training levy
    * services.
    */
   private void setVollstationaerLeistungszuschlag(KostenaufteilungStationaer pKostenaufteilungStationaer, Prozentsatz pPKLeistungszuschlag, boolean pMitTypen)
   {
      pKostenaufteilungStationaer.setValue("KOAS_TYP", BudgetKennzeichen.LEISTUNGSZUSCHLAG_43C);
      pKostenaufteilungStationaer.setValue("KOAS_ANTEIL_BEZEICHNUNG", "<x> Leistungszuschlag nach \u00a743 c SGB XI" + (pPKLeistungszuschlag != null ? " " + pPKLeistungszuschlag.toStringGgfOhneKomma()  + "%" : ""));
      if (pMitTypen)
         addVollstationaerLeistungszuschlag(pKostenaufteilungStationaer);
   }
   
   private void addVollstationaerLeistungszuschlag(KostenaufteilungStationaer pKostenaufteilungStationaer)
   {
      ArrayList<Leistungstyp> lList = new ArrayList<Leistungstyp>();
      lList.add(Leistungstyp.createTypPflegeleistung());
      lList.add(Leistungstyp.createTypAusbildungsumlage());
      addLeistungstypen(pKostenaufteilungStationaer, lList);
   }

   /**
    * Checked exceptions from the cache are wrapped in DanWrappedRunTimeException because this
    * method runs inside a BiConsumer callback, and accept cannot throw them. Care and training
    * levy are always added; the accommodation types depend on the check below.
    */
   private void addVollstationaerTypen(KostenaufteilungStationaer pKostenaufteilungStationaer, BereichHandler.Bereich<DanDate> pBereiche)
   {
      ArrayList<Intensivpflege_Historie> lIntensivpflegehistorien = null;
      if (Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN_PLANUNG_INTENSIVPFLEGE) && pBereiche != null)
      {
         try
         {
            lIntensivpflegehistorien = iLeistungsplanungsCache.queryIntensivhistorien((DanDate)pBereiche.getVon(), (DanDate)pBereiche.getBis());
         }
         catch (Exception pEx)
         {
            throw new DanWrappedRunTimeException(pEx);
         }
      }
      ArrayList<Leistungstyp> lList = new ArrayList<Leistungstyp>();
      lList.add(Leistungstyp.createTypPflegeleistung());
      lList.add(Leistungstyp.createTypAusbildungsumlage());
      if (DanUtil.isEmpty(lIntensivpflegehistorien) && !isMonatMitEinrichtungswechsel(pKostenaufteilungStationaer.getBis())) // Unterkunft und Verpflegung nur ohne Intensivpflege und ohne Einrichtungswechsel.
      {
         lList.add(Leistungstyp.createTypUnterkunft());
         lList.add(Leistungstyp.createTypVerpflegung());
         lList.add(Leistungstyp.createTypUnterkunftUndVerpflegung());
      }
      addLeistungstypen(pKostenaufteilungStationaer, lList);
   }

   /**
    * Returns true when the last admission history up to the end of the given month ended in that
    * same month and year, was full inpatient care, and has a discharge reason flagged as a
    * facility change. A null date gives false.
    */
   private boolean isMonatMitEinrichtungswechsel(DanDate pStichtag)
   {
      if (pStichtag == null)
         return false;
      Aufnahmehistorie lAufnahme = getLastAufnahmehistorie(pStichtag);
      return lAufnahme != null && lAufnahme.getGueltigBis() != null && lAufnahme.getGueltigBis().getMonth() == pStichtag.getMonth() && lAufnahme.getGueltigBis().getYear() == pStichtag.getYear() && PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(lAufnahme.getPflegeart().getTyp())
            && lAufnahme.getEntlassungsgrund() != null && lAufnahme.getEntlassungsgrund().isEinrichtungswechsel().equals(true);
   }

   /**
    * Fetches histories with an open start up to the end of the given month. It sorts them in
    * reverse natural order and takes the first, which is the greatest by Aufnahmehistorie's
    * compareTo. It returns null when there are none, and cache failures are rethrown unchecked for
    * the callback callers.
    */
   private Aufnahmehistorie getLastAufnahmehistorie(DanDate pStichtag)
   {
      Aufnahmehistorie lAufnahme;
      try
      {
         ArrayList<Aufnahmehistorie> lAufnahmehistorien = iLeistungsplanungsCache.queryAufnahmehistorien(null, pStichtag.getMonatsende());
         if (DanUtil.isEmpty(lAufnahmehistorien))
            return null;
         Collections.sort(lAufnahmehistorien, Collections.reverseOrder());
         lAufnahme = lAufnahmehistorien.get(0);
      }
      catch (Exception pEx)
      {
         throw new DanWrappedRunTimeException(pEx);
      }
      return lAufnahme;
   }

   /**
    * Each period of each Besitzstandsschutz budget is split against the rows built so far, and
    * every piece gets its own row. Unlike createGGFTeilstationaer, this method does not intersect
    * the periods with a requested period.
    */
   private void createGGFBesitzstandsschutz(HashMap<Budget, ArrayList<BereichHandler.Bereich<DanDate>>> pBudgetMap, long pSortierNr, KostentraegerBeziehung pBeziehung, ArrayList<KostenaufteilungStationaer> pReturnList) throws Exception
   {
      if (pBudgetMap != null)
         for (Budget lBudget : pBudgetMap.keySet())
            for (BereichHandler.Bereich<DanDate> lBereich : pBudgetMap.get(lBudget))
            {
               ArrayList<BereichHandler.Bereich<DanDate>> lZusammenbereicheList = buildKostenaufteilungsBereiche(pReturnList, lBereich);
               for (BereichHandler.Bereich<DanDate> lZusammenbereiche : lZusammenbereicheList)
                  pReturnList.add(buildPKRow(lZusammenbereiche, pBeziehung, pReturnList, pSortierNr, (pKostenaufteilungStationaer, pPKBeihilfesatz) -> setVollstationaerBesitzstandsschutz(pKostenaufteilungStationaer, pPKBeihilfesatz, lBudget)));
            }
   }

   /**
    * The label gets the Pflegekasse percentage only when a Beihilfe split applies. The
    * automatic-service loop calls this either with one individual service or with the §43b flag,
    * never both.
    */
   private void setAutoPKLeistungen(KostenaufteilungStationaer pKostenaufteilungStationaer, Prozentsatz pPKBeihilfesatz, Leistung pLeistung, boolean pMitType43)
   {
      pKostenaufteilungStationaer.setValue("KOAS_ANTEIL_BEZEICHNUNG", "Anteil Pflegekasse" + (pPKBeihilfesatz != null ? " " + pPKBeihilfesatz.toStringGgfOhneKomma()  + "%" : ""));
      if (pLeistung != null)
      {
         ArrayList<Leistung> lLeistungen = new ArrayList<Leistung>();
         lLeistungen.add(pLeistung);
         addOtherLeistungen(pKostenaufteilungStationaer, lLeistungen);
      }
      if (pMitType43)
      {
         ArrayList<Leistungstyp> lList = new ArrayList<Leistungstyp>();
         lList.add(Leistungstyp.createTyp43bSGBXI());
         addLeistungstypen(pKostenaufteilungStationaer, lList);
      }
   }

   /**
    * This class sets service types only through the fill callbacks, so this hook contributes a
    * fresh empty list.
    */
   protected ArrayList<Leistungstyp> getLeistungstypen()
   {
      return new ArrayList<Leistungstyp>();
   }
}
