/*
 * Builds invoices (Rechnungen) for a list of residents over a billing period, either as a first
 * run or as a correction run against invoices that already exist. The constructor drives the whole
 * run in a fixed order. It creates one RechnungsPruefung per resident and can take a database
 * lock. It then plans each resident month by month with Leistungsplanung, and createRechnungen
 * groups the planned positions into per-resident invoices and Sammelrechnungen. After that it
 * stornoes or compares old invoices, recalculates sums, books Verwahrgeld and 45b budgets, runs
 * the DTA checks and attaches Rechnungsinformationen and Pflegestufen. Results and messages stay
 * in fields that the public getters read. The caches and helper maps are set to null in the
 * constructor's finally block, so the private steps work only while the constructor runs.
 */
package dan.database.batch.abrechnung;
import dan.application.Application;
import dan.controlling.DanFactory;
import dan.controlling.DanGarbageCollect;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.systemproperties.customids.CustomID216125;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.batch.abrechnung.budget.WBBewohnerBudgetHandler;
import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.database.batch.abrechnung.budget.WBBudgetVerlaufHandler;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.finanz.abrechnung.AbrechnungData;
import dan.finanz.dta.DTA_StammdatenHandler;
import dan.finanz.dta.model.DTA_ExportModel;
import dan.finanz.rechnungReport.RechnungRModel;
import dan.finanz.rechnungReport.RechnungsInformationenRModel;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.shared.DanProgramGarbageCollectHandler;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.BudgetAnspruch;
import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.DatenbankSperre;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Leistungsnachweis;
import dan.stammdaten.businessObjects.LeistungsnachweisReporter;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungPflegestufen;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.RechnungsInformation;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsPruefZeitraum;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.Rentenstelle;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.VerwahrgeldBeziehung;
import dan.stammdaten.businessObjects.Verwahrgeldkasse;
import dan.stammdaten.businessObjects.VerwahrgeldkassePosition;
import dan.stammdaten.businessObjects.util.AusbildungsumlageImEEE;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.PlanPflegeartTyp;
import dan.stammdaten.businessObjects.util.SeparateRechnung43cSGBXIproKasse;
import dan.stammdaten.businessObjects.util.TagespflegeSozialamtLimits;
import dan.stammdaten.businessObjects.util.WBLeistungsWrapper;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.Bundesland;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.DanMath;
import dan.util.DanProgressView;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.Leistungstyp;
import dan.util.Monat;
import dan.util.Money;
import dan.util.Personentyp;
import dan.util.Prozentsatz;
import dan.util.Sammelgruppe;
import dan.util.Uhr;
import dan.util.ZeitPeriode;
import dan.util.bereiche.BereichHandler;
import dan.util.logging.DanLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Erzeugt Rechnungen fuer diverse Kostentraeger des Bewohners.
  * Mit wahlweiser Behandlung von Sammelrechnungen.
  */
/**
 * Klasse für die Rechnungserstellung.
 */
public class Abrechnung implements ColumnNames {

    /**
     * Map key that compares residents by id instead of by object. Different Bewohner instances for
     * the same person therefore share one entry in i45bBewohnerMap and in the 45b budget map built
     * in positionenFuer45bSGBXIEintragen.
     */
    private class Bewohner45bKey {
        private final Bewohner iBewohner;


        public Bewohner45bKey( Bewohner pBewohner ) {
            this.iBewohner = pBewohner;
        }


        @Override
        public int hashCode() {
            // Hash and equals both use only the resident id, so the two stay consistent for the
            // HashMap lookups.
            return this.getBewohner().getId().hashCode();
        }


        @Override
        public boolean equals( Object pObj ) {
            // Equality by resident id; the argument is cast directly, and within this class the
            // key is only compared with other Bewohner45bKey instances.
            return this.getBewohner().getId().equals( ((Bewohner45bKey) pObj).getBewohner().getId() );
        }


        public Bewohner getBewohner() {
            return iBewohner;
        }

    }

    public static final String TRENNZEICHEN_STORNO_TEXT = "\n";

    /**
     * Both this field and iDanConnection are set at the start of fuehreAbrechnungDurch. Every
     * later step that reads them (receiver lookups, sums in the house currency) runs after that
     * call.
     */
    private StammdatenQueryHandler stammdatenQuery = null;
    private DanConnection iDanConnection = null;

    /**
     * Collects FEHLER and HINWEIS messages from every step of the run, each with a numeric code
     * and the affected resident. A cancelled run replaces it with an empty list.
     */
    private FehlermeldungenListe fehlermeldungen = new FehlermeldungenListe();
    /**
     * BewohnerMonatContainer entries (a resident and a month start) for which service records are
     * to be printed. addGgfLeistungsnachweise adds them in the STANDARD layout and
     * addGgfLeistungsnachweiseBayern adds them in the BAYERN layout; both check contains first, so
     * each resident-month appears once.
     */
    private ArrayList bewohnerMonateFuerLeistungsnachweise = new ArrayList<>();
    /**
     * Positions of a planning-only run. Each planned month replaces the list with that month's
     * positions plus the original Kostenaufteilung.
     */
    private ArrayList iRechnungsPositionenFuerPlanung = new ArrayList<>();

    /**
     * VerwahrgeldkassePosition objects created for Verwahrgeld positions of the final invoices.
     * getVerwahrgeldProBewohner sums them per resident to decide whether a Verwahrgeldausgleich is
     * needed.
     */
    private ArrayList iVerwahrgeldPositionen = new ArrayList<>();
    /**
     * Resident id to RechnungsPruefung, holding each resident's effective billing period and the
     * months with difference invoices. Residents that are locked, when locked ones are not
     * allowed, get no entry, so the lookups across this class can return null.
     */
    private HashMap iPruefungen;
    private ResourceBundle resources = ResourceBundle.getBundle( "dan.resources.abrechnung" );


    /**
     * True for applicants; fuehreAbrechnungDurch then forces a planning-only run.
     */
    private boolean isBewerber = false;

    /**
     * Id of this run's DatenbankSperre row, or null when no lock was requested. The cancel and
     * error paths pass it to deleteAbrechnungsSperre.
     */
    private Long iSperreId = null;

    /**
     * When false, the setDifferenzMonate variants, setDifferenzMonat and isEsGibtDifferenzen do
     * nothing or report no differences, so no months with difference invoices are recorded.
     */
    private boolean iPruefRuecksetzenErlaubt = false;

    private boolean iCancelled = false;

    /**
     * The new invoices. The list grows during planning and through credit and split invoices.
     * Later steps remove entries from it, and vergleicheMitVorhandenenRechnungen finally replaces
     * it with the filtered list.
     */
    private ArrayList<Rechnung> iRechnungen = new ArrayList<Rechnung>();

    /**
     * Existing invoices touched by a correction run, each listed once via addAlteRechnungen. It
     * stays null until fuehreAbrechnungDurch creates it.
     */
    private ArrayList iAlteRechnungen = null;

    /**
     * Field width of REPO_TEXT, read in fuehreAbrechnungDurch; setStornoText cuts credit texts to
     * this length.
     */
    private int iMaxRepoTextLength = 0;

    /**
     * Tolerance for comparing counts in anzahlenGleich. It is static because the comparison
     * methods are static, so every instance shares the value that setAnzahlVergleich last
     * computed.
     */
    private static double iAnzahlVergleich = 0.0001;
    /**
     * End of the run's period. It is also the reference month for every WBBewohnerBudgetHandler
     * that the budget lookups create.
     */
    private final DanDate iAbrechnungBis;

    private AbrechnungsCache iCache = new AbrechnungsCache();
    /**
     * Old invoices already handled by the storno step or the comparison. They are skipped later so
     * that no old invoice is credited twice.
     */
    private ArrayList iGepruefteAlteRechnungen = new ArrayList<>();

    /**
     * Sammelrechnungen are collected apart from the per-resident invoices and appended to
     * iRechnungen only after every resident has been planned, so one invoice can gather positions
     * of several residents.
     */
    private ArrayList iSammelRechnungen = null;

    /**
     * Kasse id to Verwahrgeldkasse. getVerwahrgeldkasse fills it with all kassen on first use.
     */
    private HashMap<Long, Verwahrgeldkasse> iVerwahrgeldkassen = new HashMap<>();
    /**
     * Resident id to VerwahrgeldBeziehung. A null entry does not short-cut later lookups, because
     * getVerwahrgeldBeziehung queries again whenever the cached value is null.
     */
    private HashMap iVerwahrgeldBeziehungen = new HashMap<>();
    /**
     * Resident id to that resident's non-collective invoices of this run. createRechnungen
     * searches this list first, so later months of the same resident can be added to an earlier
     * invoice.
     */
    private HashMap bewohnerRechnungsContainer = new HashMap<>();
    /**
     * At most one Verwahrgeldausgleich position per resident; a later month's position replaces
     * the earlier one at the same index.
     */
    private ArrayList iVerwahrgeldAusgleiche = new ArrayList<>();
    /**
     * Resident to month string (toMonthYearString) to 45b positions. fuehreAbrechnungDurch puts an
     * empty inner map for each resident it plans. positionenFuer45bSGBXIEintragen reads that inner
     * map directly for every 45b position's resident, so the entry has to exist before that step.
     */
    private HashMap<Bewohner45bKey, HashMap<String, ArrayList<RechnungsPosition>>> i45bBewohnerMap = new HashMap<>();
    /**
     * One LeistungsplanungsCache per resident for credit positions whose Leistung has no
     * Pflegeart. It is built the first time getGutschriftsPosition needs one and then reused.
     */
    private HashMap<Bewohner, LeistungsplanungsCache> iKorrekturPlanungsCacheMap = new HashMap<Bewohner, LeistungsplanungsCache>();

    /**
     * STANDARD unless the mandant parameter MANDANT_PATH_LAYOUT_LEISTUNGSNACHWEIS says otherwise.
     * STANDARD registers service records per position in createRechnungen; BAYERN registers them
     * after all invoices are finished.
     */
    private Long iLeistungsnachweisLayout = LeistungsnachweisReporter.Layout.STANDARD.getNummer();

    private SeparateRechnung43cSGBXIproKasse lSystemParameterHandler = new SeparateRechnung43cSGBXIproKasse();
    /**
     * Read once per run. When true, the 43c separation is decided by the receiving Kasse
     * (isSeparateRechnung43cSGBXI) instead of by the run flag p43cSGBXI in the matching methods.
     */
    private boolean iSeparateRechnung43cSGBXIproKasse = lSystemParameterHandler.isSeparateRechnung43cSGBXIproKasse();

    public Abrechnung( boolean pBewerber, DanConnection danConnection, DanProgressView pProgress, boolean pSetzeSperre,  AbrechnungData pAbrechnungsData )
            throws Exception {
        // Start time for the duration that the finally block logs.
        long lCurrentTimeMillis = System.currentTimeMillis();

        // The cache gets the run parameters before any other step asks it for invoices, budgets or
        // the Kostenaufteilung.
        this.iCache.setAbrechnungsData( pAbrechnungsData );

        boolean lAutomatik = pAbrechnungsData.isAutomatik();
        boolean lAuchGesperrte = pAbrechnungsData.isAuchGesperrteAbrechnen();
        ArrayList bewohnerListe = pAbrechnungsData.getBewohner();

        DanDate lAbrechnungVon = pAbrechnungsData.getAbrechnungVon();
        iAbrechnungBis = pAbrechnungsData.getAbrechnungBis();

        DanDate rechnungsDatum = pAbrechnungsData.getRechnungsDatum();
        KostentraegerSammel kostentraegerSammel = pAbrechnungsData.getKostentraegerSammel();

        this.isBewerber = pBewerber;

        this.iPruefRuecksetzenErlaubt = pAbrechnungsData.isPruefRuecksetzenErlaubt();

        // One RechnungsPruefung is expected per resident, hence the initial capacity.
        iPruefungen = new HashMap<>( bewohnerListe.size() );

        // A missing parameter keeps the STANDARD layout.
        SystemParameter lLeistungsnachweisLayoutParam = SystemParameter.getParameterForCurrentMand( "MANDANT_PATH_LAYOUT_LEISTUNGSNACHWEIS" );
        if ( lLeistungsnachweisLayoutParam != null )
            iLeistungsnachweisLayout = lLeistungsnachweisLayoutParam.getWertLong();

        // Clears a static map in DTA_ExportModel, so each run starts without entries left over
        // from an earlier run.
        DTA_ExportModel.clearAnnahmestellenMap();

        // Runs before any Pruefung or lock exists, so an exception here ends construction with
        // nothing to release.
        this.iCache.getKostenaufteilung().checkForAbrechnung( iAbrechnungBis );

        // Has to run before the year check and the lock, because both read iPruefungen.
        this.initRechnungsPruefungen( bewohnerListe, lAutomatik, lAuchGesperrte, lAbrechnungVon, iAbrechnungBis );

        // Year and factor check for one customer configuration; it throws a DanValidationException
        // before a lock is taken.
        this.checkFaktorBrandenburgAlloheim();

        // With a lock requested, setzeAbrechnungsSperre throws if other runs already hold
        // overlapping locks, and construction stops there.
        if ( pSetzeSperre ) {
            this.setzeAbrechnungsSperre( bewohnerListe, lAbrechnungVon, iAbrechnungBis, kostentraegerSammel, lAutomatik );
        }

        // The try starts only after the lock exists, so every failure or cancellation below can
        // release it through iSperreId.
        try {
            this.fuehreAbrechnungDurch( bewohnerListe, kostentraegerSammel, pAbrechnungsData.isNurFuerPlanung(), lAuchGesperrte, danConnection, pProgress,
                    pAbrechnungsData.isEineRechnungProMonat(), pAbrechnungsData.isProRechnungslaufEineRechnung(), pAbrechnungsData.isProBudgetEineRechnung(),
                    pAbrechnungsData.isSeparateRechnungFuer43cSGBXI(),
                    rechnungsDatum, pAbrechnungsData.getSollRechnungslaufIds() );

            // The progress view is the only source of cancellation; without one the run cannot be
            // cancelled.
            if ( pProgress != null ) {
                iCancelled = pProgress.isCancelled();

                // Sets the maximum to -1, as fuehreAbrechnungDurch does at its end.
                if ( !iCancelled )
                    pProgress.setMaxValue( -1 );
            }

            if ( !iCancelled ) {
                // In a correction run, old invoices that no new invoice could replace are credited
                // first; the comparison below then skips them through iGepruefteAlteRechnungen.
                if ( pAbrechnungsData.isKorrektur() )
                    storniereBewohnerrechnungenOhneNeueRechnungen( pAbrechnungsData );

                // Matches new positions against old invoices, removes positions that were already
                // billed and adds credits for old positions that are gone.
                this.vergleicheMitVorhandenenRechnungen( bewohnerListe, pAbrechnungsData, rechnungsDatum, pProgress );

                // Recalculating sums removes zero positions and balanced invoices. It therefore
                // runs before Verwahrgeld is booked, so only positions that remain produce kassen
                // entries.
                this.berechnePositionsSummen( pAbrechnungsData );
                // Has to precede createVerwahrgeldAusgleiche, which sums the kassen positions this
                // creates.
                this.verwahrgeldPositionenEintragen();
                this.createVerwahrgeldAusgleiche( rechnungsDatum, pAbrechnungsData.getSollRechnungslaufIds(), pAbrechnungsData.isEineRechnungProMonat(), pAbrechnungsData.isProRechnungslaufEineRechnung(),
                        pAbrechnungsData.isProBudgetEineRechnung(), pAbrechnungsData.isSeparateRechnungFuer43cSGBXI() );

                // 45b budgets are booked and checked once all invoices of the run are known; this
                // step can mark invoices faulty or remove them.
                this.positionenFuer45bSGBXIEintragen( pAbrechnungsData.isKorrektur() );

                if ( !pAbrechnungsData.isNurFuerPlanung() ) {
                    // The DTA Leistungsart check is skipped in planning-only runs.
                    this.checkGleicheDTALeistungsartenAufRechnung();
                }

                this.checkDTAUndNichtDTAPositionenAufRechnung();
                // Needs the GesamtSumme that berechnePositionsSummen stored on each position.
                this.uebernehmeRechnungsInformationen();
                this.addGgfRechnungsPflegestufen();
                // Sets NettoSumme, GesamtSumme and the period of each invoice and removes invoices
                // with foreign residents or mixed DTA data. It runs after every step that adds or
                // removes positions.
                this.berechneRechnungsSumme();

                // Uses the invoice periods that berechneRechnungsSumme has just set.
                this.markFirstPKRechnungen( pAbrechnungsData );

                if ( LeistungsnachweisReporter.Layout.BAYERN.getNummer().equals( iLeistungsnachweisLayout ) )
                    this.addGgfLeistungsnachweiseBayern();

            } else {
                // A cancelled run hands out empty results and releases its lock instead of
                // returning partial invoices.
                iRechnungen = new ArrayList<Rechnung>();
                iAlteRechnungen = new ArrayList<Rechnung>();
                fehlermeldungen = new FehlermeldungenListe();
                iSammelRechnungen = null;
                DatenbankSperre.deleteAbrechnungsSperre( iSperreId );
            }
        } catch ( Exception e ) {
            try {
                // The lock is released before the exception is rethrown; iSperreId may be null
                // when no lock was taken.
                DatenbankSperre.deleteAbrechnungsSperre( iSperreId );
            } catch ( Exception ex ) {
                // If releasing the lock fails as well, its stack trace is printed first and the
                // original exception is still thrown.
                System.err.println( "Abrechnung: Achtung: Die eigentliche Exception wird erst danach gedruckt." );
                ErrorHandling.printStackTraceOfException( ex );
            }
            throw e;
        } finally {
            // These maps hold large intermediate data. Nulling them here means no private step
            // that uses them may run after construction; only the result fields stay for the
            // getters.
            this.iCache = null;
            this.iVerwahrgeldAusgleiche = null;
            this.bewohnerRechnungsContainer = null;
            this.iVerwahrgeldBeziehungen = null;
            this.iVerwahrgeldkassen = null;
            this.iSammelRechnungen = null;
            this.iGepruefteAlteRechnungen = null;
            this.iKorrekturPlanungsCacheMap = null;
            this.i45bBewohnerMap = null;

            // Frees the memory of the run before the duration is logged.
            DanGarbageCollect.garbageCollectOld();
            DanLogger.getLogger().debug( "Abrechnungszeit: " + ( System.currentTimeMillis() - lCurrentTimeMillis ) + " ms" );
        }
    }

    // Marks, per admission, the first care-insurance invoice for full inpatient care unless an existing one is already marked
    private void markFirstPKRechnungen( AbrechnungData pAbrechnungsData ) throws Exception {
        // Only non-collective Pflegekasse invoices qualify, and only if at least one non-storno
        // position is full inpatient care with a Leistungstyp from
        // getPflegepauchalenFuerAutomatischesMax. The qualifying invoices are grouped by their
        // single resident.
        Map<Bewohner, List<Rechnung>> lMap = iRechnungen.stream().filter( pRechnung -> !pRechnung.isSammelrechnung() && KostentraegerArt.createPflegekasseKostentraegerArt().equals( pRechnung.getKostentraegerArt() ) &&
                pRechnung.getRechnungsPositionen().stream().anyMatch(
                        pPosition -> pPosition.getLeistung().getPflegeart() != null && PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals( pPosition.getLeistung().getPflegeart().getTyp() )
                                && pPosition.getLeistung().getLeistungstyp() != null
                                && Leistungstyp.getPflegepauchalenFuerAutomatischesMax().contains( pPosition.getLeistung().getLeistungstyp() )
                                && pPosition.getStornoVon() == null ) ).collect( Collectors.groupingBy( Rechnung::getBewohnerNICHTSammelrechnung ) );
        for ( Bewohner lBewohner : lMap.keySet() ) {
            // Admissions come in ascending order. Each admission can mark at most one invoice.
            ArrayList<Aufnahmehistorie> lAufnahmehistorienList = Aufnahmehistorie.queryAufnahmehistorieKomplettAscending( lBewohner, this.isBewerber );
            for ( Aufnahmehistorie lAufnahme : lAufnahmehistorienList ) {
                // The window runs from the admission start to that month's end, or to the
                // admission end if the stay ends in the same month. A stay from the 10th to the
                // 20th gives the window 10th to 20th; an open stay from the 10th gives the 10th to
                // the month end.
                DanDate lBis = lAufnahme.getGueltigVon().getMonatsende();
                if ( lAufnahme.getGueltigBis() != null && DanDate.isGleicherMonat( lAufnahme.getGueltigVon(), lAufnahme.getGueltigBis() ) )
                    lBis = lAufnahme.getGueltigBis();
                Rechnung lPassendeRechnung = null;
                // The first invoice of this resident that overlaps the window is taken; the loop
                // stops there.
                for ( Rechnung lRechnung : lMap.get( lBewohner ) ) {
                    if ( ZeitPeriode.hatUeberschneidung( lAufnahme.getGueltigVon(), lBis, lRechnung.getGueltigVon(), lRechnung.getGueltigBis() ) ) {
                        lPassendeRechnung = lRechnung;
                        break;
                    }
                }
                if ( lPassendeRechnung != null ) {
                    boolean lExistsAndere = false;

                    // Existing invoices of the window come from the run's invoice cache. Another
                    // invoice to the same receiver that already carries the first-invoice flag
                    // prevents a second flag.
                    RechnungenCache lRechnungsCache = iCache.getRechnungsCache( pAbrechnungsData.getAbrechnungVon(), pAbrechnungsData.getAbrechnungBis(), pAbrechnungsData.getKostentraegerSammel(), pAbrechnungsData.getBewohner() );
                    ArrayList<Rechnung> lVorhandeneRechnungen = lRechnungsCache.getRechnungen(lBewohner.getId(), lAufnahme.getGueltigVon(), lBis, pAbrechnungsData.getKostentraegerSammel() );
                    for ( Rechnung lRechnung : lVorhandeneRechnungen ) {
                        if ( lPassendeRechnung.getEmpfaenger().getId().equals( lRechnung.getEmpfaenger().getId() ) && lRechnung.isErstePKRechnung() )
                            lExistsAndere = true;
                    }
                    if ( !lExistsAndere )
                        lPassendeRechnung.setValue( "RECG_ERSTE_PK_RECHNUNG_KZ", Boolean.TRUE );
                }
            }
        }
    }

    /**
     * Attaches Rechnungsinformationen to each invoice in three stages. First it carries over the
     * infos already on the positions, merging duplicates per resident, start date and text. Then
     * it computes negated Anteil sums per resident, month and text. Last it keeps only infos that
     * have an amount or days, with the text cut to the column width.
     */
    private void uebernehmeRechnungsInformationen() throws Exception {
        AusbildungsumlageImEEE lAusbildungsumlageImEEE = new AusbildungsumlageImEEE();
        // Column width of REIN_BEZEICHNUNG; longer texts are cut at the end of this method.
        int lFieldWidth = BusinessObject.getTableDescription(RechnungsInformation.class).getColumn("REIN_BEZEICHNUNG").getFieldWidth();
        for (Rechnung lRechnung : iRechnungen) {
            HashMap<String, RechnungsInformation> lRechnungsInfoMap = new HashMap<String, RechnungsInformation>();
            // A sorted copy, so the invoice's own position order stays as it is.
            ArrayList<RechnungsPosition> lRechnungsPositionen = new ArrayList<RechnungsPosition>(lRechnung.getRechnungsPositionen());
            // Sorting by start date decides the merge order: the later info takes over values from
            // the earlier one and then replaces it in the map.
            lRechnungsPositionen.sort(Comparator.comparing(RechnungsPosition::getGueltigVon));
            for (RechnungsPosition lPosition : lRechnungsPositionen) { // vorhandene Rechnungsinformationen übernehmen
                ArrayList<RechnungsInformation> lRechnungsInformationenList = lPosition.getRechnungsInformationen();
                if (lRechnungsInformationenList != null) {
                    for (RechnungsInformation lRechnungsInformationen : lRechnungsInformationenList) {
                        boolean lThere = false;
                        for (RechnungsInformation lInfo : lRechnungsInfoMap.values()) {
                            // An info that equals a kept one in all values except REIN_RECG_ID and
                            // has the same Kostenaufteilung key is a duplicate and is skipped.
                            if (lInfo.equalsByValue(lRechnungsInformationen, Stream.of("REIN_RECG_ID").collect(Collectors.toList()))
                                    && DanUtil.equals(lRechnungsInformationen.getKostenaufteilungKey(), lInfo.getKostenaufteilungKey())) {
                                lThere = true;
                                break;
                            }
                        }
                        if (!lThere) {
                            lRechnungsInformationen.setValue("REIN_RECG_ID", lRechnung);
                            // Merge key of resident id, start date text and text, for example
                            // resident, first of month and "Pflegesatz". Infos with the same key
                            // are combined into one.
                            String lKey = lRechnungsInformationen.getBewohner().getId() + "#" + lRechnungsInformationen.getGueltigVon().toString() + "#" + lRechnungsInformationen.getBezeichnung();
                            if (lRechnungsInfoMap.containsKey(lKey)) { // Mehrere Positionen mit gleicher Bezeichnung im Monat - jeweils anderer KoAuKey? -> Zusammenfassen
                                RechnungsInformation lRechnungsInformation = lRechnungsInfoMap.get(lKey);
                                if (lRechnungsInformationen.getBetrag() == null || lRechnungsInformationen.getBetrag().isNull()) { // Wenn Betrag fehlt, vorhandenen Betrag übernehmen
                                    lRechnungsInformationen.setMoney("REIN_BETRAG", "REIN_WAEH_ID", lRechnungsInformation.getBetrag());
                                }
                                // Different Kostenaufteilung keys mean two shares of the same
                                // item. Days are added, for example 10 earlier and 5 later give
                                // 15. If the later info has no days, it takes the days, maximum
                                // days and key of the earlier one.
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
                                    // Same key: the earlier info's days and maximum days, where
                                    // set, overwrite the later ones.
                                    if (lRechnungsInformation.getTage() != null)
                                        lRechnungsInformationen.setValue("REIN_TAGE", lRechnungsInformation.getTage());
                                    if (lRechnungsInformation.getMaxTage() != null)
                                        lRechnungsInformationen.setValue("REIN_MAX_TAGE", lRechnungsInformation.getMaxTage());
                                }
                                // The earlier maximum amount is carried over as well.
                                if (lRechnungsInformation.getMaxBetrag() != null)
                                    lRechnungsInformationen.setMoney("REIN_MAX_BETRAG", "REIN_WAEH_ID", lRechnungsInformation.getMaxBetrag());
                            }
                            // The merged later info replaces the earlier one in the map, so only
                            // the merged object stays.
                            lRechnungsInfoMap.put(lKey, lRechnungsInformationen);
                        }
                    }
                }
            }
            // Groups the positions by resident and then by month (yyyyMM), because the Anteil sums
            // are built per resident and month.
            Map<Bewohner, Map<String, ArrayList<RechnungsPosition>>> lBewohnerMonateMap = lRechnungsPositionen.stream().collect(
                    Collectors.groupingBy(RechnungsPosition::getBewohner, Collectors.groupingBy(lPosition -> lPosition.getGueltigVon().toFreeFormatString("yyyyMM"),
                            Collectors.toCollection(ArrayList::new))));
            for (Bewohner lBewohner : lBewohnerMonateMap.keySet()) {
                Map<String, ArrayList<RechnungsPosition>> lMonateMap = lBewohnerMonateMap.get(lBewohner);
                for (String lMonatString: lMonateMap.keySet()) {
                    ArrayList<RechnungsPosition> lArrayList = lMonateMap.get(lMonatString);
                    // The month comes from the first position of the group; every position in the
                    // group shares its yyyyMM.
                    DanDate lMonat = lArrayList.get(0).getGueltigVon().getMonatsanfang();
                    // buildAnteileMap returns the share positions split by a Boolean; both parts
                    // are handled alike below.
                    Map<Boolean, Map<String, List<RechnungsPosition>>> lAnteileMap = RechnungsInformationenRModel.buildAnteileMap(lBewohner, lMonat, lRechnung, iCache, RechnungsPosition::getAnteilUrsprungBezeichnung, lAusbildungsumlageImEEE, null);
                    for (Map<String, List<RechnungsPosition>> lMap: lAnteileMap.values()) {
                        for (String lBezeichnung : lMap.keySet()) {
                            List<RechnungsPosition> lList = lMap.get(lBezeichnung);
                            // Duplicates reported by RechnungRModel.getDuplicates are removed
                            // first, so no share is counted twice.
                            lList.removeAll(RechnungRModel.getDuplicates(lList));
                            // The amount is the negated sum of GesamtSumme. Rest shares whose
                            // share receiver is this invoice's receiver are left out. Shares of
                            // 120 and 80 with none excluded give -200.
                            Money lBetrag = lList.stream().filter(lPosition -> !lPosition.isRestAnteil() || !lRechnung.getEmpfaenger().getId().equals(lPosition.getAnteilEmpfaenger().getId()))
                                    .map(RechnungsPosition::getGesamtSumme).reduce(Money.createMoneyMitBetragNull(), (lMoney1, lMoney2) -> lMoney1.add(lMoney2)).negate();
                            // A zero amount creates or changes no info.
                            if (!lBetrag.isNull()) {
                                // Built like the carry-over key but with the month start, so it
                                // finds a carried-over info only when that info starts on the
                                // first of the month.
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
                                // The computed amount replaces any carried-over amount.
                                lRechnungsInformation.setMoney("REIN_BETRAG", "REIN_WAEH_ID", lBetrag);
                                // A maximum amount, when present, is raised to at least the new
                                // amount.
                                if (lRechnungsInformation.getMaxBetrag() != null && lRechnungsInformation.getMaxBetrag().isSmallerThan(lBetrag))
                                    lRechnungsInformation.setMoney("REIN_MAX_BETRAG", "REIN_WAEH_ID", lBetrag);
                            }
                        }
                    }
                }
            }
            // Infos with neither amount nor days are dropped; the remaining texts are cut to the
            // column width.
            ArrayList<RechnungsInformation> lInfoList = lRechnungsInfoMap.values().stream().filter(pRechnungsInfos -> pRechnungsInfos.getBetrag() != null || pRechnungsInfos.getTage()!= null)
                    .map(pRechnungsInfos -> {
                        String lBezeichnung = pRechnungsInfos.getBezeichnung();
                        if (lBezeichnung != null && lBezeichnung.length() > lFieldWidth) {
                            pRechnungsInfos.setValue("REIN_BEZEICHNUNG", lBezeichnung.substring(0, lFieldWidth));
                        }
                        return pRechnungsInfos;
                    }).collect(Collectors.toCollection(ArrayList::new));
            // Replaces the invoice's info list with the merged and computed infos.
            lRechnung.setRechnungsInformationen(lInfoList);
        }
    }

    private void checkFaktorBrandenburgAlloheim() throws DanValidationException {
        // Applies only when CustomID5182 is active and the mandant's Bundesland equals
        // Bundesland.getBundesland(3).
        if (CustomID5182.isAktive() && Bundesland.getBundesland(3).equals(Application.getInstance().getDanConnection().getCurrentMandant().getBundesland())) {
            ArrayList<RechnungsPruefung> lArrayList = new ArrayList<>(iPruefungen.values());
            // Only the Pruefung with the earliest start is checked, and its period is widened to
            // whole months.
            Optional<RechnungsPruefung> lMin = lArrayList.stream().min(Comparator.comparing(RechnungsPruefung::getAbrechnungVon));
            if (lMin.isPresent()) {
                DanDate lEnde2016 = new DanDate(31, 12, 2016);
                DanDate lAnfang2017 = new DanDate(1, 1, 2017);
                DanDate lVon = lMin.get().getAbrechnungVon().getMonatsanfang();
                DanDate lBis = lMin.get().getAbrechnungBis().getMonatsende();
                // The mandant's average days per month; null counts as not the required factor in
                // the checks below.
                Double lTageImMonat = Application.getInstance().getDanConnection().getCurrentMandant().getDurchschnittlicheTageImMonat();
                // A period from the earlier year into the later one is rejected outright. A period
                // only in the earlier year must not use the factor 30.42. A period in the later
                // year must use exactly 30.42.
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

    /**
     * Reads MANDANT_ABRECHNUNG_MIT_DAN_AB, loads the Pruefzeitraum for one resident directly or
     * for all residents at once, and creates a RechnungsPruefung per eligible resident.
     */
    private void initRechnungsPruefungen(ArrayList<Bewohner> pBewohnerListe, boolean pAutomatik, boolean pAuchGesperrte, DanDate pVon, DanDate pBis) throws Exception {
        SystemParameter lAbrechnungMitDanAbParam = SystemParameter.getParameterForCurrentMand("MANDANT_ABRECHNUNG_MIT_DAN_AB");
        DanDate lAbrechnungMitDanAb = null;
        if (lAbrechnungMitDanAbParam != null) {
            lAbrechnungMitDanAb = lAbrechnungMitDanAbParam.getWertDanDate();
        }
        Map<Bewohner, RechnungsPruefZeitraum> lMap;
        // A single resident needs only its own Pruefzeitraum, which avoids loading all of them.
        if (pBewohnerListe.size() == 1) {  // Einzelabrechnung
            lMap = new HashMap<>();
            lMap.put(pBewohnerListe.get(0), RechnungsPruefZeitraum.getPruefZeitraum(pBewohnerListe.get(0).getId(), Application.getInstance().getDanConnection()));
        } else {
            ArrayList<RechnungsPruefZeitraum> lPruefZeitraeumeList = BusinessObjectUtil.queryAll(RechnungsPruefZeitraum.class);
            // Collectors.toMap throws IllegalStateException when two Pruefzeitraeume belong to the
            // same resident. Lookups below use the Bewohner objects from the list as keys.
            lMap = lPruefZeitraeumeList.stream().collect(Collectors.toMap(RechnungsPruefZeitraum::getBewohner, Function.identity()));
        }
        for (int i = 0; i < pBewohnerListe.size(); i++) {
            // A resident without a Pruefzeitraum gets null and keeps the plain run period, unless
            // the automatic mode applies.
            initRechnungsPruefung(pBewohnerListe.get(i), pAutomatik, pAuchGesperrte, pVon, pBis, lAbrechnungMitDanAb, lMap.get(pBewohnerListe.get(i)));
        }
    }

    private void initRechnungsPruefung(Bewohner pBewohner, boolean pAutomatik, boolean pAuchGesperrte, DanDate pVon, DanDate pBis, DanDate pAbrechnungMitDanAb, RechnungsPruefZeitraum pRechnungsPruefZeitraum) throws Exception {
        // Locked residents get no Pruefung unless locked ones are to be billed too; without an
        // entry they are skipped everywhere later.
        if ((pBewohner.getAbrechnungsSperre() == false) || (pAuchGesperrte)) {
            DanDate lVon = pVon;
            DanDate lBis = pBis;

            // In the automatic mode the start moves back to the first of the previous month, then
            // further back to the Pruefzeitraum start, and at most as far back as the mandant's
            // start parameter. A run starting in month M begins at M-1; a Pruefzeitraum from M-3
            // moves it to M-3; a parameter in M-2 raises it to M-2.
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
            // The end of the period is never changed; only the start depends on the automatic
            // mode.
            iPruefungen.put(pBewohner.getId(), new RechnungsPruefung(pBewohner, pRechnungsPruefZeitraum, lVon, lBis));
        }
    }

    /**
     * Builds the credit for an old position. It is a clone with negated Betrag, GesamtSumme and
     * Zuzahlung, linked to the old position by AlteID and StornoVon. It gets a Pflegeart, a
     * default sort number unless it is one of three special positions, a credit text, and storno
     * entries in every budget that booked the old position.
     */
    private RechnungsPosition getGutschriftsPosition(RechnungsPosition pAltePosition, Rechnung pAlteRechnung) throws Exception {
        RechnungsPosition gegenbuchung = (RechnungsPosition) pAltePosition.clone();

        // Beträge umkehren
        gegenbuchung.setBetrag(gegenbuchung.getBetrag().negate());
        gegenbuchung.setGesamtSumme(gegenbuchung.getGesamtSumme().negate());

        // The old id is kept while the transaction link is cleared, so the clone stays tied to the
        // old row without sharing its transaction reference.
        gegenbuchung.setAlteID(gegenbuchung.getId());

        Money zuzahlung = gegenbuchung.getZuzahlung();
        if (zuzahlung != null) {
            gegenbuchung.setZuzahlung(zuzahlung.negate());
        }

        // Transaktionsbezug löschen
        gegenbuchung.setTransactionIdentification(null);

        gegenbuchung.setStornoVon(pAltePosition);

        // With a Pflegeart on the Leistung, the cached Pflegeart with that id replaces the object
        // on the Leistung.
        if (gegenbuchung.getLeistung().getPflegeart() != null) {
            gegenbuchung.getLeistung().setPflegeart(iCache.getPflegeart(gegenbuchung.getLeistung().getPflegeart().getId()));
        } else {
            LeistungsplanungsCache cache = iKorrekturPlanungsCacheMap.get(pAltePosition.getBewohner());
            // The planning cache is built for the period of the first old position seen for this
            // resident and is reused for that resident's later positions.
            if (cache == null) {
                cache = new LeistungsplanungsCache(pAltePosition.getBewohner(), isBewerber, pAltePosition.getGueltigVon().clone(), pAltePosition.getGueltigBis().clone(), iCache);
                iKorrekturPlanungsCacheMap.put(pAltePosition.getBewohner(), cache);
            }
            // A throwaway Leistungsplanung for the old position's month. Only admissions and
            // Pflegeart-dependent periods are loaded to find the Pflegeart id for the position's
            // dates.
            Leistungsplanung lLeistungsplanung = new Leistungsplanung(pAltePosition.getBewohner(), isBewerber, pAltePosition.getGueltigVon(), null, cache,
                    iDanConnection, iCache, null, iCache.getBudgetCache(), false, true);
            lLeistungsplanung.loadAufnahmen();
            lLeistungsplanung.createPflegeartAbhaengigeZeitraeume();
            // Pflegeart über die Leistungsplanung ermitteln
            gegenbuchung.setPflegeartIdFuerAbrechnung(lLeistungsplanung.getPflegeartId(pAltePosition.getGueltigVon(), pAltePosition.getGueltigBis()));
        }

        // Positions of the three special sort numbers keep their number; every other credit gets
        // the default sort number.
        if ((Leistungsplanung.SORTIER_NR_EIGENANTEIL_VERTEILUNG.equals(gegenbuchung.getSortierNr()) == false)
                && (Leistungsplanung.SORTIER_NR_PFLEGEPAUSCHALE.equals(gegenbuchung.getSortierNr()) == false)
                && (Leistungsplanung.SORTIER_NR_ANTEILE.equals(gegenbuchung.getSortierNr()) == false)) {
            gegenbuchung.setSortierNr(Leistungsplanung.SORTIER_NR_DEFAULT);
        }

        setStornoText(gegenbuchung, pAlteRechnung);

        RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(pAltePosition.getBewohner().getId());
        DanDate bisMonat = iAbrechnungBis;

        WBBudgetCache lBudgetCache = iCache.getBudgetCache();
        // Every budget of the resident is searched. Every DB budget position that points to the
        // old position gets a storno counterpart for the credit.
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

    /**
     * Returns the budget positions attached to a position. A persisted position with none attached
     * gets a list with at most one found position, and that list is attached even when empty so
     * the search is not repeated. Checked exceptions are wrapped because this method is called
     * from lambdas.
     */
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

    /**
     * Returns the first DB budget position, across all of the resident's budgets, that points to
     * this position and has a non-zero amount; otherwise null.
     */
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

	// Vergleichsgenauigkeit fuer Anzahlen aus den Dezimalstellen von REPO_ANZAHL
	private void setAnzahlVergleich() throws Exception {
		// With 4 decimals in REPO_ANZAHL the tolerance is 1/10^4 = 0.0001, so counts of 2.00004
		// and 2.0 compare as equal.
		int anzahlDezimalen = BusinessObject.getTableDescription(
				RechnungsPosition.class).getColumn("REPO_ANZAHL")
				.getNumberOfDecimals();
		iAnzahlVergleich = (1d / DanMath.XhochY(10, anzahlDezimalen));
	}

	/**
	 * Plans every resident month by month and turns each month's positions into invoices. Locked
	 * residents produce an error message instead. Cancellation is checked before each resident,
	 * and Sammelrechnungen are appended to iRechnungen at the end.
	 */
	protected void fuehreAbrechnungDurch(ArrayList<Bewohner> bewohnerListe,
			KostentraegerSammel kostentraegerSammel, boolean nurFuerPlanung,
			boolean pAuchGesperrte, DanConnection pDanConnection, 
			DanProgressView pProgress, boolean eineRechnungProMonat,
			boolean pProRechnungslauf, boolean pProBudget, boolean p43cSGBXI, DanDate pRechnungsDatum, HashMap pSollRechungslaufIDs) throws Exception {
		iDanConnection = pDanConnection;
		stammdatenQuery = DanFactory.getStammdatenQueryHandler(iDanConnection);

		// Alte Rechnungen
		iAlteRechnungen = new ArrayList();
		// Sammelrechnung
		iSammelRechnungen = new ArrayList();

		Bewohner bewohner;
		RechnungsPruefung pruefung;
		DanDate abrechnungsMonat;
		DanDate vonMonat;
		DanDate bisMonat;

		// Read once per run for setStornoText.
		iMaxRepoTextLength = BusinessObject.getTableDescription(RechnungsPosition.class).getColumn("REPO_TEXT").getFieldWidth();
		// Anzahl vergleich

		setAnzahlVergleich();

		// Without a given invoice date the current time is used for every invoice of the run.
		if (pRechnungsDatum == null){
			pRechnungsDatum = Uhr.getTime();
		}

		if (pProgress != null) {
			pProgress.setDisplayText(resources.getString("progress.neueRechnung"));
			pProgress.setMaxValue(bewohnerListe.size());
			pProgress.setCanBeCancelled(true);
		}

		// Applicants are only planned, whatever the caller requested.
		if (isBewerber) {
			nurFuerPlanung = true;
		}

		// The loop stops at the next resident once the progress view reports cancellation.
		for (int i = 0; (i < bewohnerListe.size() && !iCancelled); i++) {

			if (pProgress != null){
				iCancelled = pProgress.isCancelled();
			}

			// Fuer jeden Bewohner
			// Abrechnungsmonate
			bewohner = (Bewohner) BusinessObjectUtil.getBusinessObject((bewohnerListe.get(i)).getId(), Bewohner.class);
			// A locked resident gets error 75 when locked ones are excluded; after cancellation
			// the resident is skipped without a message.
			if (((bewohner.getAbrechnungsSperre()) && (!pAuchGesperrte))||iCancelled) {
				// Fehlermeldung ausgeben
				if (!iCancelled){
					String text = this.resources
							.getString("error.abrechSperre.part1")
							+ " "
							+ bewohner.toString()
							+ " "
							+ this.resources
							.getString("error.abrechSperre.part2");
					fehlermeldungen.add(new Fehlermeldung(
							Fehlermeldung.FEHLER, 75, text, bewohner));
				}
			} else {
				// Pruefung
				pruefung = (RechnungsPruefung) iPruefungen
						.get(bewohner.getId());
				// Residents without a Pruefung were excluded in initRechnungsPruefung and are not
				// planned.
				if (pruefung != null) {
					
					//Bewohner Eintragen
					
					i45bBewohnerMap.put(new Bewohner45bKey(bewohner), new HashMap<String, ArrayList<RechnungsPosition>>());

					// Zeitraum setzen
					vonMonat = pruefung.getAbrechnungVon();
					bisMonat = pruefung.getAbrechnungBis();

					// Cache
					// Fuer den gesamten Zeitraum Cache laden
					LeistungsplanungsCache cache = new LeistungsplanungsCache(
							bewohner, isBewerber,
							vonMonat.clone(), bisMonat.clone(), iCache);

					// Zeitraum durchlaufen
					abrechnungsMonat = vonMonat.clone();
					// One planning per month while the month is not past bisMonat; a period from
					// the first of one month into the third month plans three months.
					while (bisMonat.isGreaterThanOrEqualTo(abrechnungsMonat)) {

						// Leistungsplanung		
						Leistungsplanung leistungsplanung = new Leistungsplanung(
								bewohner, isBewerber, abrechnungsMonat,
								pRechnungsDatum, cache, iDanConnection, iCache, pSollRechungslaufIDs, iCache.getBudgetCache(), nurFuerPlanung, false); 
						
						// Fehlermeldungen
						fehlermeldungen.addAll(leistungsplanung.getFehlermeldungen());

						// Hinweise auf fehlende Investitionskosten und Betreuungspauschalen, danach Rechnungen erzeugen
						checkInvestKostenAlloheim(leistungsplanung);
						checkBetreuungspauschalenAlloheim(leistungsplanung);
						// Adds positions to the resident's invoices in iRechnungen or to
						// collective invoices in iSammelRechnungen.
						createRechnungen(leistungsplanung, iRechnungen, iSammelRechnungen,
								kostentraegerSammel, eineRechnungProMonat, pProRechnungslauf, pProBudget, p43cSGBXI, pRechnungsDatum);

						// Runs after createRechnungen, which registers resident-months for service
						// records in the STANDARD layout during this same month.
						setGgfRechnungspositionenFuerLeitungsnachweis(bewohner, abrechnungsMonat, leistungsplanung, kostentraegerSammel);
						
						// Sozialamtobergrenze bei Tagespflege pruefen
						checkSozialamtobergrenzeInTagespflege(bewohner, abrechnungsMonat, leistungsplanung, kostentraegerSammel);
						
						if (nurFuerPlanung) {
							iRechnungsPositionenFuerPlanung = (ArrayList) leistungsplanung
									.getAlleRechnungspositionen().clone();
							// Copies the month's positions and the original Kostenaufteilung for
							// the caller of a planning-only run.
							iRechnungsPositionenFuerPlanung.addAll(leistungsplanung.getOriginalKostenaufteilung());
						}

						// Cleanup fuer Leistungsplanung
						leistungsplanung.cleanUp();
						leistungsplanung = null;

						// Garbage Collector
						DanGarbageCollect.getInstance().memoryCheck(
								DanProgramGarbageCollectHandler.TYPE.ABRECHNUNG);
						DanGarbageCollect.garbageCollectOld();

						// Monat incrementieren
						abrechnungsMonat.incrementMonths(+1);

					} // Ende der Monate
				}
			}
			if (pProgress != null) {
				pProgress.setValue(i + 1);
			}
		} // Ende der Bewohner

		if (pProgress != null) {
			// Cancellation is no longer possible after planning.
			pProgress.setCanBeCancelled(false);
			pProgress.setMaxValue(-1);
		}

		// Nun Sammelrechnungen zu Rechnungen
		//Macht nur sinn wenn der Lauf nicht gecancelt wurde
		if (!iCancelled){
			// Sammelrechnungen join the result only for a completed run.
			iRechnungen.addAll(iSammelRechnungen);
		}
	}

	//
	// PRIVATE METHODS
	//

	private void checkInvestKostenAlloheim(Leistungsplanung pLeistungsplanung) throws Exception{
		// Active only with CustomID216125. It adds hint 88 for periods in which a resident has
		// billed positions inside a qualifying admission but no investment-cost position.
		if (!CustomID216125.isAktive()){
			return;
		}

		ArrayList<RechnungsPosition> lAlleRechnungspositionen = pLeistungsplanung.getAlleRechnungspositionen();
		if (lAlleRechnungspositionen == null || lAlleRechnungspositionen.isEmpty()){
			return;
		}
		
		//Hole alle Aufnahmehistorien
		ArrayList<Aufnahmehistorie> lAufnahmehistorien = pLeistungsplanung.getCache().queryAufnahmehistorienAll();
		//Extrahiere die Zeitraeume die nicht fuer Betreutes Wohnen und nicht fuer Sonstige Betreutes Wohnen gueltig sind
		ArrayList<BereichHandler.Bereich<DanDate>> lGueltigeAufnahmenZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		for (Aufnahmehistorie lAufnahme : lAufnahmehistorien) {
			// Admissions of type BETREUTES_WOHNEN or with the Pflegeart text "Sonstige Betreutes
			// Wohnen" do not need investment costs and are left out.
			if (!PlanPflegeartTyp.BETREUTES_WOHNEN.equals(PlanPflegeartTyp.findTypFor(lAufnahme.getPflegeart())) 
					&& !"Sonstige Betreutes Wohnen".equals(lAufnahme.getPflegeart().getBezeichnung())){
				lGueltigeAufnahmenZeitraeumeList.add(new BereichHandler.WBBereich<DanDate>(lAufnahme.getGueltigVon(), lAufnahme.getGueltigBis()));
			}
		}

		//Trenne die Investitionspositionen von den uebrigen Positionen (ohne Infopositionen)
		ArrayList<BereichHandler.Bereich<DanDate>> lPositionZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		ArrayList<BereichHandler.Bereich<DanDate>> lInvestZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		// Info positions are ignored. Investment positions form the covered periods and all other
		// positions the periods to check.
		for (RechnungsPosition lPosition : lAlleRechnungspositionen) {
			if (!Boolean.TRUE.equals(lPosition.getIsInfoPosition())){
				BereichHandler.WBBereich<DanDate> lWbBereich = new BereichHandler.WBBereich<DanDate>(lPosition.getGueltigVon(), lPosition.getGueltigBis());
				if (Leistungstyp.createTypInvestition().equals(lPosition.getLeistung().getLeistungstyp())){
					lInvestZeitraeumeList.add(lWbBereich);
				}else{
					lPositionZeitraeumeList.add(lWbBereich);
				}
			}
		}

		BereichHandler lBereichHandler = new BereichHandler();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<DanDate>();
		
		//sortiere die Lisen
		lGueltigeAufnahmenZeitraeumeList = lBereichHandler.sort(lGueltigeAufnahmenZeitraeumeList, lComparator);
		lPositionZeitraeumeList = lBereichHandler.sort(lPositionZeitraeumeList, lComparator);
		//Fuege alle Abschnitte zusammen 
		lPositionZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lPositionZeitraeumeList, lComparator, lChanger, lMergeHandler);
		//filtere alle Positionen die nicht in einem gueltigen Aufnahmezeitraum liegen
		lPositionZeitraeumeList = lBereichHandler.getLogicalAND(lPositionZeitraeumeList, lGueltigeAufnahmenZeitraeumeList, lComparator, lChanger, lMergeHandler);
		//Fuege alle Abschnitte zusammen 
		lPositionZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lPositionZeitraeumeList, lComparator, lChanger, lMergeHandler);
		
		//Sortiere die Investitionskosten Zeitraeume und fuege diese zusammen
		lInvestZeitraeumeList = lBereichHandler.sort(lInvestZeitraeumeList, lComparator);
		lInvestZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lInvestZeitraeumeList, lComparator, lChanger, lMergeHandler);
		
			//Suche fuer alle Positionen die Zeitraeume an denen die Investitionskosten fehlen
			for (BereichHandler.Bereich<DanDate> lBereich : lPositionZeitraeumeList) {
				// Each gap found becomes one hint, with its from and to dates in the text.
				ArrayList<BereichHandler.Bereich<DanDate>> lLeereBereiche = lBereichHandler.sucheLeereBereiche(lBereich.getVon(), lBereich.getBis(), lInvestZeitraeumeList, lComparator, lChanger, lMergeHandler);
				for (BereichHandler.Bereich<DanDate> lBereichOhneInvestkosten : lLeereBereiche) {
					String lMeldung = resources.getString("error.keine.investitionskosten");
					lMeldung = lMeldung.replace("<von>", lBereichOhneInvestkosten.getVon().toString())
							.replace("<bis>", lBereichOhneInvestkosten.getBis().toString());
					fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 88, lMeldung, pLeistungsplanung.getBewohner()));
				}
			}
	}

	private void checkBetreuungspauschalenAlloheim(Leistungsplanung pLeistungsplanung) throws Exception{
		// Same procedure as the investment-cost check, for Betreuungspauschalen, with hint 89.
		// Admissions of type KURZZEITPFLEGE_39c_SGB_V are excluded as well.
		if (!CustomID216125.isAktive()){
			return;
		}

		ArrayList<RechnungsPosition> lAlleRechnungspositionen = pLeistungsplanung.getAlleRechnungspositionen();
		if (lAlleRechnungspositionen == null || lAlleRechnungspositionen.isEmpty()){
			return;
		}

		//Hole alle Aufnahmehistorien
		ArrayList<Aufnahmehistorie> lAufnahmehistorien = pLeistungsplanung.getCache().queryAufnahmehistorienAll();
		//Extrahiere die Zeitraeume die nicht fuer Betreutes Wohnen, Sonstige Betreutes Wohnen oder Kurzzeitpflege gueltig sind
		ArrayList<BereichHandler.Bereich<DanDate>> lGueltigeAufnahmenZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		for (Aufnahmehistorie lAufnahme : lAufnahmehistorien) {
			if (!PlanPflegeartTyp.BETREUTES_WOHNEN.equals(PlanPflegeartTyp.findTypFor(lAufnahme.getPflegeart())) 
					&& !("Sonstige Betreutes Wohnen".equals(lAufnahme.getPflegeart().getBezeichnung()))
					&& !PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V.equals(lAufnahme.getPflegeart().getTyp())){
				lGueltigeAufnahmenZeitraeumeList.add(new BereichHandler.WBBereich<DanDate>(lAufnahme.getGueltigVon(), lAufnahme.getGueltigBis()));
			}
		}

		//Trenne die Betreuungspositionen (nach Leistungsnummer) von den uebrigen Positionen
		ArrayList<BereichHandler.Bereich<DanDate>> lPositionZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		ArrayList<BereichHandler.Bereich<DanDate>> lBetreuungZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		for (RechnungsPosition lPosition : lAlleRechnungspositionen) {
			if (!Boolean.TRUE.equals(lPosition.getIsInfoPosition())){
				BereichHandler.WBBereich<DanDate> lWbBereich = new BereichHandler.WBBereich<DanDate>(lPosition.getGueltigVon(), lPosition.getGueltigBis());
				// Betreuungspauschalen are recognised by five fixed Leistungsnummer prefixes;
				// every other non-info position counts as a position to check.
				if (
						lPosition.getLeistung().getNummer().startsWith("423670") ||
						lPosition.getLeistung().getNummer().startsWith("423680") ||
						lPosition.getLeistung().getNummer().startsWith("423950") ||
						lPosition.getLeistung().getNummer().startsWith("423960") ||
						lPosition.getLeistung().getNummer().startsWith("423970") 
					){
					lBetreuungZeitraeumeList.add(lWbBereich);

				}else{
					lPositionZeitraeumeList.add(lWbBereich);
				}
			}
		}

		BereichHandler lBereichHandler = new BereichHandler();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<DanDate>();

		//sortiere die Lisen
		lGueltigeAufnahmenZeitraeumeList = lBereichHandler.sort(lGueltigeAufnahmenZeitraeumeList, lComparator);
		lPositionZeitraeumeList = lBereichHandler.sort(lPositionZeitraeumeList, lComparator);
		//Fuege alle Abschnitte zusammen 
		lPositionZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lPositionZeitraeumeList, lComparator, lChanger, lMergeHandler);
		//filtere alle Positionen die nicht in einem gueltigen Aufnahmezeitraum liegen
		lPositionZeitraeumeList = lBereichHandler.getLogicalAND(lPositionZeitraeumeList, lGueltigeAufnahmenZeitraeumeList, lComparator, lChanger, lMergeHandler);
		//Fuege alle Abschnitte zusammen 
		lPositionZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lPositionZeitraeumeList, lComparator, lChanger, lMergeHandler);

		//Sortiere die Betreuungspauschalen Zeitraeume und fuege diese zusammen
		lBetreuungZeitraeumeList = lBereichHandler.sort(lBetreuungZeitraeumeList, lComparator);
		lBetreuungZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lBetreuungZeitraeumeList, lComparator, lChanger, lMergeHandler);

		//Suche fuer alle Positionen die Zeitraeume an denen die Betreuungspauschalen fehlen
		for (BereichHandler.Bereich<DanDate> lBereich : lPositionZeitraeumeList) {
			ArrayList<BereichHandler.Bereich<DanDate>> lLeereBereiche = lBereichHandler.sucheLeereBereiche(lBereich.getVon(), lBereich.getBis(), lBetreuungZeitraeumeList, lComparator, lChanger, lMergeHandler);
			for (BereichHandler.Bereich<DanDate> lBereichOhneInvestkosten : lLeereBereiche) {
				String lMeldung = resources.getString("error.keine.betreuungspauschale");
				lMeldung = lMeldung.replace("<von>", lBereichOhneInvestkosten.getVon().toString())
						.replace("<bis>", lBereichOhneInvestkosten.getBis().toString());
				fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 89, lMeldung, pLeistungsplanung.getBewohner()));
			}
		}
	}

	/**
	 * Correction runs only. For each eligible resident it loads the old invoices of the Pruefung
	 * period, drops those already handled or matched by a new invoice, and credits the rest.
	 */
	private void storniereBewohnerrechnungenOhneNeueRechnungen(
			AbrechnungData pAbrechnungDaten) throws Exception {

		// Abrechnung nur fuer alte Rechnungen
		ArrayList<Bewohner> bewohnerListe = pAbrechnungDaten.getBewohner(); 
		for (int i = 0; i < bewohnerListe.size(); i++) {
			Bewohner bewohner = bewohnerListe.get(i); 

			// Nun auf Pruefung achten
			if ((!bewohner.getAbrechnungsSperre())
					|| pAbrechnungDaten.isAuchGesperrteAbrechnen()) {

				// Suche alte Rechnungen fuer Bewohner
				RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen
						.get(bewohner.getId());

				// Laden und bei allen alten Rechnungen suchen
				ArrayList alteRechnungen = queryAlteRechnungen(pAbrechnungDaten,
						bewohner, pruefung);
				// Removing at k and decrementing k keeps the loop on the element that moves into
				// the freed slot.
				for (int k = 0; k < alteRechnungen.size(); k++) {
					Rechnung alteRechnung = (Rechnung) alteRechnungen.get(k);

					// Bereits gepruefte alte Rechnungen ignorieren
					boolean gefunden = false;
					if ((!gefunden)
							&& (iGepruefteAlteRechnungen.contains(alteRechnung))) {
						alteRechnungen.remove(k);
						k--;
						gefunden = true;
					}

					// Alte Rechnungen, zu denen es passende neue Rechnungen gibt, ignorieren
					if (!gefunden) {
						
						//Lade alle Positionen der alten Rechnung
						alteRechnung.setRechnungsPositionen(RechnungsPosition
								.queryRechnungsPositionenMitLeistungenUndSteuern(alteRechnung));
						
						for (int l = 0; l < iRechnungen.size(); l++) {
							Rechnung neueRechnung = (Rechnung) iRechnungen
									.get(l);
							// One new invoice that could be the same is enough to keep the old
							// invoice out of this storno step; the comparison step handles it
							// later.
							if (rechnungenKoenntenGleichSein(alteRechnung, neueRechnung)) {
								alteRechnungen.remove(k);
								k--;
								break;
							}
						}
					}
				}

				// uebriggebliebende alte Rechnungen stornieren
				for (int k = 0; k < alteRechnungen.size(); k++) {
					Rechnung alteRechnung = (Rechnung) alteRechnungen.get(k);
					// An old invoice holding nothing but a Verwahrgeldausgleich is left as it is.
					if (alteRechnung.enthaeltAnderesAusserVerwahrgeldAusgleich()){
						// Records the invoice's months as difference months for this resident
						// before the credit is built.
						setDifferenzMonate(alteRechnung, bewohner.getId());
						// Stornorechnung erzeugen
						addNewRechnung(bewohner, alteRechnung, (ArrayList) iRechnungen, pAbrechnungDaten);
						
						//in die Liste der geprueften alten Rechnungen eintragen 
						iGepruefteAlteRechnungen.add(alteRechnung);
					}
				}
				// Every old invoice still in the list, credited or not, is recorded as touched by
				// this run.
				addAlteRechnungen(alteRechnungen);

			} // Eine Bewohnerabrechnung beendet
		} // Alle Bewohner durchgearbeitet
	}

	/**
	 * Liefert die alten Rechnungen des Bewohners im Pruefzeitraum aus dem Rechnungscache.
	 */
	protected ArrayList queryAlteRechnungen(AbrechnungData pAbrechnungDaten,
			Bewohner bewohner, RechnungsPruefung pruefung) throws Exception {
		// Alte Rechnungen vor dem Lauf suchen
		RechnungenCache lRechnungsCache = iCache.getRechnungsCache(pAbrechnungDaten.getAbrechnungVon(), pAbrechnungDaten.getAbrechnungBis(), pAbrechnungDaten.getKostentraegerSammel(), pAbrechnungDaten.getBewohner());
		// The invoice cache is keyed by the run parameters; the rows come from the resident's
		// Pruefung period.
		return lRechnungsCache.getRechnungen(bewohner.getId(), pruefung.getAbrechnungVon(), pruefung.getAbrechnungBis(), pAbrechnungDaten.getKostentraegerSammel());
	}

	/**
	 * Setzt die Differenzmonate einmal fuer jeden Bewohner, der in den Positionen der Rechnung vorkommt.
	 */
	private void setDifferenzMonate(Rechnung pRechnung) {
		if (!iPruefRuecksetzenErlaubt) {
			return;
		}
		// Alle Monate durchlaufen
		// Unbedingt ueber die Bewohner gehen
		// Entsteht sonst in der Sammelrechnung ein Fehler
		// weil fuer die Bewohner die Monate u.U. falsch sind
		HashMap bewohnerChecker = new HashMap();
		// Each distinct resident on the positions is handled once. In a Sammelrechnung every
		// resident's own Pruefung receives the months.
		ArrayList positionen = pRechnung.getRechnungsPositionen();
		for (int i = 0; i < positionen.size(); i++) {
			Long bewohnerId = ((RechnungsPosition) positionen.get(i))
					.getBewohner().getId();
			if (!bewohnerChecker.containsKey(bewohnerId)) {
				bewohnerChecker.put(bewohnerId, bewohnerId);
				setDifferenzMonate(pRechnung, bewohnerId);
			}
		}
	}

  /**
   * Übernimmt die Informationen, in welchem Monat Differenzrechnungen erzeugt wurden, in die Prüfung-Objekte
   * der Bewohner.  
   */
  private void setDifferenzMonate(Rechnung pRechnung, Long pBewohnerId)
  {
    if(!iPruefRuecksetzenErlaubt)
      return;
    // A resident without a Pruefung gets no months recorded.
    RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(pBewohnerId);
    if(pruefung == null)
      return;
      
    // Every month from the invoice start's month up to its end is added. An invoice from the 15th
    // of month A to the end of month C adds A, B and C.
    for(DanDate monat = pRechnung.getGueltigVon().getMonatsanfang(); pRechnung.getGueltigBis().isGreaterThanOrEqualTo(monat);
        monat = monat.getNextMonth())
    {
      pruefung.addMonatMitDifferenzrechnung(monat);
    }
  }

  private boolean rechnungenKoenntenGleichSein(Rechnung pAlteRechnung, Rechnung pNeueRechnung)
  {
    // Rechnungen an Kranken- oder Pflegekasse werden nicht mit Rechnungen anderer Kostenträgerarten zusammengefasst:
    KostentraegerArt kArtOld = pAlteRechnung.getKostentraegerArt();
    KostentraegerArt kArtNew = pNeueRechnung.getKostentraegerArt();
    // Kranken- and Pflegekasse invoices match only invoices of the same Kostentraegerart. An old
    // Selbstzahler invoice can still match a new Sozialhilfe invoice; an old Pflegekasse invoice
    // never matches a new Krankenkasse invoice.
    if(!kArtOld.equals(kArtNew) &&
        (        KostentraegerArt.createKrankenkasseKostentraegerArt().equals(kArtOld) 
         || KostentraegerArt.createKrankenkasseKostentraegerArt().equals(kArtNew)
         || KostentraegerArt.createPflegekasseKostentraegerArt().equals(kArtOld)
         || KostentraegerArt.createPflegekasseKostentraegerArt().equals(kArtNew)) )
      return false;
    // Beyond that the invoices need the same single resident or a shared resident on their
    // positions, the same receiver id and overlapping periods.
    return (!DanUtil.hasValueChanged(pAlteRechnung.getBewohnerNICHTSammelrechnung(), pNeueRechnung.getBewohnerNICHTSammelrechnung()) 
          || rechnungenEnthaltenGleichenBewohner(pAlteRechnung, pNeueRechnung))
      && pAlteRechnung.getEmpfaenger().getId().equals(pNeueRechnung.getEmpfaenger().getId())
      && ZeitPeriode.hatUeberschneidung(pAlteRechnung.getGueltigVon(), pAlteRechnung.getGueltigBis(),
                                        pNeueRechnung.getGueltigVon(), pNeueRechnung.getGueltigBis());
  }

  /**
   * Erzeugt die Rechnungspositionen für die Leistungsnachweise. Erzeugte Rechnungspositionen, die
   * sich auf einen Kostenträger beziehen, der nicht im KostenträgerSammel enthalten ist, werden
   * nicht gespeichert.  
   */

  private void setGgfRechnungspositionenFuerLeitungsnachweis(Bewohner bewohner, DanDate abrechnungsMonat, Leistungsplanung leistungsplanung, KostentraegerSammel pSollKostentraegerSammel)
  {
    // Only a resident-month registered earlier is updated. The stored container's resident
    // receives the positions of the run's Kostentraeger types, built into new RechnungsPosition
    // objects together with the planning's messages.
    BewohnerMonatContainer container = new BewohnerMonatContainer(bewohner, abrechnungsMonat);
    int index = bewohnerMonateFuerLeistungsnachweise.indexOf(container);
    if(index != -1)
    {
      container = (BewohnerMonatContainer) bewohnerMonateFuerLeistungsnachweise.get(index);
      container.getBewohner().setRechnungsPositionen
      (
        RechnungsPosition.createRechnungsPositionen
        (
          filterKostentraeger(leistungsplanung.getAlleRechnungspositionen(), pSollKostentraegerSammel), leistungsplanung.getFehlermeldungen()
        )
      );
    }
  }
  
  /**
   * Liefert nur die Positionen zurück, deren Kostenträger im angegebenen Kostenträgersammel zu finden sind
   */
  private ArrayList<RechnungsPosition> filterKostentraeger(ArrayList<RechnungsPosition> pPositionen, KostentraegerSammel pSollKostentraegerSammel)
  {
    // Keeps the order of the positions.
    ArrayList<RechnungsPosition> newPositionen = new ArrayList<RechnungsPosition>(pPositionen.size());
    for(RechnungsPosition position : pPositionen)
    {
      if(pSollKostentraegerSammel.contains(position.getKostentraegerArt()))
        newPositionen.add(position);
    }
    return newPositionen;
  }
  
  /**
   * Berechnet für alle Rechnungspositionen die Summen und speichert die Ergebnisse in den Positionen ab. 
   * Positionen, deren Gesamtsumme null ergibt, werden von der Rechnung entfernt. Rechnungen ohne Positionen
   * oder mit ausgeglichenen Konten werden entfernt, Rechnungen mit Summe null werden ggf. aufgeteilt.
   */

  private void berechnePositionsSummen(AbrechnungData pAbrechnungsData) throws Exception
  {
    // Three steps in order: per-position sums with removal of zero or balanced groups, removal of
    // rebookings in the changeover month, then invoice totals with removal or splitting of zero
    // invoices.
    HashMap<String,ArrayList<RechnungsPosition>> lGruppiereProBewohnerMonat = berechnePositionsSummenGruppiereProBewohnerMonat(pAbrechnungsData);
    removeGgfUmbuchungImUmstellungsmonat(lGruppiereProBewohnerMonat, pAbrechnungsData);
    berechneRechnungssteuerUndBetraege();
  }

  /**
   * For each invoice it stores each position's GesamtSumme and drops zero positions. It then
   * removes resident-month groups whose accounts all balance and lets
   * removeGGFNullKontenDurchUmstellung thin out the rest. It returns the remaining positions of
   * all invoices keyed by resident and month.
   */
  private HashMap<String,ArrayList<RechnungsPosition>> berechnePositionsSummenGruppiereProBewohnerMonat(AbrechnungData pAbrechnungsData) 
    throws Exception
  {
    HashMap<String,ArrayList<RechnungsPosition>> lPositionenProBewohnerMonatMap = new HashMap<String,ArrayList<RechnungsPosition>>();
    Rechnung rechnung;
    RechnungsPosition lPosition;
    for(int r = 0; r < iRechnungen.size(); ++r)
    {
      rechnung = (Rechnung) iRechnungen.get(r);
      ArrayList<RechnungsPosition> positionen = rechnung.getRechnungsPositionen();
      HashMap<String,ArrayList<RechnungsPosition>> lPositionenProMonatMap = new HashMap<String,ArrayList<RechnungsPosition>>();
      for(int p = 0; p < positionen.size(); ++p)
      {
        lPosition = (RechnungsPosition) positionen.get(p);
        // A position worth zero is removed at once and p is decremented so the next element is not
        // skipped.
        Money posSumme = Leistungsplanung.getRechnungsPositionGesamtBetrag(lPosition);
        if(!posSumme.isNull())
        {
          lPosition.setGesamtSumme(posSumme);
          // Key of resident id and month, so positions of one resident-month group together within
          // this invoice.
          String lKey =  lPosition.getBewohnerId() + "#" + lPosition.getGueltigVon().toMonthYearString(); 
          lPositionenProMonatMap.computeIfAbsent(lKey, pKey -> new ArrayList<RechnungsPosition>()).add(lPosition);
        }
        else
        {
          /**
           * Rechnungspositionen ohne Betrag werden geloescht  
           */
          positionen.remove(p);
          --p;
        }
      }
      
      for(String lKey: lPositionenProMonatMap.keySet())
      {
        ArrayList<RechnungsPosition> lArrayList = lPositionenProMonatMap.get(lKey);
        // A group whose accounts all net to zero, for example +100 and a storno of -100 on the
        // same Sachkonto, is removed from the invoice entirely.
        if(isAlleKontenAusgeglichen(lArrayList))
          positionen.removeAll(lArrayList);
        else
          removeGGFNullKontenDurchUmstellung(pAbrechnungsData, positionen, lArrayList);
      }
      for(RechnungsPosition _lPosition: positionen)
      {
        String lKey =  _lPosition.getBewohnerId() + "#" + _lPosition.getGueltigVon().toMonthYearString(); 
        // The result spans all invoices, so one key can collect positions of several invoices of
        // the same resident and month.
        lPositionenProBewohnerMonatMap.computeIfAbsent(lKey, pKey -> new ArrayList<RechnungsPosition>()).add(_lPosition);
      }
    }
    return (lPositionenProBewohnerMonatMap);
  }
  
  private void removeGGFNullKontenDurchUmstellung(
    AbrechnungData pAbrechnungsData,
    ArrayList<RechnungsPosition> positionen, 
    ArrayList<RechnungsPosition> lArrayList) throws Exception
  {
    /** 
     * Ist die Kostenaufteilung aktiv und eine alte Rechnung vorhanden, werden je Sachkonto die Positionen
     * entfernt, deren Konto ausgeglichen ist und die eine Stornoposition enthalten.
     */
          
    KostenaufteilungID47370_GueltigVon lKostenaufteilung = iCache.getKostenaufteilung();
    // Applies only when the Kostenaufteilung is active for the month, its start is not
    // BEGINN_DER_ZEITRECHNUNG, and an old invoice of that month qualifies in
    // isAlteRechnungVorhanden.
    if(lKostenaufteilung.isActive(lArrayList.get(0).getGueltigVon()) && 
       !DanDate.BEGINN_DER_ZEITRECHNUNG.equals(lKostenaufteilung.getGueltigVon()))
    {
      if(isAlteRechnungVorhanden(lArrayList.get(0).getBewohnerId(), lArrayList.get(0).getGueltigVon(), pAbrechnungsData, lKostenaufteilung))
      {
        HashMap<Long,ArrayList<RechnungsPosition>> lPositionenProMonatKontoMap = new HashMap<Long,ArrayList<RechnungsPosition>>();
        for(RechnungsPosition lPosition: lArrayList)
        {
          // Groups the month's positions by the Sachkonto of their Leistung.
          lPositionenProMonatKontoMap.computeIfAbsent(
            lPosition.getLeistung().getSachkonto().getId(),
            pKey -> new ArrayList<RechnungsPosition>()
          ).add(lPosition);
        }
        for(Long lKontoKey: lPositionenProMonatKontoMap.keySet())
        {
          ArrayList<RechnungsPosition> lKontenListList = lPositionenProMonatKontoMap.get(lKontoKey);
          // Only a Sachkonto group that nets to zero and contains at least one storno position is
          // removed; balanced groups without stornos stay.
          if(isAlleKontenAusgeglichen(lKontenListList) && lKontenListList.stream().anyMatch(lPos -> lPos.getStornoVon() != null))
          {
            positionen.removeAll(lKontenListList);
          }
        }
      }
    }
  }
  
  private void removeGgfUmbuchungImUmstellungsmonat(HashMap<String,ArrayList<RechnungsPosition>> pGruppiereProBewohnerMonat, AbrechnungData pAbrechnungsData) throws Exception
  {
    // Handles each resident-month group across invoices, as built by
    // berechnePositionsSummenGruppiereProBewohnerMonat.
    for(String lKey: pGruppiereProBewohnerMonat.keySet())
    {
      ArrayList<RechnungsPosition> lArrayList = pGruppiereProBewohnerMonat.get(lKey);
      DanDate lMonat = lArrayList.get(0).getGueltigVon();
      KostenaufteilungID47370_GueltigVon lKostenaufteilung = iCache.getKostenaufteilung();
      // Needs an active Kostenaufteilung with a real start date and at least one invoice whose
      // share of the group totals zero.
      if(lKostenaufteilung.isActive(lMonat) &&
         !DanDate.BEGINN_DER_ZEITRECHNUNG.equals(lKostenaufteilung.getGueltigVon()) &&
         isNullRechnungVorhanden(lArrayList))
      {
        if(isAlteRechnungVorhanden(lArrayList.get(0).getBewohnerId(), lMonat, pAbrechnungsData, lKostenaufteilung))
        {
          // SachkontoUmbuchungsPruefung decides which lists are rebookings; each list it hands
          // back is removed from the invoices of its positions.
          new SachkontoUmbuchungsPruefung().doForPositionenUmbuchung(
            lArrayList, 
            pList -> 
            {
              pList.forEach(lPos -> lPos.getRechnung().getRechnungsPositionen().remove(lPos));
            }
          );
        }
      }
    }
  }
  
  private boolean isNullRechnungVorhanden(ArrayList<RechnungsPosition> pArrayList)
  {
    // Sums GesamtSumme per invoice over only this group's positions. An invoice holding +50 and
    // -50 here counts as a zero invoice even if it has other months.
    Map<Rechnung,Money> lMap = pArrayList.stream().collect(
      Collectors.groupingBy(
        RechnungsPosition::getRechnung, 
        Collectors.mapping( RechnungsPosition::getGesamtSumme, 
        Collectors.reducing
        (
          Money.createMoneyMitBetragNull(), 
          (pMoney1, pMoney2) -> pMoney1.add(pMoney2)
        ))));
    return lMap.values().stream().anyMatch(pMoney -> pMoney.isNull());
  }
  
  private boolean isAlteRechnungVorhanden(Long pBewohnerId, DanDate pMonat, AbrechnungData pAbrechnungsData, KostenaufteilungID47370_GueltigVon lKostenaufteilung) throws Exception
  {
    RechnungenCache lRechnungsCache = iCache.getRechnungsCache(pAbrechnungsData.getAbrechnungVon(), pAbrechnungsData.getAbrechnungBis(), pAbrechnungsData.getKostentraegerSammel(),pAbrechnungsData.getBewohner());
    ArrayList<Rechnung> lRechnungen = lRechnungsCache.getRechnungen(pBewohnerId, pMonat.getMonatsanfang(), pMonat.getMonatsende(), pAbrechnungsData.getKostentraegerSammel());
    // An old invoice counts when it is neither cancelled nor a storno invoice and
    // isVersion2oderGroesser is false for the Kostenaufteilung.
    if(lRechnungen.stream().anyMatch(lRechnung -> 
        {
          return !Boolean.TRUE.equals(lRechnung.getStorniert()) &&
                 !lRechnung.isStornoRechnung() &&
                 !lRechnung.isVersion2oderGroesser(lKostenaufteilung);
          }))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Computes each invoice's total with taxes and then removes invoices without real positions or
   * with balanced accounts. Invoices that total zero without balancing are split.
   */
  private void berechneRechnungssteuerUndBetraege() throws Exception
  {
    Rechnung rechnung;
    Money rechSumme;
    ArrayList positionen;
    HashMap rechSteuern;
    for(int r = 0; r < iRechnungen.size(); ++r)
    {
      rechnung = (Rechnung) iRechnungen.get(r);
      positionen = rechnung.getRechnungsPositionen();

      // Sums start at zero in the mandant's house currency.
      rechSumme = new Money(Money.BD_NULL, iDanConnection.getCurrentMandant().getHauswaehrung());
      rechSteuern = new HashMap();
      for(int p = 0; p < positionen.size(); ++p)
      {
        RechnungsPosition position = (RechnungsPosition) positionen.get(p);
        if(!position.getIsInfoPosition())
        {
          rechSumme = rechSumme.add(position.getGesamtSumme());
          // Aggregating taxes points positions with the same tax key at one shared
          // RechnungsSteuer, whose NettoSumme is reset on its first use in a new map. Running this
          // again in berechneRechnungsSumme therefore does not double the amounts.
          addGgfUmsatzsteuern(position, rechSteuern);
        }
        if (position.getPflegepauschale() != null)
        {
          // Copies the Pflegepauschale's receiver onto the position.
          position.setEmpfaengerPflegepauschale(position.getPflegepauschale().getRechnungsEmpfaenger());
        }
      }

      //Summen der Umsatzsteuerbeträge in alle Rechnungssummen einrechnen
      Iterator keys = rechSteuern.keySet().iterator();
      while (keys.hasNext())
      {
        RechnungsSteuer rechSteuer = (RechnungsSteuer) rechSteuern.get(keys.next());
        rechSumme = rechSumme.add(rechSteuer.berechneSteuerBetrag());
      }

      // An invoice with only info positions is removed; r is decremented so the next invoice is
      // not skipped.
      if(!rechnungHatPositionen(rechnung))
      {
        iRechnungen.remove(r);
        --r;
      }
      else if(rechSumme.isNull())
      {
        // A zero total with every account balanced means the invoice books nothing and is removed.
        if(isAlleKontenAusgeglichen(rechnung.getRechnungsPositionen()))
        {
          iRechnungen.remove(r);
          --r;
        }
        else
        {
          // splitRechnung appends a second invoice to iRechnungen, which this same loop visits
          // later because the size is re-read on every pass.
          splitRechnung(rechnung);
          if(!rechnungHatPositionen(rechnung))
          {
            iRechnungen.remove(r);
            --r;
          }
        }
      }
    }
  }
  
  /**
   * Sums GesamtSumme per resident and Sachkonto, and the tax of each position per resident and tax
   * Sachkonto. Returns true when every account nets to zero. Info positions are ignored, and an
   * empty list counts as balanced.
   */
  private boolean isAlleKontenAusgeglichen(ArrayList<RechnungsPosition> pPositionenList) throws Exception
  {
    HashMap lKonten = new HashMap();
    for(int i = 0; i < pPositionenList.size(); ++i)
    {
      RechnungsPosition lPosition = pPositionenList.get(i);
      if(!lPosition.getIsInfoPosition())
      {
        /** 
         * Auszugleichende Konten ermitteln ....
         */
        String lKey = lPosition.getBewohnerId() + "#" + lPosition.getLeistung().getSachkonto().getId();
        Money lBetragKonto = (Money)lKonten.get(lKey);
        if(lBetragKonto == null)
          lBetragKonto = lPosition.getGesamtSumme();
        else
          lBetragKonto = lBetragKonto.add(lPosition.getGesamtSumme());
        lKonten.put(lKey, lBetragKonto);
        
        /**
         * mit Umsatzsteuerbetragen .....
         */
        RechnungsSteuer  lRechnungsSteuer = lPosition.getRechnungsSteuer();
        if(lRechnungsSteuer != null)
        {
          String lKeySteuer = lPosition.getBewohnerId() + "#" + iCache.getUmsatzsteuer(lRechnungsSteuer.getUmsatzsteuer()).getSachkonto().getId();
          // The tax amount is GesamtSumme multiplied by the rate. A position and its storno with
          // the same rate cancel on the tax account too.
          Money  lSteuerBetrag = lPosition.getGesamtSumme().multiply(lRechnungsSteuer.getSteuersatz());
          
          Money lBetragSteuerKonto = (Money)lKonten.get(lKeySteuer);
          if(lBetragSteuerKonto == null)
            lBetragSteuerKonto = lSteuerBetrag;
          else
            lBetragSteuerKonto = lBetragSteuerKonto.add(lSteuerBetrag);
          lKonten.put(lKeySteuer, lBetragSteuerKonto);
        }
      }
    }
    
    Iterator lKeys = lKonten.keySet().iterator();
    while(lKeys.hasNext())
    {
      Money lBetragKonto = (Money)lKonten.get(lKeys.next());
      if(!lBetragKonto.isNull())
        return (false);
    }
    return (true);
  }

  /**
   * Teilt eine Rechnung mit Summe null auf: Stornopositionen bzw. negative Positionen werden
   * in eine zweite Rechnung verschoben.
   */
  private void splitRechnung(Rechnung pRechnung)
  {
    // Splits a zero-total invoice. Persisted invoices stay as they are. Mutually cancelling
    // positions are dropped first, and the rest goes either by storno flag or by sign into a clone
    // appended to iRechnungen.
    if(pRechnung.getId() != null) // bereits gespeicherte Rechnung wird nicht aufgeteilt

      return;
    // If nothing remains after dropping the cancelling pairs, no second invoice is needed.
    if(removeGegengleichePositionen(pRechnung) == 0)
    // Positionen waren rein gegengleich

    {
      return;
    }

    if(!rechnungHatPositionen(pRechnung))
    {
      return;
    }

    // AbbuchenVon is cleared before cloning, so neither the original nor the second invoice keeps
    // it.
    pRechnung.setAbbuchenVon(null); // Abbuchen-Von wird zurückgesetzt, bevor die Zweitrechnung kopiert wird

    Rechnung zweiteRechnung = ((Rechnung) pRechnung.clone());
    // The clone starts empty and receives only the moved positions.
    zweiteRechnung.removeAllRechnungsPositionen();

    ArrayList<RechnungsPosition> positionen = pRechnung.getRechnungsPositionen();
    // Split by storno flag when both normal and storno positions have non-zero sums; otherwise
    // split by sign.
    if(aufteilungNachStornoMoeglich(pRechnung))
  
    {
      ArrayList<RechnungsPosition> lNichtVerschobenePosList = new ArrayList<RechnungsPosition>();
      for(int i = 0; i < positionen.size(); ++i)
      {
        RechnungsPosition position = (RechnungsPosition) positionen.get(i);
        if (position.getStornoVon() != null && !position.getIsInfoPosition() )
        {
          // A storno position moves only if an earlier storno position equal by isEqual, text and
          // REPO_ANTEIL_EMPF_ID has been kept. The first of each such set stays on the original
          // invoice.
          if(lNichtVerschobenePosList.stream().anyMatch(lPos -> 
              isEqual(lPos, position) &&
              DanUtil.equals(lPos.getBezeichnung(), position.getBezeichnung()) &&
              DanUtil.equals(lPos.getValue("REPO_ANTEIL_EMPF_ID"),position.getValue("REPO_ANTEIL_EMPF_ID"))))
          {
            if(position.getRechnungsSteuer() != null)
            {
              // The tax is cloned so the two invoices do not share one RechnungsSteuer object.
              position.setRechnungsSteuer((RechnungsSteuer) position.getRechnungsSteuer().clone());
            }
            zweiteRechnung.addRechnungsPosition(position, false);
            positionen.remove(i);
            --i;
          }
          else
          {
            lNichtVerschobenePosList.add(position);
          }
        }
      }
      /*
       * Ergeben die verbleibenden Positionen in Summe null, werden auch die
       * nicht verschobenen Stornopositionen verschoben.
       */
      Money lSummeVerbleibenderPositionen = 
        positionen.stream().filter(pPosition -> !pPosition.getIsInfoPosition()).map(RechnungsPosition::getGesamtSumme).reduce(Money.createMoneyMitBetragNull(), (pMoney1, pMoney2) -> pMoney1.add(pMoney2));
      // If what remains sums to zero, the kept storno positions move as well, so the original is
      // not left as a zero invoice.
      if(lSummeVerbleibenderPositionen.isNull())
      {
        for(RechnungsPosition lPosition : lNichtVerschobenePosList)
        {
          if(lPosition.getRechnungsSteuer() != null)
          {
            lPosition.setRechnungsSteuer((RechnungsSteuer) lPosition.getRechnungsSteuer().clone());
          }
          zweiteRechnung.addRechnungsPosition(lPosition, false);
          positionen.remove(lPosition);
        }
      }
    }
    else
    {
      for(int i = 0; i < positionen.size(); ++i)
      {
        RechnungsPosition position = (RechnungsPosition) positionen.get(i);
        // Sign split: negative non-info positions move. Positions of +80, +20 and -100 leave 100
        // on the original and -100 on the second invoice.
        if(position.getGesamtSumme().isNegativ() && !position.getIsInfoPosition())
        {
          if(position.getRechnungsSteuer() != null)
          {
            position.setRechnungsSteuer((RechnungsSteuer) position.getRechnungsSteuer().clone());
          }
          zweiteRechnung.addRechnungsPosition(position, false);
          positionen.remove(i);
          --i;
        }
      }
    }

    iRechnungen.add(zweiteRechnung);
  }

  /**
   * Flags every pair of positions that are equal except for a negated Betrag, removes all flagged
   * positions and returns how many remain. A position and its storno with the same count cancel.
   */
  private int removeGegengleichePositionen(Rechnung pRechnung)
  {
    RechnungsPosition p1;
    RechnungsPosition p2;
    ArrayList positionen = pRechnung.getRechnungsPositionen();
    for(int i = 0; i < positionen.size(); ++i)
    {
      p1 = (RechnungsPosition) positionen.get(i);
      if(p1.isShouldBeDeleted())
        continue; // wird schon geloescht

      // k also runs over i itself; a position matches its own negation only when its Betrag equals
      // its negation.
      for(int k = 0; k < positionen.size(); ++k)
      {
        // A clone is negated so the compared position keeps its Betrag.
        p2 = (RechnungsPosition) ((RechnungsPosition) (positionen.get(k))).clone();

        p2.setBetrag(p2.getBetrag().negate());
        if(p2.isShouldBeDeleted())
          continue; // wird schon geloescht

        if(isEqual(p1, p2))
        {
          p1.setShouldBeDeleted(true);
          ((RechnungsPosition) positionen.get(k)).setShouldBeDeleted(true);
        
          // Each position pairs with the first match only.
          break;
        }
      }

    }
    // Jetzt alle Positionen wirklich loeschen

    for(int i = 0; i < positionen.size(); ++i)
    {
      p1 = (RechnungsPosition) positionen.get(i);
      if(p1.isShouldBeDeleted())
      {
        positionen.remove(i);
        --i;
      }
    }
    // The number of positions left decides whether splitRechnung continues.
    return (positionen.size());
  }

  private boolean aufteilungNachStornoMoeglich(Rechnung pRechnung)
  {
    // Sums non-storno and storno positions separately; a storno split needs both sums to be
    // non-zero.
    Money summe1 = Money.createMoneyMitBetragNull();
    Money summe2 = Money.createMoneyMitBetragNull();
    RechnungsPosition position;
    ArrayList positionen = pRechnung.getRechnungsPositionen();
    for(int i = 0; i < positionen.size(); ++i)
    {
      position = (RechnungsPosition) positionen.get(i);
      if(!position.getIsInfoPosition())
      {
        if(position.getStornoVon() == null)
          summe1 = summe1.add(position.getGesamtSumme());
        else
          summe2 = summe2.add(position.getGesamtSumme());
      }
    }

    return (!summe1.isNull() && !summe2.isNull());
  }

 /**
  * Final pass over each invoice. It checks that all positions belong to the invoice's resident and
  * that the DTA data is consistent. Valid invoices get NettoSumme, taxes, GesamtSumme and the
  * period spanned by their positions; invalid ones are removed with messages.
  */
 private void berechneRechnungsSumme() throws Exception
 {
  for (int r = 0; r < iRechnungen.size(); r++)
  {
   Rechnung rechnung = iRechnungen.get(r);
   DanDate rechnungGueltigVon = null;
   DanDate rechnungGueltigBis = null;
	 ArrayList positionen = rechnung.getRechnungsPositionen();
	 HashMap rechSteuern = new HashMap();
	 Money summe = new Money(Money.BD_NULL, iDanConnection.getCurrentMandant().getHauswaehrung());
   // Null for Sammelrechnungen, which switches off the resident check.
   Long rechBewohnerId = rechnung.getBewohnerIdNICHTSammelrechnung();
   ArrayList falscheBewohnerIds = new ArrayList(1);
   // Sammelgruppe and Verzeichnisnummer are collected only for these four Kostentraeger types.
   boolean lDTACheck = rechnung.getKostentraegerArt().equals(KostentraegerArt.createInkontinenzKostentraegerArt())
                       || rechnung.getKostentraegerArt().equals(KostentraegerArt.createSonstigeKostentraegerArt())
                       || rechnung.getKostentraegerArt().equals(KostentraegerArt.createKrankenkasseKostentraegerArt())
                       || rechnung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt());
   ArrayList<String> lSammelgruppeList = new ArrayList<String>();
   ArrayList<String> lVerzNummerList = new ArrayList<String>();
   ArrayList<Leistung> lLeistungenList = new ArrayList<Leistung>();
     
	 for (int p = 0; p < positionen.size(); p++)
	 {
	  RechnungsPosition position = (RechnungsPosition) positionen.get(p);
    if (!position.getIsInfoPosition())
    {
		  summe = summe.add(position.getGesamtSumme());
		  addGgfUmsatzsteuern(position, rechSteuern);
		  // The invoice period becomes the earliest start and latest end among non-info positions.
		  if (rechnungGueltigVon == null || rechnungGueltigVon.isGreaterThan(position.getGueltigVon()))
		   rechnungGueltigVon = position.getGueltigVon();
		  if (rechnungGueltigBis == null || position.getGueltigBis().isGreaterThan(rechnungGueltigBis))
		   rechnungGueltigBis = position.getGueltigBis();
      if (rechBewohnerId != null && !rechBewohnerId.equals(position.getBewohnerId()))
      {
       if (!falscheBewohnerIds.contains(position.getBewohnerId()))
        falscheBewohnerIds.add(position.getBewohnerId());
      }
      if (lDTACheck)
      {
        // Each Leistung is counted once, so its Verzeichnisnummer and Sammelgruppe enter the lists
        // once.
        if (!lLeistungenList.contains(position.getLeistung()))
        {
          lLeistungenList.add(position.getLeistung());
          if (!lVerzNummerList.contains(position.getLeistung().getVerzeichnisnummer()))
            lVerzNummerList.add(position.getLeistung().getVerzeichnisnummer());
          if (!lSammelgruppeList.contains(position.getLeistung().getSammelgruppe()))
            lSammelgruppeList.add(position.getLeistung().getSammelgruppe());
        }
      }
    }
	 }
   // Valid when no foreign resident appears, at most one Sammelgruppe is present, and a null
   // Verzeichnisnummer occurs only as the sole value. {null} and {"A","B"} pass; {"A", null} fails
   // with error 400.
   if (falscheBewohnerIds.isEmpty() && lSammelgruppeList.size() <= 1 && 
       (!lVerzNummerList.contains(null) || lVerzNummerList.size() <= 1)) 
   {
     // A clone, so adding taxes below leaves NettoSumme unchanged.
     rechnung.setNettoSumme((Money) summe.clone());

     Iterator keys = rechSteuern.keySet().iterator();

     while (keys.hasNext())
     {
       RechnungsSteuer rechSteuer = (RechnungsSteuer) rechSteuern.get(keys.next());
       Money steuerBetrag = rechSteuer.berechneSteuerBetrag();
       summe = summe.add(steuerBetrag);
       // Each aggregated tax gets its amount as GesamtSumme and is attached to the invoice; the
       // amounts are added to the invoice total.
       rechSteuer.setGesamtSumme(steuerBetrag);
       rechnung.addRechnungsSteuer(rechSteuer);
     }

     rechnung.setGesamtSumme(summe);
     rechnung.setGueltigVon(rechnungGueltigVon);
     rechnung.setGueltigBis(rechnungGueltigBis);
     // Needs the period set just above.
     removeGgfInfoPositionenPK(rechnung, positionen);
   }
   else
   {
     // fehlerhafte Rechnung von der Liste entfernen
     iRechnungen.remove(r);
     r--;
     if (!falscheBewohnerIds.isEmpty())
       addFehlermeldungFalscherBewohner(rechnung, falscheBewohnerIds);
     if (lVerzNummerList.contains(null) && lVerzNummerList.size() > 1) 
       addFehlermeldungOhneVerzeichnisnummerAufDTARechnung(rechnung, lLeistungenList);
     if (lSammelgruppeList.size() > 1)
       addFehlermeldungVerschiedeneSammelgruppen(rechnung, lLeistungenList);
   }
  }
 }

 private void addFehlermeldungFalscherBewohner(Rechnung pRechnung, ArrayList pBewohnerIds) throws Exception
 {
   String bewohnerListe = "";

   for (int i = 0; i < pBewohnerIds.size(); i++)
   {
     // Each foreign resident is loaded in short form and listed comma-separated in message 91.
     Bewohner bewohner = Bewohner.getBewohnerShort((Long) pBewohnerIds.get(i));
     if (i > 0)
       bewohnerListe += ", ";
     bewohnerListe += bewohner.toString();
   }

   String text = resources.getString("error.falscher.bewohner");
   text = text.replace("<empfaenger>", pRechnung.getEmpfaenger().toString());
   text = text.replace("<von>", pRechnung.getGueltigVon().toString());
   text = text.replace("<bis>", pRechnung.getGueltigBis().toString());
   text = text.replace("<kostentraeger>", pRechnung.getKostentraegerArt().toString());
   text = text.replace("<bewohnerListe>", bewohnerListe);

   fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 91, text, pRechnung
         .getBewohnerNICHTSammelrechnung()));
 }

 private void addFehlermeldungOhneVerzeichnisnummerAufDTARechnung(Rechnung pRechnung, ArrayList<Leistung> pLeistungenList)
 {
   String lText = resources.getString("error.ohne.verzeichnis.nummer");
   lText = lText.replace("<empfaenger>", pRechnung.getEmpfaenger().toString());
   // false lists only the Leistungen without a Verzeichnisnummer, which are the ones that cause
   // error 400.
   lText = lText.replace("<Liste der Leistungen>", getLeistungenListe(pLeistungenList, false));
   fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 400, lText, pRechnung
       .getBewohnerNICHTSammelrechnung()));
 }

 /**
  * Liefert die Leistungen als "; "-getrennten Text; ohne pIgnoreVerzeichnis
  * nur die Leistungen ohne Verzeichnisnummer.
  */
 private String getLeistungenListe(ArrayList<Leistung> pLeistungenList, boolean pIgnoreVerzeichnis)
 {
   StringBuilder lLeistungList = new StringBuilder();
   for (Leistung lLeistung : pLeistungenList)
   {
     if (!pIgnoreVerzeichnis && lLeistung.getVerzeichnisnummer() != null)
       continue;
     if (lLeistungList.length() > 0)
       lLeistungList.append("; ");
     lLeistungList.append(lLeistung.toString());
   }
   return lLeistungList.toString();
 }

 private void addFehlermeldungVerschiedeneSammelgruppen(Rechnung pRechnung, ArrayList<Leistung> pLeistungenList)
 {
   String lText = resources.getString("error.verschiedene.sammelgruppen");
   lText = lText.replace("<empfaenger>", pRechnung.getEmpfaenger().toString());
   // true lists every Leistung of the invoice for error 401.
   lText = lText.replace("<Liste der Leistungen>", getLeistungenListe(pLeistungenList, true));
   fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 401, lText, pRechnung
       .getBewohnerNICHTSammelrechnung()));
 }

 /**
  * Aggregates a position's tax into one RechnungsSteuer per tax key. The first position's own tax
  * object becomes the entry with that position's sum as NettoSumme; later positions add their sum
  * and are pointed at the shared entry. Two positions of 100 and 50 with the same key give one
  * entry with NettoSumme 150.
  */
 public static void addGgfUmsatzsteuern(RechnungsPosition pPosition, HashMap pRechSteuerCache, boolean pMitSteuerGesamtsumme)
 {
   RechnungsSteuer rechSteuer = pPosition.getRechnungsSteuer();

   if (rechSteuer == null)
     return;

   String key = rechSteuer.getHashMapKey();
   RechnungsSteuer cacheSteuer = (RechnungsSteuer) pRechSteuerCache.get(key);

   if (cacheSteuer == null)
   {
     cacheSteuer = rechSteuer;
     // The transaction link is cleared on the shared entry.
     cacheSteuer.setTransactionIdentification(null);
     cacheSteuer.setNettoSumme((Money) pPosition.getGesamtSumme().clone());
     // With the tax total requested, the Umsatzsteuer's Sachkonto is reloaded and GesamtSumme is
     // kept current; otherwise GesamtSumme stays null until the caller sets it.
     if (pMitSteuerGesamtsumme)
     {
       try
       {
         cacheSteuer.getUmsatzsteuer().setSachkonto(
             (Sachkonto) DanFactory.getStammdatenQueryHandler().getBusinessObject(
                 cacheSteuer.getUmsatzsteuer().getSachkonto().getId(), Sachkonto.class));
       }
       catch (Exception e)
       {
         throw new DanWrappedRunTimeException(e);
       }
       pPosition.setRechnungsSteuer(cacheSteuer);
       cacheSteuer.setGesamtSumme(rechSteuer.berechneSteuerBetrag());
     }
     else
     {
       cacheSteuer.setGesamtSumme(null);
     }
     pRechSteuerCache.put(key, cacheSteuer);
   }
   else
   {
     cacheSteuer.setTransactionIdentification(null);
     cacheSteuer.setNettoSumme(cacheSteuer.getNettoSumme().add(pPosition.getGesamtSumme()));
     
     if (pMitSteuerGesamtsumme)
     {
       cacheSteuer.setGesamtSumme(cacheSteuer.berechneSteuerBetrag());
     }
     pPosition.setRechnungsSteuer(cacheSteuer);
   }
 }

 public static void addGgfUmsatzsteuern(RechnungsPosition pPosition, HashMap pRechSteuerCache) {
	 // Aggregates net sums only; berechneRechnungsSumme sets the tax totals itself.
	 addGgfUmsatzsteuern(pPosition, pRechSteuerCache, false);
 }
 
 private void removeGgfInfoPositionenPK(Rechnung pRechnung, ArrayList pPositionen) {
  // Infopositionen ausserhalb des Rechnungszeitraums entfernen
  if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(pRechnung.getKostentraegerArt())) {
	  // Runs only for Pflegekasse invoices and after the invoice period has been set; info
	  // positions ending before or starting after that period are removed.
	  for (int p = 0; p < pPositionen.size(); p++) {
		  RechnungsPosition position = (RechnungsPosition) pPositionen.get(p);
		  if (position.getIsInfoPosition()
				  && (pRechnung.getGueltigVon().isGreaterThan(position.getGueltigBis()) || position
							  .getGueltigVon().isGreaterThan(pRechnung.getGueltigBis()))) {
			  pPositionen.remove(p);
			  p--;
		  }
	  }
  }
 }

 /**
	* 
	* @param pAlteRechnung Rechnung mit Positionen
	* @param pNeueRechnungen ArrayList von Rechnungsobjekten
	*/
 private boolean rechnungHatSichGeaendert(Rechnung pAlteRechnung, ArrayList pNeueRechnungen, ArrayList pBewohnerListe,
                                          DanDate pRechnungsDatum, boolean pProRechnungslauf,
                                          boolean pProBudget, boolean p43cSGBXI, boolean pProMonatEineRechnung)
		throws Exception {
	// Positions of the old invoice are loaded if not yet present. It collects new positions that
	// overlap the old period from every new invoice that could be the same and hands them to
	// positionenSindVerschieden, which also books the resulting credits.
	if (pAlteRechnung.getRechnungsPositionen() == null)
		pAlteRechnung.setRechnungsPositionen(RechnungsPosition
				.queryRechnungsPositionenMitLeistungenUndSteuern(pAlteRechnung));
	ArrayList neuePositionen = new ArrayList();
	ArrayList lNeueRechnungen = new ArrayList();
	DanDate gueltigVonAlt = pAlteRechnung.getGueltigVon();
	DanDate gueltigBisAlt = pAlteRechnung.getGueltigBis();
	for (int k = 0; k < pNeueRechnungen.size(); k++) {
		Rechnung neueRechnung = (Rechnung) pNeueRechnungen.get(k);
		if (rechnungenKoenntenGleichSein(pAlteRechnung, neueRechnung)) {
			if (!lNeueRechnungen.contains(neueRechnung))
				lNeueRechnungen.add(neueRechnung);
			if (neueRechnung.getRechnungsPositionen() != null){
				for (int i = 0; i < neueRechnung.getRechnungsPositionen().size(); i++) {
					RechnungsPosition neuePosition = (RechnungsPosition) neueRechnung.getRechnungsPositionen().get(i);
					// DTA positions of potential DTA invoices are left out here, because
					// vergleicheUndKorrigiereDTARechnungen compares them separately.
					if (neuePosition.isDTAPosition() && isPotentielleDTARechnung(neueRechnung))
						continue;
					if (ZeitPeriode.hatUeberschneidung(gueltigVonAlt, gueltigBisAlt, neuePosition.getGueltigVon(),
								neuePosition.getGueltigBis()))
						neuePositionen.add(neuePosition);
				}
			}
		}
	}
	return positionenSindVerschieden(pAlteRechnung, neuePositionen, lNeueRechnungen, pBewohnerListe, pRechnungsDatum,
			pProRechnungslauf, pProBudget, p43cSGBXI, pProMonatEineRechnung);
}

 private boolean rechnungenEnthaltenGleichenBewohner(Rechnung pAlteRechnung, Rechnung pNeueRechnung)
 {
   // Collects the distinct residents of the new invoice and returns true at the first old position
   // with one of them.
   ArrayList neueBewohner = new ArrayList();
   for (int i = 0; i < pNeueRechnung.getRechnungsPositionen().size(); i++)
   {
     Bewohner bewohner = ((RechnungsPosition) pNeueRechnung.getRechnungsPositionen().get(i)).getBewohner();
     if (!neueBewohner.contains(bewohner))
       neueBewohner.add(bewohner);
   }
   for (int i = 0; i < pAlteRechnung.getRechnungsPositionen().size(); i++)
   {
     Bewohner alterBewohner = ((RechnungsPosition) pAlteRechnung.getRechnungsPositionen().get(i)).getBewohner();
     if (neueBewohner.contains(alterBewohner))
       return true;
   }
   return false;
 }

 /**
	* 
	* @param neuePositionen == Liste<RechnungsPosition>
	* @param pNeueRechnungen -- Liste<Rechnung>
	*/
 private boolean positionenSindVerschieden(Rechnung pAlteRechnung, ArrayList neuePositionen, ArrayList pNeueRechnungen,
                                           ArrayList pBewohnerListe, DanDate pRechnungsDatum, boolean pProRechnungslauf,
                                           boolean pProBudget, boolean p43cSGBXI, boolean pProMonatEineRechnung) throws Exception {
	// Pairs each non-info new position with an equal old position. A pair removes the old position
	// from the old list and the new one from its invoice, so it is not billed again. Unpaired new
	// positions mark difference months; old leftovers get credits. Old A(100), B(50) against new
	// A(100), C(60) keeps C billed and credits -50 for B.
	boolean positionenSindVerschieden = false;
	ArrayList altePositionen = pAlteRechnung.getRechnungsPositionen();
	for (int i = 0; i < neuePositionen.size(); i++)	{
		RechnungsPosition neuePosition = (RechnungsPosition) neuePositionen.get(i);
		if (!neuePosition.getIsInfoPosition()) {
			boolean gleichePositionGefunden = false;
			for (int k = 0; k < altePositionen.size(); k++)	{
				RechnungsPosition altePosition = (RechnungsPosition) altePositionen.get(k);
				if (altePosition.getIsInfoPosition())
					continue;
				else if (isEqual(altePosition, neuePosition)) {
					boolean budgetGleich = true;
					// With one invoice per budget, the two positions must also belong to the same
					// budget.
					if (pProBudget) {
						budgetGleich = DanUtil.equals(
								altePosition.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition),
										iCache.getBudgetCache(), iAbrechnungBis),
								neuePosition.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition),
										iCache.getBudgetCache(), iAbrechnungBis));
					}
					// In per-Kasse mode the 43c flags must match only if the old invoice's
					// receiver wants separate 43c invoices; otherwise only when the run flag
					// p43cSGBXI is set.
					if (budgetGleich	&& (
								iSeparateRechnung43cSGBXIproKasse ? !isSeparateRechnung43cSGBXI(altePosition.getRechnung()) || altePosition.is43cSGBXI() == neuePosition.is43cSGBXI() :
								!p43cSGBXI || altePosition.is43cSGBXI() == neuePosition.is43cSGBXI())) {
						gleichePositionGefunden = true;
						altePositionen.remove(k);
						Rechnung neueRechnung = neuePosition.getRechnung();
						neueRechnung.getRechnungsPositionen().remove(	neuePosition);
						// Each new position pairs with at most one old position.
						break;
					}
				}
			}
			if (!gleichePositionGefunden) {
				positionenSindVerschieden = true;
				setDifferenzMonat(neuePosition);
			}
		}
	}
	for (int i = 0; i < altePositionen.size(); i++)	{
		RechnungsPosition altePosition = (RechnungsPosition) altePositionen.get(i);
		// Old leftovers are credited only if they are real positions, not a Verwahrgeldausgleich,
		// belong to a resident of this run and overlap that resident's Pruefung period.
		if (!altePosition.getIsInfoPosition() 
				&& !Leistungstyp.createTypVerwahrgeldAusgleich().equals(altePosition.getLeistung().getLeistungstyp())
				&& pBewohnerListe.contains(altePosition.getBewohner())
				&& isUeberschneidungPositionMitPruefung(altePosition)) {
			RechnungsPosition gegenbuchung = getGutschriftsPosition(altePosition, pAlteRechnung);
			addToRechnung(gegenbuchung, altePosition, pNeueRechnungen, pRechnungsDatum, pProRechnungslauf,
					pProBudget, p43cSGBXI, pProMonatEineRechnung);
			positionenSindVerschieden = true;
			setDifferenzMonat(altePosition);
			// The credited position leaves the old list; i is decremented so the next element is
			// not skipped.
			altePositionen.remove(i);
			i--;
		}
	}
	return positionenSindVerschieden;
}

 private boolean isUeberschneidungPositionMitPruefung(RechnungsPosition pAltePosition)
 {
   // No Pruefung means no overlap.
   RechnungsPruefung lPruefung = (RechnungsPruefung) iPruefungen.get(pAltePosition.getBewohner().getId());
   if (lPruefung == null)
     return false;
   return pAltePosition.getGueltigVon().isSmallerThanOrEqualTo(lPruefung.getAbrechnungBis())
   && pAltePosition.getGueltigBis().isGreaterThanOrEqualTo(lPruefung.getAbrechnungVon());
 }

 public static boolean isEqual(RechnungsPosition pP1, RechnungsPosition pP2)
	{
		// Like isEqualMonat, but the start and end dates must also fall on the same days.
		if(		isEqualMonat(pP1, pP2)
				&&	pP1.getGueltigVon().equalsDatumOhneZeit(pP2.getGueltigVon())
				&&	pP1.getGueltigBis().equalsDatumOhneZeit(pP2.getGueltigBis()) )
				return true;

		return false;
	}

	public static boolean isEqualMonat(RechnungsPosition pP1, RechnungsPosition pP2)
	{
		// Resident, Leistung, Betrag, Zuzahlung, count within tolerance, unit and tax rate must
		// match, with start and end only in the same months.
		if(		pP1.getBewohnerId().equals(pP2.getBewohnerId())
				&&	pP1.getLeistung().getId().equals(pP2.getLeistung().getId())
				&&	pP1.getBetrag().equals(pP2.getBetrag())
				&&	DanUtil.equals(pP1.getZuzahlung(), pP2.getZuzahlung())
				&&	anzahlenGleich(pP1.getAnzahl(), pP2.getAnzahl())
				&&	pP1.getEinheit().equals(pP2.getEinheit())
				&&	steuernGleich(pP1.getRechnungsSteuer(), pP2.getRechnungsSteuer())
				&& DanDate.isGleicherMonat(pP1.getGueltigVon(), pP2.getGueltigVon())
				&& DanDate.isGleicherMonat(pP1.getGueltigBis(), pP2.getGueltigBis()) )
				return true;

		return false;
	}
 
 private static boolean anzahlenGleich(Double pAnzahl1, Double pAnzahl2)
 {
   // Both counts must be non-null; they are equal when they differ by less than iAnzahlVergleich.
   return Math.abs(pAnzahl1.doubleValue() - pAnzahl2.doubleValue()) < iAnzahlVergleich;
 }

 /**
	* 
	* Handelt es sich um zwei Steuer-Objekte, wird der Vergleich anhand des
	* Steuersatzes durchgeführt.
	* Wenn nur eins von beiden null ist, wird verglichen, ob die andere
	* Steuer Null% ist.
	*/
 private static boolean steuernGleich(RechnungsSteuer pSteuer1, RechnungsSteuer pSteuer2)
 {
  // ggf. die Steuersaetze nachladen
  loadGGFSteuersatz(pSteuer1, pSteuer2);

  // Steuer nicht gesetzt ?
  if (pSteuer1 == null)
  {
   if (pSteuer2 == null)
    return true;
   else if (pSteuer2.getSteuersatz().getValue() < 0.01)
    return true;
   else
    return false;
  }
  else if (pSteuer2 == null)
  {
   if (pSteuer1.getSteuersatz().getValue() < 0.01)
    return true;
   else
    return false;
  }
  else
   return pSteuer1.getSteuersatz().equals(pSteuer2.getSteuersatz());
 }

 private static void loadGGFSteuersatz(RechnungsSteuer pSteuer1, RechnungsSteuer pSteuer2)
 {
   try {
     RechnungsSteuer lSteuer;

     // Steuersatz nachladen, falls noetig
     if (pSteuer1 != null && pSteuer1.getSteuersatz() == null && pSteuer1.getId() != null)
     {
       // Only persisted taxes without a rate are read again; exceptions are wrapped so the static
       // comparison can stay free of checked exceptions.
       lSteuer = (RechnungsSteuer) pSteuer1.readFallsSpalteNull();
       pSteuer1.setSteuersatz(lSteuer.getSteuersatz());
     }
     if (pSteuer2 != null && pSteuer2.getSteuersatz() == null && pSteuer2.getId() != null)
     {
       lSteuer = ((RechnungsSteuer) pSteuer2.readFallsSpalteNull());
       pSteuer2.setSteuersatz(lSteuer.getSteuersatz());
     }   
   }
   catch (Exception lEx)
   {
     throw new DanWrappedRunTimeException(lEx);
   }
 }


  /**
   * Finds or creates the invoice that takes a credit position. Invoices with positions are tried
   * before empty ones. The first one that fits the period, Rechnungslauf, budget, 43c and
   * Pflegeart rules and has the same resident (or is a Sammelrechnung) gets it. If none does, a
   * new invoice is created and added both to iRechnungen and to the caller's list.
   */
  private void addToRechnung(RechnungsPosition pGegenbuchung, RechnungsPosition pAltePosition, ArrayList pNeueRechnungen,
      DanDate pRechnungsDatum, boolean pProRechnungslauf, boolean pProBudget, boolean p43cSGBXI,
      boolean pProMonatEineRechnung) throws Exception
  {
    RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(pAltePosition.getBewohnerId());
    // Credits of residents without a Pruefung, or outside its period, are dropped.
    if (pruefung == null)
    {
      return;
    }
    if (!ZeitPeriode.hatUeberschneidung(pruefung.getAbrechnungVon(), pruefung.getAbrechnungBis(),
        pGegenbuchung.getGueltigVon(), pGegenbuchung.getGueltigBis()))
    {
      return;
    }

    ArrayList lNeueRechnungen = new ArrayList();
    ArrayList lNeueRechnungenOhnePositionen = new ArrayList();

    for (int i = 0; i < pNeueRechnungen.size(); i++)
    {
      Rechnung rechnung = (Rechnung) pNeueRechnungen.get(i);
      if (DanUtil.isEmpty(rechnung.getRechnungsPositionen()))
      {
        lNeueRechnungenOhnePositionen.add(pNeueRechnungen.get(i));
      }
      else
      {
        lNeueRechnungen.add(pNeueRechnungen.get(i));
      }
    }
    lNeueRechnungen.addAll(lNeueRechnungenOhnePositionen);

    Rechnung rechnungZurGleichenZeit = null;
    for (int i = 0; i < lNeueRechnungen.size(); i++)
    {
      Rechnung rechnung = (Rechnung) lNeueRechnungen.get(i);
      // The candidate's period is widened to whole months for the overlap test. Without one
      // invoice per month any invoice is a candidate.
      if ((ZeitPeriode.hatUeberschneidung(rechnung.getGueltigVon().getMonatsanfang(), rechnung.getGueltigBis()
          .getMonatsende(), pGegenbuchung.getGueltigVon(), pGegenbuchung.getGueltigBis()) || !pProMonatEineRechnung))
      {
        if (pProRechnungslauf)
        {
          // With one invoice per Rechnungslauf, the first position of a non-empty candidate
          // decides its Rechnungslauf.
          ArrayList<RechnungsPosition> lRechnungsPositionen = rechnung.getRechnungsPositionen();
          if (!lRechnungsPositionen.isEmpty()
              && !lRechnungsPositionen.get(0).getLeistung().getRechnungslauf()
                  .equals(pGegenbuchung.getLeistung().getRechnungslauf()))
          {
            continue;
          }
        }
        if (pProBudget)
        {
          ArrayList<RechnungsPosition> lRechnungsPositionen = rechnung.getRechnungsPositionen();
          Budget lBudgetForPosition = pGegenbuchung.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition),
              iCache.getBudgetCache(), iAbrechnungBis);
          // With one invoice per budget, every position of a non-empty candidate must belong to
          // the credit's budget.
          if (!lRechnungsPositionen.isEmpty()
              && !lRechnungsPositionen
                  .stream()
                  .allMatch(
                      lPos -> DanUtil.equals(
                          lBudgetForPosition,
                          lPos.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(),
                              iAbrechnungBis))))
          {
            continue;
          }
        }
        if (iSeparateRechnung43cSGBXIproKasse)
        {
          if (isSeparateRechnung43cSGBXI(rechnung))
          {
            ArrayList<RechnungsPosition> lRechnungsPositionen = rechnung.getRechnungsPositionen();
            // A non-empty candidate must hold only positions with the credit's 43c flag, decided
            // per Kasse or by the run flag.
            if (!lRechnungsPositionen.isEmpty()
                && !lRechnungsPositionen.stream().allMatch(lPos -> pGegenbuchung.is43cSGBXI() == lPos.is43cSGBXI()))
            {
              continue;
            }
          }
        }
        else
        {
          if (p43cSGBXI)
          {
            ArrayList<RechnungsPosition> lRechnungsPositionen = rechnung.getRechnungsPositionen();
            if (!lRechnungsPositionen.isEmpty()
                && !lRechnungsPositionen.stream().allMatch(lPos -> pGegenbuchung.is43cSGBXI() == lPos.is43cSGBXI()))
            {
              continue;
            }
          }
        }

        Long rechnungPflegeartId = null;
        if (rechnung.getPflegeart() != null)
        {
          rechnungPflegeartId = rechnung.getPflegeart().getId();
        }
        // A direct hit needs the same Pflegeart id and the same resident or a Sammelrechnung.
        if (!DanUtil.hasValueChanged(rechnungPflegeartId, pGegenbuchung.getPflegeartIdFuerAbrechnung())
            && (rechnung.isSammelrechnung()
                || pGegenbuchung.getBewohnerId().equals(rechnung.getBewohnerIdNICHTSammelrechnung())))
        {
          addToRechnungInner(pGegenbuchung, pAltePosition, rechnung);
          return;
        }
        else
        {
          // The last candidate that passed the filters is kept as a fallback.
          rechnungZurGleichenZeit = rechnung;
        }
      }
    }

    // The fallback is used only with the same resident or as a Sammelrechnung, so it differs from
    // a direct hit only by Pflegeart.
    if (rechnungZurGleichenZeit != null
        && (rechnungZurGleichenZeit.isSammelrechnung() || pGegenbuchung.getBewohnerId().equals(
            rechnungZurGleichenZeit.getBewohnerIdNICHTSammelrechnung())))
    {
      addToRechnungInner(pGegenbuchung, pAltePosition, rechnungZurGleichenZeit);
      return;
    }

    Person empfaenger = pGegenbuchung.getRechnungsEmpfaenger();
    // A receiver without a Nachname is reloaded as a full Person before the invoice is built.
    if (empfaenger.getNachname() == null)
    {
      //Empfänger muss nachgeladen werden (oder ist Kostenträger!)

      empfaenger = (Person) BusinessObjectUtil.getBusinessObject(empfaenger.getId(), Person.class);
    }
    
    Bewohner lBewohner = (Bewohner) BusinessObjectUtil.getBusinessObject(pGegenbuchung.getBewohner().getId(), Bewohner.class);
    
    String lBemerkung = null;
    // Selbstzahler credits take the resident's Selbstzahler remark; others take the remark of the
    // Kostentraeger relation, if one exists.
    if(KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(pGegenbuchung.getKostentraegerArt()))
    {
      lBemerkung = lBewohner.getBemerkungSelbstzahlerrechnung();
    }
    else
    {
      KostentraegerBeziehung lKostentraegerBeziehung = getKostentraegerBeziehung(empfaenger, pGegenbuchung.getBewohnerId(),
          pGegenbuchung.getKostentraegerArt(), null);
      if (lKostentraegerBeziehung != null)
      {
        //es ist nicht zwangsweise eine KostentraegerBeziehung vorhanden, z.B. Selbstzahler
        lBemerkung = lKostentraegerBeziehung.getBemerkungRechnung();
      }
    }
    
    boolean lSammelrechnung = false;
    // The collective flag comes from SAMMELRECH_PK_KZ for Pflegekasse credits and from
    // SAMMELRECHNUNG_KZ otherwise.
    if(pGegenbuchung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt()))
    {
      lSammelrechnung = (Boolean.TRUE.equals(empfaenger.getValue("SAMMELRECH_PK_KZ")));
    }
    else
    {
      lSammelrechnung = (Boolean.TRUE.equals(empfaenger.getValue("SAMMELRECHNUNG_KZ")));
    }
    
    Rechnung newRechnung = createNewRechnung(lSammelrechnung, lBewohner, pRechnungsDatum, pGegenbuchung.getGueltigVon(), pGegenbuchung
        .getGueltigBis(), empfaenger, pGegenbuchung, RechnungsempfaengerHistorie.getSelbstzahlerRechnungsempfaenger(lBewohner,
        pGegenbuchung.getGueltigVon().getMonatsanfang()), pGegenbuchung.getKostentraegerArt(), lBemerkung);
    addToRechnungInner(pGegenbuchung, pAltePosition, newRechnung);
    iRechnungen.add(newRechnung);
    // Callers pass their own local list, so the new invoice is listed once in iRechnungen and can
    // still be found for the next credit.
    pNeueRechnungen.add(newRechnung);
  }

  private void addToRechnungInner(RechnungsPosition pGegenbuchung, RechnungsPosition pAltePosition, Rechnung pRechnung)
  {
    pRechnung.addRechnungsPosition(pGegenbuchung, true);
    // The credit remembers which invoice held the old position.
    pGegenbuchung.setUrspruenglicheRechnung(pAltePosition.getRechnung());
  }

  private void setStornoText(RechnungsPosition pPosition, Rechnung pAlteRechnung)
  {
    // The credit text is the old position's text, a line break and the resource text with the old
    // invoice number. It is cut to REPO_TEXT's width, so with width 100 a text of 130 characters
    // keeps its first 100.
    String text = resources.getString("info.stornogrund.position");
    text = text.replace("<recgNr>", pAlteRechnung.getNummer().toString());
    text = pPosition.getBezeichnung() + "\n" + text;
    if (text.length() > iMaxRepoTextLength)
    {
      text = text.substring(0, iMaxRepoTextLength);
    }
    pPosition.setBezeichnung(text);
  }

  /**
   * Adds each planned position of the requested Kostentraeger types to an invoice.
   * Verwahrgeldausgleich positions are set aside. For the others the receiver is determined, the
   * resident's own invoices are searched first, then Sammelrechnungen, and a new invoice is
   * created if none fits. Finally absences are added to the resident's invoices.
   */
  private void createRechnungen(Leistungsplanung leistungsplanung, ArrayList pRechnungen, ArrayList pSammelRechnungen,
      KostentraegerSammel sollKostentraegerSammel, boolean eineRechnungProMonat, boolean pProRechnungslaufEineRechnung,
      boolean pProBudget, boolean p43cSGBXI, DanDate pRechnungsDatum) throws Exception
  {
    RechnungsPosition position = null;
    Rechnung lRechnung = null;
    KostentraegerArt kostentraegerArt = null;
    ArrayList kostentraegerBeziehungen = leistungsplanung.getKostentraegerBeziehungen();
    ArrayList rechnungsPositionen = leistungsplanung.getAlleRechnungspositionen();
    Bewohner bewohner = leistungsplanung.getBewohner();
    DanDate monatsanfang = leistungsplanung.getMonatsanfang();
    DanDate monatsende = leistungsplanung.getMonatsende();
    Person selbstzahlerRechEmpf = leistungsplanung.getCache().getSelbszahler(monatsanfang);
    ArrayList bewohnerRechnungen = null;

    for (int k = 0; k < rechnungsPositionen.size(); k++)
    {
      position = (RechnungsPosition) rechnungsPositionen.get(k);
      Person empfaenger = null;
      DanDate rechnungGueltigVon = monatsanfang;
      DanDate rechnungGueltigBis = monatsende;
      DanDate positionGueltigVon = null;
      boolean sammelrechnung = false;
      String lBemerkung = null;

      kostentraegerArt = position.getKostentraegerArt();

      // Positions of Kostentraeger types outside the requested set are not billed in this run.
      if (sollKostentraegerSammel.contains(kostentraegerArt))
      {
        //Verwahrgeldausgleich-Positionen werden nicht zu Rechnungen addiert.
        if(Leistungstyp.createTypVerwahrgeldAusgleich().equals(position.getLeistung().getLeistungstyp()))
        {
          // At most one Verwahrgeldausgleich per resident is kept; a later month's position
          // replaces the earlier one.
          int indexVerwahrgeldausgleich = getIndexVerwahrgeldausgleich(position.getBewohnerId());
          if(indexVerwahrgeldausgleich == -1)
          {
            iVerwahrgeldAusgleiche.add(position);
          }
          else
          {
            iVerwahrgeldAusgleiche.set(indexVerwahrgeldausgleich, position);
          }
        }
        else
        {
          positionGueltigVon = position.getGueltigVon();
          // A receiver already on the position is used as it is. Remark and collective flag then
          // come from the matching Kostentraeger relation, with the Pflegekasse flag for
          // Pflegekasse positions.
          if (position.getRechnungsEmpfaenger() != null)
          {
            empfaenger = position.getRechnungsEmpfaenger();
            //für Selbstzahler steht keine KostentraegerBeziehung vor
            if(KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(position.getKostentraegerArt()))
            {
              lBemerkung = position.getBewohner().getBemerkungSelbstzahlerrechnung();
            }
            else
            {
              KostentraegerBeziehung lKostentraegerBeziehung = getKostentraegerBeziehung(empfaenger, position
                  .getBewohnerId(), position.getKostentraegerArt(), kostentraegerBeziehungen);
              if (lKostentraegerBeziehung != null)
              {
                lBemerkung = lKostentraegerBeziehung.getBemerkungRechnung();
                
                Kostentraeger lKostentraeger = lKostentraegerBeziehung.getKostentraeger();
                if(KostentraegerArt.createPflegekasseKostentraegerArt().equals(position.getKostentraegerArt()))
                {
                  sammelrechnung = Boolean.TRUE.equals(((KrankenPflegeKasse) lKostentraeger).
                      getSammelrechnungErwuenschtPflegekasse());      
                }
                else
                {
                  sammelrechnung = Boolean.TRUE.equals(lKostentraeger.getSammelrechnungErwuenscht());
                }
              }
            }
          }
          else
          {
            int i = 0;
            PflegekassenBeziehung beziehung = null;
            // Without a receiver, Selbstzahler positions go to the month's Selbstzahler recipient.
            // Pflegekasse (non-private) and Sozialhilfe positions go to the relation valid on the
            // position's start date.
            if (KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(kostentraegerArt))
            {
              empfaenger = selbstzahlerRechEmpf;
              lBemerkung = position.getBewohner().getBemerkungSelbstzahlerrechnung();
            }
            else
            {
              if (kostentraegerBeziehungen != null)
              {
                for (i = 0; i < kostentraegerBeziehungen.size(); i++)
                {
                  beziehung = (PflegekassenBeziehung) (kostentraegerBeziehungen.get(i));
  
                  // Every relation is treated as a PflegekassenBeziehung. The loop does not stop,
                  // so of several valid relations the last one wins.
                  if ((kostentraegerArt.equals(KostentraegerArt.createPflegekasseKostentraegerArt())
                      && beziehung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt()) && !beziehung
                      .getPrivatversichert())
                      || (kostentraegerArt.equals(KostentraegerArt.createSozialhilfeKostentraegerArt()) && beziehung
                          .getKostentraegerArt().equals(KostentraegerArt.createSozialhilfeKostentraegerArt())))
                  {
                    DanDate beziehungGueltigVon = beziehung.getGueltigVon();
                    DanDate beziehungGueltigBis = beziehung.getGueltigBis();
                    // Open relation bounds count as valid; the position start must lie within the
                    // relation.
                    if ((beziehungGueltigVon == null || positionGueltigVon.isGreaterThanOrEqualTo(beziehungGueltigVon))
                        && (beziehungGueltigBis == null || beziehungGueltigBis.isGreaterThanOrEqualTo(positionGueltigVon)))
                    {
                      empfaenger = beziehung.getPflegekasse();
                      lBemerkung = beziehung.getBemerkungRechnung();
                      if (beziehung.getKostentraegerArt().equals(KostentraegerArt.createKrankenkasseKostentraegerArt())
                          || beziehung.getKostentraegerArt().equals(KostentraegerArt.createSozialhilfeKostentraegerArt()))
                      {
                        sammelrechnung = beziehung.getPflegekasse().getSammelrechnungErwuenscht();
                      }
                      if (beziehung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt()))
                      {
                        sammelrechnung = beziehung.getPflegekasse().getSammelrechnungErwuenschtPflegekasse();
                      }
                      // The invoice period is cut to the relation. A relation starting on the 10th
                      // gives an invoice starting on the 10th instead of the first.
                      if (beziehungGueltigVon != null && beziehungGueltigVon.isGreaterThan(rechnungGueltigVon))
                      {
                        rechnungGueltigVon = beziehungGueltigVon;
                      }
                      if (beziehungGueltigBis != null && rechnungGueltigBis.isGreaterThan(beziehungGueltigBis))
                      {
                        rechnungGueltigBis = beziehungGueltigBis;
                      }
                    }
                  }
                }
              }
            }
  
            // With no receiver found, hint 56 names the resident, Kostentraeger type and month,
            // and the Selbstzahler recipient takes over.
            if (empfaenger == null)
            {
              String text = resources.getString("error.keinKostentraeger.part1") + " " + bewohner.toString() + " "
                  + resources.getString("error.keinKostentraeger.part2") + " \"" + kostentraegerArt.getDisplayText()
                  + "\" " + resources.getString("error.keinKostentraeger.part3") + " "
                  + Monat.getMonatsname(monatsanfang.getMonth()) + " " + monatsanfang.getYear() + " "
                  + resources.getString("error.keinKostentraeger.part4");
              fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 56, text, bewohner));
              empfaenger = selbstzahlerRechEmpf;
              lBemerkung = position.getBewohner().getBemerkungSelbstzahlerrechnung();
            }
            // The chosen receiver is stored on the position, so later steps such as credits and
            // Verwahrgeld see it.
            position.setRechnungsEmpfaenger(empfaenger);
          }
  
          if (empfaenger instanceof NatuerlichePerson && ((NatuerlichePerson) empfaenger).getNachname() == null)
          {
            // Natural persons without a Nachname are reloaded, so invoices show the full name.
            empfaenger = stammdatenQuery.getNatuerlichePerson(empfaenger.getId());
          }
          Pflegeart lHilfsmittelIKPflegart = null;
          // Inkontinenz positions and positions of Sammelgruppe A or Q to a non-natural person
          // carry their Pflegeart, so isPassendeRechnung can keep different Hilfsmittel IKs apart.
          if ((Leistungstyp.createTypInkontinenzpauschale().equals(position.getLeistung().getLeistungstyp()) || 
             (Sammelgruppe.A.getSchluessel().equals(position.getLeistung().getSammelgruppe()) ||
             Sammelgruppe.Q.getSchluessel().equals(position.getLeistung().getSammelgruppe())))
              && !(empfaenger instanceof NatuerlichePerson)
              && position.getPflegeartIdFuerAbrechnung() != null) 
          {
            lHilfsmittelIKPflegart = iCache.getPflegeart(position.getPflegeartIdFuerAbrechnung());
          }
  
          // Wenn eine Rechnung mit dem gleichen Rechnungsempfaenger und der gleichen Rechnungsart
          // gefunden wurde, wird diese Position gleich zur Rechnung addiert.
          boolean bewohnerRechnungGefunden = false;
          // The resident's invoices from earlier positions and months of this run are searched
          // first.
          bewohnerRechnungen = (ArrayList) bewohnerRechnungsContainer.get(bewohner.getId());
          if (bewohnerRechnungen != null)
          {
            for (int r = 0; r < bewohnerRechnungen.size(); r++)
            {
              lRechnung = (Rechnung) (bewohnerRechnungen.get(r));
              // rechnungGefunden also widens the found invoice's period to include this position's
              // period.
              if (rechnungGefunden(lRechnung, empfaenger.getId(), kostentraegerArt, rechnungGueltigVon, rechnungGueltigBis, eineRechnungProMonat,
                  pProRechnungslaufEineRechnung, position.getLeistung().getRechnungslauf(), pProBudget, position
                      .getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(),
                          iAbrechnungBis),
                  p43cSGBXI, lHilfsmittelIKPflegart, position))
              {
                bewohnerRechnungGefunden = true;
                break;
              }
            }
          }
          else
          {
            bewohnerRechnungen = new ArrayList();
            bewohnerRechnungsContainer.put(bewohner.getId(), bewohnerRechnungen);
          }
          if (!bewohnerRechnungGefunden)
          {
            boolean sammelrechnungGefunden = false;
            // Sammelrechnungen are searched only when the receiver wants one.
            if (sammelrechnung)
            {
              for (int s = 0; s < pSammelRechnungen.size(); s++)
              {
                lRechnung = (Rechnung) (pSammelRechnungen.get(s));
                if (rechnungGefunden(lRechnung, empfaenger.getId(), kostentraegerArt, rechnungGueltigVon, rechnungGueltigBis, eineRechnungProMonat,
                    pProRechnungslaufEineRechnung, position.getLeistung().getRechnungslauf(), pProBudget, position
                        .getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(),
                            iAbrechnungBis),
                    p43cSGBXI, lHilfsmittelIKPflegart, position))
                {
                  sammelrechnungGefunden = true;
                  break;
                }
              }
            }
            if (!(sammelrechnung && sammelrechnungGefunden))
            {
              // Wenn keine Rechnung mit dem gleichen Rechnungsempfaenger und
              // der gleichen Rechnungsart gefunden wurde, wird eine neue Rechnung
              // erzeugt.
            	lRechnung = createNewRechnung(sammelrechnung, bewohner, pRechnungsDatum, rechnungGueltigVon, rechnungGueltigBis, empfaenger, position, 
                  selbstzahlerRechEmpf, kostentraegerArt, lBemerkung);
            	
              // A faulty new invoice is not registered in any list, but the position below is
              // still added to it.
              if (!lRechnung.isFehlerhaft())
              {
                if (sammelrechnung)
                {
                  pSammelRechnungen.add(lRechnung);
                }
                else
                {
                  bewohnerRechnungen.add(lRechnung);
                  pRechnungen.add(lRechnung);
                }
              }
            }
          }
          // With true, only the checks and messages for Verwahrgeld positions run here and no
          // kassen position is created; verwahrgeldPositionenEintragen creates those after the
          // sums are recalculated.
          addGgfVerwahrgeldPositionen(position, lRechnung, true, null);
          
          if (LeistungsnachweisReporter.Layout.STANDARD.getNummer().equals(iLeistungsnachweisLayout))
          {
            addGgfLeistungsnachweise(position, bewohner);
          }
          // lRechnung is the found, the collective or the new invoice from the branches above.
          lRechnung.addRechnungsPosition(position, false);
        }
      }
    }
    // Absences of the planning without reductions go to every invoice of the resident that holds
    // Heimkosten other than Eigenanteile.
    addGgfAbwesenheiten(bewohnerRechnungen, leistungsplanung.getAbwesenheitenOhneMinderungen());
  }


  /** Liefert den Index des Verwahrgeldausgleichs des Bewohners in iVerwahrgeldAusgleiche.
    * @param pBewohnerId Id des Bewohners
    * @return Index des Ausgleichs, oder -1 wenn keiner vorhanden ist
    */
  private int getIndexVerwahrgeldausgleich (Long pBewohnerId)
  {
    for (int i = 0; i < iVerwahrgeldAusgleiche.size(); i++)
    {
      RechnungsPosition ausgleich = (RechnungsPosition) iVerwahrgeldAusgleiche.get(i);
      if (pBewohnerId.equals(ausgleich.getBewohnerId()))
      {
        return i;
      }
    }
    return -1;
  }


  /** Fuegt zwei Rechnungen mit identischem Empfaenger zu genau einer zusammen.
    * Die Positionen der alten Rechnung werden zu Neuen hinzugefuegt.
    * Bereits beinhaltete Positionen werden in der neuen Rechnung ignoriert.
    * Wichtig beim Mischen von geloeschten Storno-Gegenbuchungen. (Siehe Hashcode und equals von RechnungsPostion)
    */
  private void addNewRechnung(Bewohner pBewohner, Rechnung pAlteRechnung, ArrayList pRechnungenListe, AbrechnungData pAbrechnungsDaten) throws Exception
  {
    // With one invoice per month, the old invoice is cut into monthly clones from month start to
    // month end, each credited on its own; an old invoice over three months gives three clones.
    // Otherwise the invoice is credited as a whole.
    ArrayList altePositionen = RechnungsPosition.queryRechnungsPositionenMitLeistungenUndSteuern( pAlteRechnung );
    
    // pAlteRechnung auf durch Monate gesplittet...
    if ( pAbrechnungsDaten.isEineRechnungProMonat() )
    {
      // fenster erzeugen
      DanDate altVon = pAlteRechnung.getGueltigVon().getMonatsanfang();
      DanDate altBis = pAlteRechnung.getGueltigBis();

      // Monate erzeugen
      for (DanDate von = altVon.clone(); altBis.isGreaterThanOrEqualTo(von); von.incrementMonths(1) )
      {
        Rechnung alteRechnungClone = (Rechnung)pAlteRechnung.clone();
        
        alteRechnungClone.setGueltigVon(von.getMonatsanfang());
        alteRechnungClone.setGueltigBis(von.getMonatsende());
        
        addNewRechnung(pBewohner, alteRechnungClone, altePositionen, pRechnungenListe, pAbrechnungsDaten);
      }      
    }
    else // keine aufteilung
    {
      addNewRechnung(pBewohner, pAlteRechnung, altePositionen, pRechnungenListe, pAbrechnungsDaten);
    }
  }
  
  /** Sucht eine passende Rechnung (oder erzeugt eine neue) und fuegt ihr die Gutschriftspositionen
    * der stornierten Rechnung hinzu.
    * @param pBewohner Bewohner des Monats der abgerechnet wird
    * @param pRechnungenListe in der aktuellen Rechnungsliste wird gesucht nach einer passenden vorhandenen Rechnung
    * @param pAlteRechnung storniere Rechnung
    * @param pAltePositionen Positionen der stornierten Rechnung
    */
  private void addNewRechnung(Bewohner pBewohner, Rechnung pAlteRechnung, ArrayList pAltePositionen, ArrayList pRechnungenListe, AbrechnungData pAbrechnungsDaten) throws Exception
  {
    // Creates a credit invoice for an old invoice, or reuses a matching one, and adds a credit for
    // every old position that qualifies. Without a match the old invoice is cloned with the run's
    // invoice date. The clone gets this resident unless the receiver wants Sammelrechnungen.
    Rechnung newRechnung = findPassendeRechnung(pAlteRechnung, pRechnungenListe, pAbrechnungsDaten.isEineRechnungProMonat());

    // falls passende Rechnung NICHT gefunden wurde, eine neue erzeugen
    if ( newRechnung == null )
    {
      newRechnung = Rechnung.cloneForAbrechnung( pAlteRechnung, pAbrechnungsDaten.getRechnungsDatum() );
      if (!sammelrechnungErwuenscht( pAlteRechnung ))
      {
        newRechnung.setBewohner(pBewohner);
      }
      pRechnungenListe.add(newRechnung);
    }

    // Abrechnungszeitraum der Pruefung des Bewohners
    RechnungsPruefung pruefung = (RechnungsPruefung)iPruefungen.get(pBewohner.getId());
    DanDate lAbrechnungVon = pruefung.getAbrechnungVon();
    DanDate lAbrechnungBis = pruefung.getAbrechnungBis();

    ArrayList<Bewohner> abzurechnendeBewohner = pAbrechnungsDaten.getBewohner();
    
    for (int i = 0; i < pAltePositionen.size(); i++)
    {
      RechnungsPosition position = (RechnungsPosition)pAltePositionen.get(i);

      // A position must lie wholly inside the (monthly) invoice period and have no credit yet on
      // the target invoice, so monthly clones sharing one old position list credit each
      // single-month position once.
      if (isPositionForGGFTeilStorno( pBewohner, pAlteRechnung, newRechnung, lAbrechnungVon, lAbrechnungBis, abzurechnendeBewohner, position ) )
      {
        if (isUeberschneidungPositionMitPruefung(position))
        {
          newRechnung.addRechnungsPosition(getGutschriftsPosition( position, pAlteRechnung ), false);
  
        }
      }
    }
  }



  /** 
   * Prueft, ob fuer die Position der alten Rechnung eine Gutschrift in die neue Rechnung aufgenommen werden soll.
   */
  protected boolean isPositionForGGFTeilStorno(Bewohner pBewohner, Rechnung pAlteRechnung, Rechnung newRechnung, DanDate lAbrechnungVon, DanDate lAbrechnungBis, ArrayList<Bewohner> abzurechnendeBewohner, RechnungsPosition position)
  {
    // Qualifies old positions of this resident, or of any resident of the run on a true
    // Sammelrechnung. They must be real, not a Verwahrgeldausgleich, wholly inside the old invoice
    // and the Pruefung period, and not yet credited on the new invoice.
    return 
                                       // der zu bearbeitende Bewohner - gilt nicht fuer echte Sammelrechnungen
                                       (position.getBewohner().getId().equals(pBewohner.getId()) || (pAlteRechnung.getBewohnerNICHTSammelrechnung() == null) && abzurechnendeBewohner.contains( position.getBewohner() ) )
                                      &&
                                      !position.getIsInfoPosition() &&
                                      // Position darf nicht der Verwahrgeldausgleich sein, da dieser nur mit Vorsicht gesondert behandelt wird !
                                      !Leistungstyp.createTypVerwahrgeldAusgleich().equals(position.getLeistung().getLeistungstyp()) &&
                                      // Position muss vollstaendig in die Rechnung enthalten sein
                                      position.getGueltigVon().isGreaterThanOrEqualTo( pAlteRechnung.getGueltigVon() ) &&
                                      pAlteRechnung.getGueltigBis().isGreaterThanOrEqualTo( position.getGueltigBis() ) &&
                                      // neue Rechnung darf noch keine Gegenbuchung besitzen
                                      !newRechnung.enthaeltGegenbuchung( position ) &&
                                      // Position liegt im Abrechnungszeitraum der Pruefung
                                      position.getGueltigVon().isGreaterThanOrEqualTo( lAbrechnungVon)
                                      && position.getGueltigBis().isSmallerThanOrEqualTo(lAbrechnungBis);
  }


  /**
   * Liefert zurück, ob ein Kostentraeger (:Kostentraeger) eine Sammelrechnung erhalten will oder nicht.
   * @param  pRechnung Die Rechnung als Konstrukt für das Ermitteln des Empfanegers und der Kostentraegerart.
   * @return boolean Ist Sammelrechnung gewünscht?
   * @throws Exception Datenhaltungsfehler.
   */
  private boolean sammelrechnungErwuenscht (Rechnung pRechnung) throws Exception
  {
    // The receiver is reloaded. A Pflegekasse uses its Pflegekasse flag for Pflegekasse invoices;
    // any other Kostentraeger uses its general flag; any other person returns false.
    Person empfaenger = (Person)BusinessObjectUtil.getBusinessObject(pRechnung.getEmpfaenger().getId(), Person.class);
    KostentraegerArt kostentraegerArt = pRechnung.getKostentraegerArt();
    // pruefen, ob Sammelrechnung ueberhaupt gewuenscht und erlaubt ist
    if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(kostentraegerArt) &&
        (empfaenger instanceof Pflegekasse))
    {
      return (((Pflegekasse)empfaenger).getSammelrechnungErwuenschtPflegekasse());
    }
    else
    {
      return (empfaenger instanceof Kostentraeger) && (((Kostentraeger)empfaenger).getSammelrechnungErwuenscht());
    }
  }


  /** Sucht in der Rechnungsliste eine zur stornierten Rechnung passende Rechnung.
    * @param pAlteRechnung storniere Rechnung
    * @param pRechnungenListe in der aktuellen Rechnungsliste wird gesucht nach einer passenden vorhandenen Rechnung
    * @return Wenn eine passende Rechnung gefunden wurde, so wird diese zurueckgeliefert, ansonsten null
    */
  private Rechnung findPassendeRechnung (Rechnung pAlteRechnung, ArrayList pRechnungenListe, boolean pEineRechnungProMonat) throws Exception
  {
    // Returns the first invoice with the same resident (or a shared one) that rechnungGefunden
    // accepts on receiver, Kostentraeger type, period and one-per-month. A hit also has its period
    // widened by rechnungGefunden.
    Rechnung lRechnung;
    // Pruefen, ob Rechnung mit selbem Kostentraeger, Gueltgikeit und Datum schon existiert
    for (int r = 0; r < pRechnungenListe.size(); r++)
    {
      lRechnung = (Rechnung)pRechnungenListe.get(r);
      if (  ( !DanUtil.hasValueChanged( lRechnung.getBewohnerNICHTSammelrechnung(), pAlteRechnung.getBewohnerNICHTSammelrechnung() ) ||
               rechnungenEnthaltenGleichenBewohner( pAlteRechnung, lRechnung )
             )
          &&
          rechnungGefunden(lRechnung, pAlteRechnung.getEmpfaenger().getId(),
          pAlteRechnung.getKostentraegerArt(), pAlteRechnung.getGueltigVon(), pAlteRechnung.getGueltigBis(), pEineRechnungProMonat, false, null, false, null, false, null ,null))
      {
        return lRechnung;
      }
    }
    return null;
  }





  /** Erzeugt eine neue Rechnung fuer den Empfaenger.
    */
  private Rechnung createNewRechnung(boolean pIsSammelrechnung,
          Bewohner pBewohner,
          DanDate pRechnungsDatum,
          DanDate pGueltigVon,
          DanDate pGueltigBis,
          Person pEmpfaenger,
          RechnungsPosition pPosition,
          Person pSelbstzahlerRechEmpf,
          KostentraegerArt pKostentraegerArt,
    String pBemerkung) throws Exception
  {
    // New invoices start as uncancelled plain invoices with date, period and receiver. Only
    // non-collective invoices get the resident and remark.
    Rechnung lRechnung = new Rechnung();

    // Bewohnerbezug nur setzen wenn KEINE Sammelrechnung
    if (!pIsSammelrechnung)
    {
      lRechnung.setBewohner(pBewohner);

      // Bemerkung nur setzen, wenn KEINE Sammelrechnung
      lRechnung.setBemerkung(pBemerkung);
    }

    lRechnung.setDatum(pRechnungsDatum);
    lRechnung.setGueltigVon(pGueltigVon);
    lRechnung.setGueltigBis(pGueltigBis);
    lRechnung.setRechnungsArt(Rechnung.RECHNUNG);
    lRechnung.setStorniert(Boolean.FALSE);
    lRechnung.setEmpfaenger(pEmpfaenger);
    
    // The share comes from the position's agreed service and depends on whether this receiver is
    // its first receiver.
    lRechnung.setAnteil(bestimmeAnteil(pEmpfaenger.getId(), pPosition));

    // The direct-debit payer is looked up for the resident and receiver.
    lRechnung.setAbbuchenVon(Rechnung.getLastschriftEmpfaenger(pBewohner, pEmpfaenger));
    // A non-Pflegekasse invoice to the Selbstzahler recipient becomes a Selbstzahler invoice, for
    // example a Sozialhilfe position that fell back to the Selbstzahler.
    if (pEmpfaenger.getId().equals(pSelbstzahlerRechEmpf.getId()) && !KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt))
    {
      lRechnung.setKostentraegerArt(KostentraegerArt.createSelbstzahlerKostentraegerArt());
    }
    else
    {
      lRechnung.setKostentraegerArt(pKostentraegerArt);
    }
    return lRechnung;
  }

  /** er erzeugte, oder gefundenen Rechnungen des Bewohners werden die Abwesendheiten hinzugefuegt,
    * falls diese Rechnung Heimkosten ausser Eigenanteilen enthaelt
    * @param pRechnungen ArrayList mit <code>Rechnung</code>
    * @param pAbwesenheiten ArrayList mit <code>RechnungsAbwesenheit</code>
    */
  private void addGgfAbwesenheiten(ArrayList pRechnungen, ArrayList pAbwesenheiten)
  {
    // The same absence objects are added to each qualifying invoice.
    if (pRechnungen == null || pRechnungen.isEmpty() || pAbwesenheiten.isEmpty()){
      return;
    }
    Rechnung rechnung;

    for (int i = 0; i < pRechnungen.size(); i++)
    {
      rechnung = (Rechnung)pRechnungen.get(i);
      if (rechnung.enthaeltHeimkostenAusserEigenanteilen())
      {
        for (int k = 0; k < pAbwesenheiten.size(); k++)
        {
          rechnung.addRechnungsAbwesenheit((RechnungsAbwesenheit)pAbwesenheiten.get(k));
        }
      }
    }
  }

  /** Merkt Bewohner und Monat fuer Leistungsnachweise vor, wenn die Leistung der Position
    * einen Einzelnachweis erfordert und die Anzahl nicht 0 ist.
    */
  private void addGgfLeistungsnachweise(RechnungsPosition position, Bewohner bewohner)
  {
    // Applies when the agreed service requires single proof, or, without an agreed service, when
    // the Leistung for the proof print is a single-proof Leistung.
    if ((position.getVereinbarteLeistung() != null &&
         position.getVereinbarteLeistung().getIsEinzelnachweisErforderlich())
        || (position.getVereinbarteLeistung() == null &&
            position.getLeistungFuerNachweisAusdruck().isEinzelnachweis()))
    {
      // Only a count of exactly 0d skips it; a null count is treated as non-zero.
      if (!new Double(0d).equals(position.getAnzahl()))
      {
        // The resident-month is registered once; contains relies on BewohnerMonatContainer's
        // equality.
        BewohnerMonatContainer container = new BewohnerMonatContainer(bewohner,
                                                                      position.getGueltigVon().getMonatsanfang());
        if (!bewohnerMonateFuerLeistungsnachweise.contains(container))
        {
          bewohnerMonateFuerLeistungsnachweise.add(container);
        }
      }
    }
  }

  /** 
   * Fuer Rechnungen an die Pflegekasse werden Bewohner und Monat fuer Leistungsnachweise vorgemerkt,
   * wenn der Bewohner in diesem Monat laut Aufnahmehistorie in der Tagespflege war.
   */
  private void addGgfLeistungsnachweiseBayern() throws Exception
  {
    // Every position of every Pflegekasse invoice is checked. A resident-month is registered if an
    // Aufnahmehistorie entry in that month has the Pflegeart type TAGESPFLEGE. Once registered,
    // the resident-month is not checked again.
    for (Rechnung lRechnung : iRechnungen)
    {
      if (KostentraegerArt.createPflegekasseKostentraegerArt().equals (lRechnung.getKostentraegerArt()))
      {
        for (RechnungsPosition lPosition : lRechnung.getRechnungsPositionen())
        {
          BewohnerMonatContainer lContainer = new BewohnerMonatContainer(lPosition.getBewohner(), lPosition.getGueltigVon().getMonatsanfang());
          if (!bewohnerMonateFuerLeistungsnachweise.contains(lContainer))
          {
            Bewohner lBewohner = lContainer.getBewohner();
            DanDate lMonat = lContainer.getMonat();
            ArrayList<Aufnahmehistorie> lAufnahmehistorie = BasicBewohnerCache.getInstance().getAufnahmehistorie(lBewohner, lMonat.getMonatsanfang().getStartOfDay(), lMonat.getMonatsende().getEndOfDay());
            for (Aufnahmehistorie lHistorie : lAufnahmehistorie)
            {
              if (PflegeartTyp.TAGESPFLEGE.equals(lHistorie.getPflegeart().getTyp()))
              {
                bewohnerMonateFuerLeistungsnachweise.add(lContainer);
                break;
              }
            }
          }
        }
      }
    }
  }

  /** ermittelt passende Kostentraegerbeziehung des Bewohners zum Empfaenger.
    */
  private KostentraegerBeziehung getKostentraegerBeziehung(Person empfaenger, Long bewohnerId, KostentraegerArt pKostentraegerArt, ArrayList kostentraegerBeziehungen) throws Exception
  {
    // Kassen and Sozialaemter are first looked up in the planning's relations by receiver id and
    // Kostentraeger type, then in the database. A Krankenkasse lookup falls back to the
    // Pflegekasse relation and the reverse. Other Kostentraeger types of a KrankenPflegeKasse end
    // with null.
    if (empfaenger instanceof KrankenPflegeKasse || empfaenger instanceof Sozialamt)
    {
      if (kostentraegerBeziehungen != null)
      {
        for (int i = 0; i < kostentraegerBeziehungen.size(); i++)
        {
          PflegekassenBeziehung beziehung = (PflegekassenBeziehung)kostentraegerBeziehungen.get(i);
          if ( beziehung.getPflegekasse().getId().equals( empfaenger.getId()  )
              && beziehung.getKostentraegerArt().equals( pKostentraegerArt )
            )
          {
            return beziehung;
          }
        }
      }
      // Beziehung wurde nicht gefunden, deshalb aus DB holen.
      // Nicht davon ausgehen, dass Leistungen (kostentraegerBeziehungen) drin sind
      if (empfaenger instanceof Sozialamt)
      {
        return stammdatenQuery.getSozialamtBeziehung(bewohnerId, empfaenger.getId());
      }
      else
      if (empfaenger instanceof KrankenPflegeKasse)
      {
        if (KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pKostentraegerArt))
        {
          KrankenkassenBeziehung kkBeziehung = stammdatenQuery.getKrankenkassenBeziehung(bewohnerId, empfaenger.getId());
          if (kkBeziehung != null)
          {
            return kkBeziehung;
          }
          else
          {
            // Sonderfall falls Pflegekassen vergesen wurde für die Kombikasse
            return stammdatenQuery.getPflegekassenBeziehung(bewohnerId, empfaenger.getId());
          }
        }
        if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt))
        {
          // Sonderfall falls Krankenkassen vergesen wurde für die Kombikasse
          PflegekassenBeziehung pkBeziehung = stammdatenQuery.getPflegekassenBeziehung(bewohnerId, empfaenger.getId());
          if (pkBeziehung != null)
          {
            return pkBeziehung;
          }
          else
          {
            return stammdatenQuery.getKrankenkassenBeziehung(bewohnerId, empfaenger.getId());
          }
        }
      }
    }
    // Rentenstellen follow the same order: the in-memory relations first, then the stored
    // RentenstellenBeziehung.
    if (empfaenger instanceof Rentenstelle)
    {
      if (kostentraegerBeziehungen != null)
      {
        for (int i = 0; i < kostentraegerBeziehungen.size(); i++)
        {
          PflegekassenBeziehung lBeziehung = (PflegekassenBeziehung)kostentraegerBeziehungen.get(i);
          if ( lBeziehung.getPflegekasse().getId().equals( empfaenger.getId()  )
              && lBeziehung.getKostentraegerArt().equals( pKostentraegerArt )
            )
          {
            return lBeziehung;
          }
        }
      }
      // Beziehung wurde nicht gefunden, deshalb aus DB holen.
      // Nicht davon ausgehen, dass Leistungen (kostentraegerBeziehungen) drin sind
      return RentenstellenBeziehung.getRentenstellenBeziehung(bewohnerId, empfaenger.getId());
    }
    return null;
  }


  /** Erzeugt fuer Verwahrgeld-Positionen eine Verwahrgeldkassenposition und merkt sie vor.
    */
  private void addGgfVerwahrgeldPositionen(RechnungsPosition position, Rechnung rechnung, boolean nurFuerPlanung, Rechnung sollstornoRechnung) throws Exception
  {
    // Only Verwahrgeld positions are handled; a created kassen position is collected for the
    // Ausgleich sums.
    if (Leistungstyp.createTypVerwahrgeld().equals(position.getLeistung().getLeistungstyp()))
    {
      VerwahrgeldkassePosition verwPosition = erzeugeVerwahrgeldkassenPosition(position, rechnung, resources, iVerwahrgeldkassen, fehlermeldungen, nurFuerPlanung, iVerwahrgeldBeziehungen,sollstornoRechnung, null);
      if (verwPosition != null)
      {
        iVerwahrgeldPositionen.add(verwPosition);
      }
    }
  }
  
  /** Erzeugt eine Verwahrgeldkassenposition zur Rechnungsposition, ohne Planung und mit eigenen Zwischenspeichern.
    */
  public static VerwahrgeldkassePosition erzeugeVerwahrgeldkassenPosition(RechnungsPosition rechPosition, Rechnung rechnung, Long pOldPositionsId) throws Exception
  {
    // For callers outside a run it uses fresh caches and no message list, so validation problems
    // are thrown as DanValidationException instead of being collected.
    return erzeugeVerwahrgeldkassenPosition(rechPosition, rechnung, ResourceBundle.getBundle("dan.resources.abrechnung"),  new HashMap(), null, false, new HashMap(), null, pOldPositionsId);
  }
 
       
    /**
     * Wandelt eine Rechnungsposition in eine VerwahrgeldkassePosition um, falls das angegebene Einnahmekennzeichen korrekt gesetzt ist.
     * @param pIstFuerLeistungsplanungsRechnung Wenn gesetzt, wird keine VerwahrgeldkassePosition gebildet
     * @param pAlteRechnung ggfs. altes Storno der Rechnungsposition
     */
    private static VerwahrgeldkassePosition erzeugeVerwahrgeldkassenPosition(RechnungsPosition pRechnungsPosition,
                                                                             Rechnung pRechnung,
                                                                             ResourceBundle resources,
                                                                             HashMap pVerwahrgeldkassen,
                                                                             ArrayList fehlermeldungen,
                                                                             boolean pIstFuerLeistungsplanungsRechnung,
                                                                             HashMap pVerwahrgeldBeziehungen,
                                                                             Rechnung pAlteRechnung,
                                                                             Long pOldPositionsId) throws Exception
    {
        // Validates the position, reporting into fehlermeldungen or throwing when no list is
        // given. It then finds the kasse and sets the document date to at least the kasse's open
        // month. Outside planning it returns a kassen position whose amount is negated for
        // withdrawals.
        Long bewohnerId = pRechnungsPosition.getBewohnerId();
        // Without the deposit flag the direction is unknown: error 13, or a thrown exception
        // without a list, and the invoice is marked faulty.
        if (pRechnungsPosition.getIstVerwahrgeldEinnahme() == null)
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            String positionText = pRechnungsPosition.getLeistungsNummer() + ", " + pRechnungsPosition.getBezeichnung();
            if (pAlteRechnung != null && pAlteRechnung.getNummer() != null)
            {
                positionText += " " + pAlteRechnung.getRechnungsArt() + " " + pAlteRechnung.getNummer();
            }
            String text = resources.getString("error.keinEinnahmeKennzeichen.part1") + " " + positionText + " " +
                    resources.getString("error.keinEinnahmeKennzeichen.part2");
            if (fehlermeldungen == null)
            {
                throw new DanValidationException(text);
            }
            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 13, text, lBewohner));
            pRechnung.setFehlerhaft();
            return null;
        }
        
        // A zero amount or zero count only produces hints 100 and 101.
        if (pRechnungsPosition.getBetrag().isNull()) //Hinweis an User
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            String text = resources.getString("error.verwahrgeldkasse.betragNull");
            text = text.replace("<leistung>", pRechnungsPosition.getLeistungsNummer() + ", " + pRechnungsPosition.getLeistung().getBezeichnung());
            if (fehlermeldungen != null)
            {
                fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 100, text, lBewohner));
            }
        }
        
        if (pRechnungsPosition.getAnzahl().doubleValue() == 0) //Hinweis an User
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            String text = resources.getString("error.verwahrgeldkasse.anzahlNull");
            text = text.replace("<leistung>", pRechnungsPosition.getLeistungsNummer() + ", " + pRechnungsPosition.getLeistung().getBezeichnung());
            if (fehlermeldungen != null)
            {
                fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 101, text, lBewohner));
            }
        }
        
        // A negative count is an error (102) that marks the invoice faulty, or throws without a
        // list.
        if (pRechnungsPosition.getAnzahl() < 0)
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            String text = resources.getString("error.verwahrgeldkasse.anzahlNegativ");
            text = text.replace("<leistung>", pRechnungsPosition.getLeistungsNummer() + ", " + pRechnungsPosition.getLeistung().getBezeichnung());
            if (fehlermeldungen == null)
            {
                throw new DanValidationException(text);
            }
            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 102, text, lBewohner));
            pRechnung.setFehlerhaft();
            return null;
        }

        // Without a relation or kasse the invoice is marked faulty; getVerwahrgeldBeziehung has
        // already reported why.
        VerwahrgeldBeziehung verwBeziehung = getVerwahrgeldBeziehung(pRechnungsPosition, resources, fehlermeldungen, pVerwahrgeldBeziehungen, pOldPositionsId);
        if (verwBeziehung == null || verwBeziehung.getVerwahrgeldkasse() == null)
        {
            pRechnung.setFehlerhaft();
            return null;
        }
        Verwahrgeldkasse kasse = getVerwahrgeldkasse(verwBeziehung.getVerwahrgeldkasse().getId(), pVerwahrgeldkassen);
        DanDate offenerMonat = kasse.getOffenerMonat().getBuchungsmonat().getMonatsanfang();
        DanDate belegdatum = pRechnung.getDatum();
        // A document date before the kasse's open month moves to the open month start, with hint
        // 103, except in planning.
        if (offenerMonat.isGreaterThan(belegdatum) && !pIstFuerLeistungsplanungsRechnung) //Wenn keine Leistungsplanungsrechnung wird das Belegdatum auf den offenen Monat geändert
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            belegdatum = offenerMonat;
            String text = resources.getString("error.verwahrgeldkasseOffenerMonat.part1") + " " + pRechnungsPosition.getLeistungsNummer() + ", " +
                          pRechnungsPosition.getLeistung().getBezeichnung() + " " + resources.getString("error.verwahrgeldkasseOffenerMonat.part2") + " " +
                          lBewohner + " " + resources.getString("error.verwahrgeldkasseOffenerMonat.part3") + " " +
                          kasse.getNummer() + ", " + kasse.getBezeichnung() + " " + resources.getString("error.verwahrgeldkasseOffenerMonat.part4") + " " +
                          Monat.getMonatsnameUndJahr(pRechnung.getDatum()) + " " + resources.getString("error.verwahrgeldkasseOffenerMonat.part5") + " " +
                          Monat.getMonatsnameUndJahr(belegdatum) + " " + resources.getString("error.verwahrgeldkasseOffenerMonat.part6");
            if (fehlermeldungen != null)
            {
                fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 103, text, lBewohner));
            }
        }
        if (!pIstFuerLeistungsplanungsRechnung)
        {
            VerwahrgeldkassePosition verwPosition = new VerwahrgeldkassePosition();
            Money betrag = (Money)pRechnungsPosition.getBetrag().clone();
            // Withdrawals are negated, so a Betrag of 30 with the deposit flag false becomes -30
            // in the kasse.
            if (pRechnungsPosition.getIstVerwahrgeldEinnahme() != null && !pRechnungsPosition.getIstVerwahrgeldEinnahme())
            {
                betrag = betrag.negate();
            }
            verwPosition.setAnzahl(pRechnungsPosition.getAnzahl());
            verwPosition.setBelegdatum(belegdatum);
            verwPosition.setBetrag(betrag);  
            verwPosition.setBuchungstext(pRechnungsPosition.getBezeichnung());
            verwPosition.setLeistung(pRechnungsPosition.getLeistung());
            verwPosition.setBewohner(verwBeziehung.getBewohner());
            verwPosition.setVerwahrgeldkasse(kasse);
            verwPosition.setRechnungsPosition(pRechnungsPosition);
            return verwPosition;
        }
        else
        {
            return null;
        }
    }

    

    /**
     * Liefert die Verwahrgeldbeziehung des Bewohners der angegebenen Rechnungsposition.
     * @param pVerwahrgeldBeziehungen Cache der Verwahrgeldbeziehungen je Bewohner-Id
     * @param pOldPositionsId ggfs. Id der alten Rechnungsposition
     */
    private static VerwahrgeldBeziehung getVerwahrgeldBeziehung(RechnungsPosition pRechnungsPosition, 
                                                                ResourceBundle resources, 
                                                                ArrayList fehlermeldungen,
                                                                HashMap pVerwahrgeldBeziehungen,
                                                                Long pOldPositionsId) throws Exception
    {
        // Returns the cached relation, or queries and caches it. A missing relation is reported as
        // error 104 with a list. Without a list, a deleted resident whose old position id leads to
        // an old kassen position gets a relation rebuilt from it; otherwise an exception is
        // thrown.
        Long bewohnerId = pRechnungsPosition.getBewohnerId();
        VerwahrgeldBeziehung verwBeziehung = (VerwahrgeldBeziehung)pVerwahrgeldBeziehungen.get(bewohnerId);
        if (verwBeziehung != null)
        {
            return verwBeziehung;
        }
        verwBeziehung = VerwahrgeldBeziehung.getVerwahrgeldBeziehung(pRechnungsPosition.getBewohner());
        pVerwahrgeldBeziehungen.put(bewohnerId, verwBeziehung);
        if (verwBeziehung == null || verwBeziehung.getVerwahrgeldkasse() == null)
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            String text = resources.getString("error.keineVerwahrgeldkasse.part1") + " " + lBewohner + " " +
                          resources.getString("error.keineVerwahrgeldkasse.part2") + " " + pRechnungsPosition.getLeistungsNummer() + ", " +
                          pRechnungsPosition.getLeistung().getBezeichnung() + " " + resources.getString("error.keineVerwahrgeldkasse.part3");
            if (fehlermeldungen == null)
            {
                if (Personentyp.GELOESCHTER_BEWOHNER.equals(lBewohner.getPersonentyp()) &&
                    pOldPositionsId != null)
                {
                    VerwahrgeldkassePosition lPosition = VerwahrgeldkassePosition.queryFuerRechnungsPosition(pOldPositionsId);
                    if (lPosition != null)
                    {
                        verwBeziehung = new VerwahrgeldBeziehung();
                        verwBeziehung.setBewohner(lPosition.getBewohner());
                        verwBeziehung.setVerwahrgeldkasse(lPosition.getVerwahrgeldkasse());
                        pVerwahrgeldBeziehungen.put(bewohnerId, verwBeziehung);
                        return verwBeziehung;
                    }
                }
                throw new DanValidationException(text);
            }
            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 104, text, lBewohner));
        }
        return verwBeziehung;
    }


    private static Verwahrgeldkasse getVerwahrgeldkasse(Long kassenId, HashMap verwahrgeldkassen) throws Exception
    {
        // Loads all kassen into the map on first use; an id not among them gives null.
        if (verwahrgeldkassen.isEmpty())
        {
            ArrayList kassen = Verwahrgeldkasse.queryVerwahrgeldkassen(Application.getInstance().getDanConnection(), AktuellComboBoxModel.ALLE);
            for (int i = 0; i < kassen.size(); i++)
            {
                Verwahrgeldkasse kasse = (Verwahrgeldkasse)kassen.get(i);
                verwahrgeldkassen.put(kasse.getId(), kasse);
            }
        }
        return (Verwahrgeldkasse)verwahrgeldkassen.get(kassenId);
    }
    

    /**
     * The share comes from the agreed service, reloaded if its receiver is missing. The first
     * receiver gets the first share; another receiver gets the second share only when the first
     * has no maximum amount; otherwise null.
     */
    private Prozentsatz bestimmeAnteil(Long empfaengerId, RechnungsPosition position) throws Exception
    {
        VereinbarteLeistung vLeistung = position.getVereinbarteLeistung();
        if (vLeistung == null)
        {
            return null;
        }
        if (vLeistung.getRechnungsEmpfaenger() == null ) //Leistung ohne Rechnungsempfänger neu laden
        {
            vLeistung = (VereinbarteLeistung)BusinessObjectUtil.getBusinessObject(vLeistung.getId(), VereinbarteLeistung.class);
        }
        if (vLeistung.getRechnungsEmpfaenger().getId().equals(empfaengerId))
        {     
            return vLeistung.getAnteilErsterRechnungsempfaenger();
        }
        
        if (vLeistung.getMaxbetragErsterRechnungsempfaenger() == null)
        {
            return vLeistung.getAnteilZweiterRechnungsempfaenger();
        }
        return null;
    }






    /**
     * Checks receiver, Kostentraeger type, same month when one invoice per month, and the further
     * rules in isPassendeRechnung. Only if all pass is the invoice's period widened: an invoice
     * from the 10th meeting a period from the 1st then starts on the 1st.
     */
    private boolean rechnungGefunden(Rechnung rechnung, Long empfaengerId, KostentraegerArt kostentraegerArt, 
                                     DanDate rechnungGueltigVon, DanDate rechnungGueltigBis, boolean pEineRechnungProMonat,
                                     boolean pProRechnungslaufEineRechnung, Rechnungslauf pRechnungslauf, boolean pProBudget,
                                     Budget pBudget, boolean p43cSGBXI, Pflegeart pHilfsmittelIKPflegart, RechnungsPosition pPosition) throws Exception
    {
        if (!rechnung.getEmpfaenger().getId().equals(empfaengerId)) //empfaengerId nicht gleich
        {
            return false;
        }
        // Pflege- and Krankenkasse positions join only invoices of the same type, and Pflegekasse
        // invoices accept nothing else.
        if ((kostentraegerArt.equals(KostentraegerArt.createPflegekasseKostentraegerArt()) || kostentraegerArt.equals(KostentraegerArt.createKrankenkasseKostentraegerArt()))
            && !rechnung.getKostentraegerArt().equals(kostentraegerArt)) // P <-> K wird nicht zusammengezählt
        {
            return false;
        }
        if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(rechnung.getKostentraegerArt()))
        {
            if (!rechnung.getKostentraegerArt().equals(kostentraegerArt))//Pflegekassen-Rechnungen nehmen keine anderen Kostenträgerarten auf
            {
                return false;
            }
        }

        if (pEineRechnungProMonat)
        {
            // With one invoice per month, both periods must lie in the same single month.
            boolean isSelberMonat = DanDate.isGleicherMonat(rechnungGueltigVon, rechnung.getGueltigVon())//von und bis liegen alle
                    && DanDate.isGleicherMonat(rechnungGueltigBis, rechnung.getGueltigBis())             //im selben Monat
                    && DanDate.isGleicherMonat(rechnungGueltigVon, rechnungGueltigBis);
            if (!isSelberMonat)
            {
                return false;
            }
        }

        if (!isPassendeRechnung(rechnung, pProRechnungslaufEineRechnung, pRechnungslauf, pProBudget, pBudget, p43cSGBXI, pHilfsmittelIKPflegart, pPosition))
        {
            return false;
        }

        if (rechnung.getGueltigVon().isGreaterThan(rechnungGueltigVon))
        {
            rechnung.setGueltigVon(rechnungGueltigVon);
        }
        if (rechnungGueltigBis.isGreaterThan(rechnung.getGueltigBis()))
        {
            rechnung.setGueltigBis(rechnungGueltigBis);
        }
        return true;
    }


    private boolean isPassendeRechnung(Rechnung pRechnung, boolean pProRechnungslaufEineRechnung,
                                       Rechnungslauf pRechnungslauf, boolean pProBudget, Budget pBudget, boolean p43cSGBXI,
                                       Pflegeart pHilfsmittelIKPflegart, RechnungsPosition pRechnungsPosition) throws Exception
    {
        // Rechnungslauf, budget and 43c rules apply only when their run options are on, while the
        // Hilfsmittel IK rule applies whenever a Pflegeart is given. The Rechnungslauf check reads
        // the first position, so the invoice must already have one.
        if (pProRechnungslaufEineRechnung)
        {
            ArrayList<RechnungsPosition> lRechnungsPositionen = pRechnung.getRechnungsPositionen();
            if (!lRechnungsPositionen.get(0).getLeistung().getRechnungslauf().equals(pRechnungslauf))
            {
                return false;
            }
        }
        if (pProBudget)
        {
            //alle Positionen der Rechnung müssen zum selben Budget gehören
            ArrayList<RechnungsPosition> lRechnungsPositionen = pRechnung.getRechnungsPositionen();
            // Every position of the invoice must belong to the given budget.
            if (!lRechnungsPositionen.stream()
                    .allMatch(lPos -> DanUtil.equals(pBudget,
                    lPos.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(),
                    iAbrechnungBis))))
            {
                return false;
            }
        }
        if (iSeparateRechnung43cSGBXIproKasse)
        {
            // isRechnungPositionMatch is true for an empty invoice or one with a different 43c
            // flag, so in these modes such invoices are rejected.
            if (isSeparateRechnung43cSGBXI(pRechnung) && isRechnungPositionMatch(pRechnungsPosition, pRechnung))
            {
                return false;
            }
        }
        else if (p43cSGBXI && isRechnungPositionMatch(pRechnungsPosition, pRechnung))
        {
            return false;
        }
        if (pHilfsmittelIKPflegart != null)
        {
            //Pflegeart der Rechnung nur, wenn alle Positionen dieselbe haben
            Pflegeart lRechnungsPflegeart = null;
            // The invoice has a Pflegeart only when all its positions share one Pflegeart id.
            if (pRechnung.getRechnungsPositionen().stream().map(RechnungsPosition::getPflegeartIdFuerAbrechnung)
                    .distinct().count() == 1L)
            {
                lRechnungsPflegeart = iCache.getPflegeart(pRechnung.getRechnungsPositionen().get(0)
                        .getPflegeartIdFuerAbrechnung());
            }
            // A Pflegeart without Hilfsmittel IK fits invoices without a Pflegeart or without an
            // IK; otherwise the Pflegearten must be equal.
            if (DanUtil.isEmpty(pHilfsmittelIKPflegart.getHilfsmittelIK()))
            {
                return lRechnungsPflegeart == null || DanUtil.isEmpty(lRechnungsPflegeart.getHilfsmittelIK());
            }
            return pHilfsmittelIKPflegart.equals(lRechnungsPflegeart);
        }
        return true;
    }


    private boolean isSeparateRechnung43cSGBXI(Rechnung pRechnung)
    {
        boolean isSeparateRechnungSGBXI43 = false;
        // Only KrankenPflegeKasse receivers can want separate 43c invoices; their DTA settings are
        // filled through the cache first.
        if (pRechnung != null && pRechnung.getEmpfaenger() != null
                && pRechnung.getEmpfaenger() instanceof KrankenPflegeKasse)
        {
            try
            {
                iCache.fillEmpfaengerDtaEinstellungen((JuristischePerson)pRechnung.getEmpfaenger());
                isSeparateRechnungSGBXI43 = ((JuristischePerson)pRechnung.getEmpfaenger()).isSeparateRechnungSGBXI43();
            }
            catch (Exception lEx)
            {
                throw new DanWrappedRunTimeException(lEx);
            }
        }
        return isSeparateRechnungSGBXI43;
    }


    /**
     * Liefert true, wenn die Rechnung keine Positionen hat oder eine Position mit anderem 43c-Kennzeichen als die angegebene Position enthält.
     */
    private boolean isRechnungPositionMatch(RechnungsPosition pRechnungsPosition, Rechnung pRechnung)
    {
        ArrayList<RechnungsPosition> lRechnungsPositionen = pRechnung.getRechnungsPositionen();
        // An empty invoice counts as a match too.
        return lRechnungsPositionen.isEmpty()
                || !lRechnungsPositionen.stream().allMatch(lPos -> pRechnungsPosition.is43cSGBXI() == lPos.is43cSGBXI());
    }


    public ArrayList getFehlermeldungen()
    {
        return fehlermeldungen;
    }


    /**
     * Resident id to RechnungsPruefung for every resident billed in this run.
     */
    public HashMap getRechnungsPruefungen()
    {
        return iPruefungen;
    }


    public boolean getPruefRuecksetzenErlaubt()
    {
        return iPruefRuecksetzenErlaubt;
    }


    public ArrayList getRechnungsPositionenVonLeistungsplanung()
    {
        return iRechnungsPositionenFuerPlanung;
    }


    /**
     * Vergleicht die neu erzeugten Rechnungen im Korrekturlauf mit den vorhandenen alten Rechnungen
     * und behält in iRechnungen nur die zu übernehmenden Rechnungen.
     * @param pBewohnerListe
     * @param pAbrechnungDaten
     * @param pRechnungsDatum
     * @param pProgress 
     * @throws java.lang.Exception
     */
    private void vergleicheMitVorhandenenRechnungen(ArrayList pBewohnerListe, AbrechnungData pAbrechnungDaten, DanDate pRechnungsDatum, DanProgressView pProgress) throws Exception
    {
        // Goes over every new invoice. In a correction run it records faulty invoices and
        // uncovered months, compares with old invoices (which can add credit invoices to
        // iRechnungen that the loop then visits too) and filters positions. It then keeps the
        // invoices to hand out and saves the Pruefungen.
        if (pProgress != null)
        {
            pProgress.setDisplayText(resources.getString("progress.vergleichAlteRechnung"));
            pProgress.setMaxValue(iRechnungen.size());
            pProgress.setCanBeCancelled(false);
        }
        
        ArrayList rechnungenOhneFehler = new ArrayList(iRechnungen.size());
        
        for (int i = 0; i < iRechnungen.size(); i++)
        {
            Rechnung rechnung = (Rechnung)iRechnungen.get(i);
            
            if (pAbrechnungDaten.isKorrektur())
            {
                // A faulty invoice marks difference months and a faulty period in the Pruefungen
                // of its residents.
                if (rechnung.isFehlerhaft())
                {
                    setPruefungFehlerhaft(rechnung);
                }
                ArrayList<Rechnung> alteRechnungen = queryAlteRechnungen(rechnung, pAbrechnungDaten);
                // Without an old invoice for every month of the new invoice, all its months count
                // as difference months.
                if (alteRechnungen.isEmpty() ||
                    !esGibtFuerJedenMonatEineAlteRechnung(rechnung, alteRechnungen))
                {
                    setDifferenzMonate(rechnung);
                }
                // Invoices already credited by the storno step or an earlier comparison are not
                // compared again.
                alteRechnungen.removeIf(pAlteRechnung -> iGepruefteAlteRechnungen.contains(pAlteRechnung));
                addAlteRechnungen(alteRechnungen);
                // DTA positions are compared as a group before the per-invoice comparison, which
                // then skips them.
                if (isPotentielleDTARechnung(rechnung) && !alteRechnungen.isEmpty())
                {
                    vergleicheUndKorrigiereDTARechnungen(alteRechnungen, iRechnungen, pRechnungsDatum, pAbrechnungDaten); //iRechnungen enthält die neuen Rechnungen
                }
                
                for (int k = 0; k < alteRechnungen.size(); k++)
                {
                    Rechnung alteRechnung = (Rechnung)alteRechnungen.get(k);
                    // Marked before the comparison, so later new invoices do not compare this old
                    // invoice again.
                    iGepruefteAlteRechnungen.add(alteRechnung);

                    // Called for its effects: paired positions are removed from the new invoices
                    // and credits are added for old positions that are gone.
                    if (rechnungHatSichGeaendert(alteRechnung, iRechnungen, pBewohnerListe, pRechnungsDatum, pAbrechnungDaten.isProRechnungslaufEineRechnung(), 
                                                 pAbrechnungDaten.isProBudgetEineRechnung(), pAbrechnungDaten.isSeparateRechnungFuer43cSGBXI(),
                                                 pAbrechnungDaten.isEineRechnungProMonat()))
                    {
                    }
                }
            }

            
            // Applies the requested Pflegearten and Rechnungslaeufe in every run, not only
            // corrections.
            removePositionenMitFalschenParameternAndSetSollPflegeart(rechnung, pAbrechnungDaten.getSollPflegeartenIds(), pAbrechnungDaten.getSollRechnungslaufIds());
            if (rechnung.isSammelrechnung())
            {
                removeUeberfluessigeInfoPositionen(rechnung);
            }
            //im Korrekturlauf nur fehlerfreie Rechnungen mit Positionen übernehmen
            if (!pAbrechnungDaten.isKorrektur() ||
                 (!rechnung.isFehlerhaft() && rechnungHatPositionen(rechnung)))
            {
                rechnungenOhneFehler.add(rechnung);
            }            
            if (pProgress != null)
            {
                pProgress.setValue(i + 1);
            }
        }
        iRechnungen = rechnungenOhneFehler;
        
        if (pAbrechnungDaten.isKorrektur())
        {
            // Stores the Pruefungen, including difference months and faulty periods, once per
            // correction run.
            RechnungsPruefZeitraum.save(iPruefungen, false, iPruefRuecksetzenErlaubt);
        }
    }

  /**
   * Compares DTA positions per key between old invoices and new invoices to the same receiver.
   * Keys found on both sides either cancel out month by month, in which case the new positions are
   * dropped as already billed, or the old positions of the key are credited. Keys only on the old
   * side are credited; keys only on the new side stay billed.
   */
  private void vergleicheUndKorrigiereDTARechnungen(ArrayList<Rechnung> pAlteRechnungen, ArrayList<Rechnung> pNeueRechnungen,
          DanDate pRechnungsDatum, AbrechnungData pAbrechnungDaten)
          throws Exception
  {
    // Alle alten DTA-Positionen ohne Teilstornos
    ArrayList<RechnungsPosition> lAltePositionList = getAlteDTAPositionenOhneTeilstornos(pAlteRechnungen);

    // Erstelle eine HashMap der Positionen, die in dieser Gruppe abgerechnet werden sollen
    HashMap<String, ArrayList<RechnungsPosition>> lNeueDTAPositionenMap = new HashMap<>();

    // Erstelle eine HashMap der Positionen, die auf bereits gestellten Rechnungen abgerechnet wurden
    HashMap<String, ArrayList<RechnungsPosition>> lBereitsAbgerechneteDTAPositionenMap = new HashMap<>();

    for (RechnungsPosition lPos : new ArrayList<>(lAltePositionList))
    {
      lBereitsAbgerechneteDTAPositionenMap.computeIfAbsent(buildDTAPositionenMapKey(lPos, pAbrechnungDaten), pKey -> new ArrayList<>()).add(lPos);
    }

    // Without old DTA positions there is nothing to compare.
    if (lBereitsAbgerechneteDTAPositionenMap.isEmpty())
    {
      return;
    }

    // Sammle die DTA-Positionen der neuen Rechnungen an denselben Empfaenger
    for (Rechnung lNeueRechnung : pNeueRechnungen)
    {
      // New invoices count when they go to the same receiver as the first old invoice and either
      // share its Kostentraeger type or neither side is a Pflege- or Krankenkasse invoice.
      if (lNeueRechnung.getEmpfaenger().getId().equals(pAlteRechnungen.get(0).getEmpfaenger().getId()) &&
              (lNeueRechnung.getKostentraegerArt().equals(pAlteRechnungen.get(0).getKostentraegerArt())
                      || (!lNeueRechnung.getKostentraegerArt().equals(pAlteRechnungen.get(0).getKostentraegerArt())
                      && (!KostentraegerArt.createPflegekasseKostentraegerArt().equals(lNeueRechnung.getKostentraegerArt())
                      && !KostentraegerArt.createKrankenkasseKostentraegerArt().equals(lNeueRechnung.getKostentraegerArt())
                      && !KostentraegerArt.createPflegekasseKostentraegerArt().equals(pAlteRechnungen.get(0).getKostentraegerArt())
                      && !KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pAlteRechnungen.get(0).getKostentraegerArt())))))
      {
        for (RechnungsPosition lPos : new ArrayList<>(lNeueRechnung.getRechnungsPositionen()))
        {
          if (lPos.isDTAPosition())
          {
            lNeueDTAPositionenMap.computeIfAbsent(buildDTAPositionenMapKey(lPos, pAbrechnungDaten), pKey -> new ArrayList<>()).add(lPos);
          }
        }
      }
    }

    // Positions outside the run get the key null and are dropped from both maps.
    lBereitsAbgerechneteDTAPositionenMap.remove(null);
    lNeueDTAPositionenMap.remove(null);
    ArrayList<Rechnung> lDTAKorrekturRechnungen = new ArrayList<>();

    // Vergleiche neue Positionen mit alten Positionen
    for (String lKey : new ArrayList<>(lBereitsAbgerechneteDTAPositionenMap.keySet()))
    {
      ArrayList<RechnungsPosition> lNeueList = lNeueDTAPositionenMap.get(lKey);
      ArrayList<RechnungsPosition> lAlteList = lBereitsAbgerechneteDTAPositionenMap.get(lKey);
      if (lAlteList != null && lNeueList != null)
      {
        // Keys found on both sides leave the old map, so the loop after this one credits only keys
        // without new positions.
        lBereitsAbgerechneteDTAPositionenMap.remove(lKey);

        ArrayList<RechnungsPosition> lNeueAbweichungList = (ArrayList<RechnungsPosition>) lNeueList.clone();
        ArrayList<RechnungsPosition> lAlteAbweichungList = (ArrayList<RechnungsPosition>) lAlteList.clone();

        for (RechnungsPosition lNeuePos : (ArrayList<RechnungsPosition>) lNeueAbweichungList.clone())
        {
          loopAlteAbweichungList:
          {
            for (RechnungsPosition lAltePos : (ArrayList<RechnungsPosition>) lAlteAbweichungList.clone())
            {
              // Eine neue und eine alte Position im gleichen Monat heben sich gegenseitig auf
              if (isEqualMonat(lNeuePos, lAltePos))
              {
                lAlteAbweichungList.remove(lAltePos);
                lNeueAbweichungList.remove(lNeuePos);
                break loopAlteAbweichungList;
              }
            }
          }
        }

        // Leftover new positions that do not balance, or leftover old ones, mean the billing
        // changed, so the old positions of this key are credited.
        if (!isEmptyOrAlleKontenAusgeglichen(lNeueAbweichungList) || !lAlteAbweichungList.isEmpty())
        {
          erstelleStornoRechnung(pRechnungsDatum, pAbrechnungDaten, lAlteList, lDTAKorrekturRechnungen);
        }
        else
        {
          for (RechnungsPosition lPos : lNeueList)
          {
            // Otherwise the new positions were already billed and leave their invoices.
            lPos.getRechnung().getRechnungsPositionen().remove(lPos);
          }
        }
      }
    }

    for (String lKey : lBereitsAbgerechneteDTAPositionenMap.keySet())
    {
      ArrayList<RechnungsPosition> lAlteList = lBereitsAbgerechneteDTAPositionenMap.get(lKey);
      erstelleStornoRechnung(pRechnungsDatum, pAbrechnungDaten, lAlteList, lDTAKorrekturRechnungen);
    }
  }

  private boolean isEmptyOrAlleKontenAusgeglichen(ArrayList<RechnungsPosition> pPositionList) throws Exception
  {
    if (pPositionList.isEmpty())
    {
      return true;
    }
    else
    {
      // GesamtSumme is recalculated first, because isAlleKontenAusgeglichen reads it.
      pPositionList.stream().forEach(pPosition -> pPosition.setGesamtSumme(Leistungsplanung.getRechnungsPositionGesamtBetrag(pPosition)));
      return isAlleKontenAusgeglichen(pPositionList);
    }
  }

  private void erstelleStornoRechnung(DanDate pRechnungsDatum, AbrechnungData pAbrechnungDaten,
                                      ArrayList<RechnungsPosition> lAlteList,
                                      ArrayList<Rechnung> pDTAKorrekturRechnungen)
          throws Exception
  {
    // Credits per old invoice. A clone holding only the key's positions is compared against an
    // empty list, so every qualifying old position gets a credit. The shared correction list lets
    // credits of one receiver and month share an invoice.
    Map<Rechnung, List<RechnungsPosition>> lMap = lAlteList.stream().collect(Collectors.groupingBy(RechnungsPosition::getRechnung));
    for (Rechnung lRechnung : lMap.keySet())
    {
      Rechnung lClone = (Rechnung) lRechnung.clone();
      lClone.setRechnungsPositionen(new ArrayList<>(lMap.get(lRechnung)));
      positionenSindVerschieden(lClone, new ArrayList<>(), pDTAKorrekturRechnungen, pAbrechnungDaten.getBewohner(), pRechnungsDatum,
              pAbrechnungDaten.isProRechnungslaufEineRechnung(), pAbrechnungDaten.isProBudgetEineRechnung(),
              pAbrechnungDaten.isSeparateRechnungFuer43cSGBXI(),
              pAbrechnungDaten.isEineRechnungProMonat());
    }
  }

  private String buildDTAPositionenMapKey(RechnungsPosition pPos, AbrechnungData pAbrechnungDaten)
  {
    // A position gets a key only if its resident is in the run, it lies in the run period (or the
    // run is automatic) and its count and amount are non-zero.
    if (pAbrechnungDaten.getBewohner().contains(pPos.getBewohner())
            && (pAbrechnungDaten.isAutomatik() ||
            ZeitPeriode.hatUeberschneidung(pAbrechnungDaten.getAbrechnungVon(), pAbrechnungDaten.getAbrechnungBis(),
                    pPos.getGueltigVon().getStartOfDay(), pPos.getGueltigBis().getEndOfDay()))
            && !((Double) 0.0).equals(pPos.getAnzahl()) && !pPos.getBetrag().isNull())
    {
      // The key starts with resident and month and adds Rechnungslauf, budget and 43c flag when
      // those invoice splits are active. SGB V positions end with "#<SGB_V>#<Sammelgruppe>"; SGB
      // XI positions end with Pflegeart id and budget.
      String lString = pPos.getBewohnerId() + "#" + pPos.getGueltigVon().toMonthYearString();

      if (pAbrechnungDaten.isProRechnungslaufEineRechnung())
      {
        lString += "#" + pPos.getLeistung().getRechnungslauf().getId();
      }

      if (pAbrechnungDaten.isProBudgetEineRechnung())
      {
        Budget lBudget = pPos.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(), iAbrechnungBis);
        lString += "#" + (lBudget != null ? lBudget.getId() : "");
      }
      if (iSeparateRechnung43cSGBXIproKasse)
      {
        if (isSeparateRechnung43cSGBXI(pPos.getRechnung()))
        {
          lString += "#" + pPos.is43cSGBXI();
        }
      }
      else
      {
        if (pAbrechnungDaten.isSeparateRechnungFuer43cSGBXI())
        {
          lString += "#" + pPos.is43cSGBXI();
        }
      }

      // Without a stored procedure, a Verzeichnisnummer means SGB V, and a Zuschlagsart or
      // Leistungsart means SGB XI; SGB XI positions without a Pflegeart get no key.
      DTA_Verfahren lVerfahren = new DTA_StammdatenHandler().getDTAVerfahren(pPos.getLeistung());
      if (DTA_Verfahren.SGB_V.equals(lVerfahren) ||
              (lVerfahren == null && pPos.getLeistung().getVerzeichnisnummer() != null))
      {
        return lString + "#" + DTA_Verfahren.SGB_V + "#" + pPos.getLeistung().getSammelgruppe();
      }
      else if (DTA_Verfahren.SGB_XI.equals(lVerfahren) ||
              (lVerfahren == null && (pPos.getLeistung().getZuschlagsart() != null || pPos.getLeistung().getLeistungsart() != null))
      )
      {
        if (pPos.getLeistung().getPflegeart() != null)
        {
          return lString + "#" + DTA_Verfahren.SGB_XI + "#" + pPos.getLeistung().getPflegeart().getId().toString() +
                  "#" + pPos.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(), iAbrechnungBis);
        }
      }
    }
    return null;
  }

  /**
   * Takes the DTA positions out of the old invoices, keeps their invoice link, and separates
   * originals from stornos. Originals whose stornos cancel them are dropped together with those
   * stornos; stornos left over are added at the end.
   */
  private ArrayList<RechnungsPosition> getAlteDTAPositionenOhneTeilstornos(ArrayList<Rechnung> pAlteRechnungen) throws Exception
  {
    ArrayList<RechnungsPosition> lPositionList = new ArrayList<>();
    HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> lTeilstornoMap = new HashMap<>();
    for (Rechnung lAlteRechnung : pAlteRechnungen)
    {
      if (lAlteRechnung.getRechnungsPositionen() == null)
      {
        lAlteRechnung.setRechnungsPositionen(RechnungsPosition.queryRechnungsPositionenMitLeistungenUndSteuern(lAlteRechnung));
      }

      for (RechnungsPosition lPosition : new ArrayList<>(lAlteRechnung.getRechnungsPositionen()))
      {
        Pflegeart lPflegeart = lPosition.getLeistung().getPflegeart();
        // When the Leistung's Pflegeart reports isNotNullSpalteLeer, the invoice gets the cached
        // Pflegeart with that id.
        if (lPflegeart != null && lPflegeart.isNotNullSpalteLeer())
        {
          lAlteRechnung.setPflegeart(iCache.getPflegeart(lPflegeart.getId()));
        }
        if (lPosition.isDTAPosition())
        {
          // Removed from the old invoice, so the later per-invoice comparison no longer sees DTA
          // positions.
          lAlteRechnung.getRechnungsPositionen().remove(lPosition);
          lPosition.setRechnung(lAlteRechnung);
          RechnungsPosition lStorno = lPosition.getStornoVon();
          if (lStorno == null)
          {
            lPositionList.add(lPosition);
          }
          else
          {
            // Stornos are grouped under the position they cancel.
            lTeilstornoMap.computeIfAbsent(lStorno, pKey -> new ArrayList<>()).add(lPosition);
          }
        }
      }
    }
    for (RechnungsPosition lPos : new ArrayList<>(lPositionList))
    {
      checkTeilstornoAndRemove(lPositionList, lTeilstornoMap, lPos);
    }
    lTeilstornoMap.values().forEach(pList -> lPositionList.addAll(pList));
    return lPositionList;
  }

  /**
   * Drops an original together with one of its stornos and consumes further pairs down the storno
   * chain. Remaining stornos of the original are checked recursively. An original O, its storno S
   * and a storno T of S leave only T.
   */
  private void checkTeilstornoAndRemove(ArrayList<RechnungsPosition> pPositionList,
                                        HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> pTeilstornoMap,
                                        RechnungsPosition pPos)
  {
    if (pTeilstornoMap.containsKey(pPos))
    {
      RechnungsPosition lRemove = removeOnePositionFromMap(pTeilstornoMap, pPos);
      // Runs while the removed storno itself has a storno that in turn has one; each pass removes
      // two more links.
      while (pTeilstornoMap.containsKey(lRemove) && pTeilstornoMap.containsKey(pTeilstornoMap.get(lRemove).get(0)))
      {
        lRemove = removeOnePositionFromMap(pTeilstornoMap, lRemove);
        lRemove = removeOnePositionFromMap(pTeilstornoMap, lRemove);
      }
      pPositionList.remove(pPos);
      ArrayList<RechnungsPosition> lArrayList = pTeilstornoMap.get(pPos);
      if (lArrayList != null)
      {
        for (RechnungsPosition lLoopPos : new ArrayList<>(lArrayList))
        {
          checkTeilstornoAndRemove(lArrayList, pTeilstornoMap, lLoopPos);
        }
      }
    }
  }

  private RechnungsPosition removeOnePositionFromMap(HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> pTeilstornoMap,
                                                     RechnungsPosition pPos)
  {
    // Removes one storno of the position; the key goes away when its last storno is taken.
    ArrayList<RechnungsPosition> lArrayList = pTeilstornoMap.get(pPos);
    if (lArrayList.size() == 1)
    {
      pTeilstornoMap.remove(pPos);
      return lArrayList.get(0);
    }
    else
    {
      return lArrayList.remove(0);
    }
  }

  private boolean isPotentielleDTARechnung(Rechnung pRechnung)
  {
    // Invoices whose Kostentraeger type takes part in any DTA procedure.
    return DTA_Verfahren.getAlleKostentraegerArten().contains(pRechnung.getKostentraegerArt());
  }

  private void setPruefungFehlerhaft(Rechnung pRechnung)
  {
    // Marks difference months first, then the invoice period as faulty in each Pruefung of the
    // residents on its positions.
    setDifferenzMonate(pRechnung);
    ArrayList lPositionen = pRechnung.getRechnungsPositionen();
    if (lPositionen != null)
    {
      DanDate von = pRechnung.getGueltigVon();
      DanDate bis = pRechnung.getGueltigBis();
      for (int p = 0; p < lPositionen.size(); p++)
      {
        RechnungsPosition position = (RechnungsPosition) lPositionen.get(p);
        RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(position.getBewohnerId());
        if (pruefung != null)
        {
          pruefung.setFehlerhaft(von, bis);
        }
      }
    }
  }

  /**
   * Checks the invoice's start date in its first month and the first of each later month. An
   * invoice from the 15th of month A to the end of C checks the 15th of A, the first of B and the
   * first of C.
   */
  private boolean esGibtFuerJedenMonatEineAlteRechnung(Rechnung pRechnung, ArrayList pAlteRechnungen)
  {
    DanDate von = pRechnung.getGueltigVon();
    DanDate bis = pRechnung.getGueltigBis();
    DanDate monat = von.getMonatsanfang().clone();
    while (bis.isGreaterThanOrEqualTo(monat))
    {
      if (esGibtAlteRechnung(von.isGreaterThan(monat) ? von : monat, pAlteRechnungen))
      {
        monat.incrementMonths(1);
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  private boolean esGibtAlteRechnung(DanDate pMonat, ArrayList pAlteRechnungen)
  {
    for (int i = 0; i < pAlteRechnungen.size(); i++)
    {
      Rechnung alteRechnung = (Rechnung) pAlteRechnungen.get(i);
      // True for the first old invoice whose period contains the day.
      if (DanDate.liegtZwischen(pMonat, alteRechnung.getGueltigVon(), alteRechnung.getGueltigBis()))
      {
        return true;
      }
    }
    return false;
  }

  private void setDifferenzMonat(RechnungsPosition pPosition)
  {
    // Records the position's month only when resetting is allowed and the resident has a Pruefung.
    if (iPruefRuecksetzenErlaubt)
    {
      RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(pPosition.getBewohnerId());
      if (pruefung != null)
      {
        pruefung.addMonatMitDifferenzrechnung(pPosition.getGueltigVon().getMonatsanfang());
      }
    }
  }

  private void verwahrgeldPositionenEintragen() throws Exception
  {
    for (int i = 0; i < iRechnungen.size(); i++)
    {
      Rechnung rechnung = iRechnungen.get(i);
      ArrayList rechPositionen = rechnung.getRechnungsPositionen();
      for (int k = 0; k < rechPositionen.size(); k++)
      {
        // false creates real kassen positions; by now zero positions and removed invoices no
        // longer exist.
        addGgfVerwahrgeldPositionen((RechnungsPosition) rechPositionen.get(k), rechnung, false, null);
      }
    }
  }

  /**
   * Removes non-info positions of unrequested Rechnungslaeufe and Pflegearten and then sets the
   * invoice's Pflegeart. A storno of an unrequested Pflegeart whose Sachkonto-month-resident group
   * balances takes the whole group along, and the scan starts over.
   */
  private void removePositionenMitFalschenParameternAndSetSollPflegeart(Rechnung pRechnung,
                                                                        HashMap pSollPflegeartenIds, HashMap pSollRechnungslaeufeIds)
          throws Exception
  {
    HashMap rechPflegeartenIds = new HashMap();
    HashSet<String> lStornoRemoveAusgeglichenesKontoSet = new HashSet<>();
    for (int i = 0; i < pRechnung.getRechnungsPositionen().size(); i++)
    {
      RechnungsPosition lPosition = (RechnungsPosition) pRechnung.getRechnungsPositionen().get(i);
      if (!lPosition.getIsInfoPosition())
      {
        // A null map means all Rechnungslaeufe are requested.
        if (pSollRechnungslaeufeIds != null && !pSollRechnungslaeufeIds.containsKey(lPosition.getLeistung().getRechnungslauf().getId()))
        {
          pRechnung.getRechnungsPositionen().remove(i);
          i--;
        }
        else
        {
          // The Pflegeart id comes from the position, or else from its Leistung.
          Long pflegeartId = lPosition.getPflegeartIdFuerAbrechnung();
          if (pflegeartId == null)
          {
            if (lPosition.getLeistung() != null && lPosition.getLeistung().getPflegeart() != null)
            {
              pflegeartId = lPosition.getLeistung().getPflegeart().getId();
            }
          }

          if (pflegeartId != null && pSollPflegeartenIds != null && !pSollPflegeartenIds.containsKey(pflegeartId))
          {
            // Bei Storno-Positionen: ergeben alle Positionen desselben Kontos, Monats und Bewohners zusammen 0,
            // werden sie gemeinsam entfernt und die Schleife beginnt von vorn
            if (lPosition.getStornoVon() != null)
            {
              // Schluessel merken, damit dieselbe Gruppe nach dem Neustart der Schleife nicht erneut geprueft wird
              String lKey = lPosition.getLeistung().getSachkonto().getId() + "#" + lPosition.getGueltigVon().toMonthYearString() + "#" + lPosition.getBewohner().getId();
              if (!lStornoRemoveAusgeglichenesKontoSet.contains(lKey))
              {
                lStornoRemoveAusgeglichenesKontoSet.add(lKey);
                ArrayList<RechnungsPosition> lPositionenList = new ArrayList<>();
                for (RechnungsPosition lLoopPosition : pRechnung.getRechnungsPositionen())
                {
                  if (lPosition.getLeistung().getSachkonto().equals(lLoopPosition.getLeistung().getSachkonto()) &&
                          DanDate.isGleicherMonat(lPosition.getGueltigVon(), lLoopPosition.getGueltigVon()) &&
                          lPosition.getBewohner().equals(lLoopPosition.getBewohner()))
                  {
                    // Sums are recalculated so the balance check sees current amounts; info
                    // positions in the group are removed along with it.
                    lLoopPosition.setGesamtSumme(Leistungsplanung.getRechnungsPositionGesamtBetrag(lLoopPosition));
                    lPositionenList.add(lLoopPosition);
                  }
                }
                if (isAlleKontenAusgeglichen(lPositionenList))
                {
                  pRechnung.getRechnungsPositionen().removeAll(lPositionenList);
                  // After a group removal the scan restarts at index 0. The key set stops the same
                  // group from being tried again, so each group is checked once.
                  i = -1;
                  continue;
                }
              }
            }
            // Unbalanced or already tried: just this position is removed.
            pRechnung.getRechnungsPositionen().remove(i);
            i--;
          }
          else if (pflegeartId != null)
          {
            if (!rechPflegeartenIds.containsKey(pflegeartId))
            {
              rechPflegeartenIds.put(pflegeartId, pflegeartId);
            }
          }
        }
      }
    }

    // With exactly one requested Pflegeart on the invoice it becomes the invoice's Pflegeart;
    // otherwise an existing one is replaced by its cached instance.
    if (rechPflegeartenIds.size() == 1)
    {
      Iterator keys = rechPflegeartenIds.keySet().iterator();
      Long pflegeartId = (Long) keys.next();
      if (pflegeartId != null)
      {
        pRechnung.setPflegeart(iCache.getPflegeart(pflegeartId));
      }
    }
    else if (pRechnung.getPflegeart() != null)
    {
      pRechnung.setPflegeart(iCache.getPflegeart(pRechnung.getPflegeart().getId()));
    }
  }

  private boolean rechnungHatPositionen(Rechnung pRechnung)
  {
    // Null or info-only position lists count as no positions.
    ArrayList positionen = pRechnung.getRechnungsPositionen();
    if (positionen == null)
    {
      return false;
    }
    for (int i = 0; i < positionen.size(); i++)
    {
      RechnungsPosition position = (RechnungsPosition) positionen.get(i);
      if (!position.getIsInfoPosition())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Entfernt aus der Rechnung alle Positionen der Bewohner, die dort nur Infopositionen und keine echten Positionen haben.
   */
  private void removeUeberfluessigeInfoPositionen(Rechnung pRechnung)
  {
    // First records which residents have info positions and which have real ones, then removes
    // every position of residents with info positions only.
    HashMap bewohnerMitInfoPositionen = new HashMap();
    HashMap bewohnerMitRichtigenPositionen = new HashMap();

    ArrayList lPositionen = pRechnung.getRechnungsPositionen();
    for (int i = 0; i < lPositionen.size(); i++)
    {
      RechnungsPosition lPosition = (RechnungsPosition) lPositionen.get(i);
      Long lBewohnerId = lPosition.getBewohnerId();
      if (lPosition.getIsInfoPosition())
      {
        if (!bewohnerMitInfoPositionen.containsKey(lBewohnerId))
        {
          bewohnerMitInfoPositionen.put(lBewohnerId, lBewohnerId);
        }
      }
      else
      {
        if (!bewohnerMitRichtigenPositionen.containsKey(lBewohnerId))
        {
          bewohnerMitRichtigenPositionen.put(lBewohnerId, lBewohnerId);
        }
      }
    }
    Iterator keys = bewohnerMitInfoPositionen.keySet().iterator();
    while (keys.hasNext())
    {
      Long lBewohnerId = (Long) keys.next();
      if (!bewohnerMitRichtigenPositionen.containsKey(lBewohnerId))
      {
        for (int i = 0; i < pRechnung.getRechnungsPositionen().size(); i++)
        {
          RechnungsPosition lPosition = (RechnungsPosition) pRechnung.getRechnungsPositionen().get(i);
          if (lPosition.getBewohnerId().equals(lBewohnerId))
          {
            pRechnung.getRechnungsPositionen().remove(i);
            i--;
          }
        }
      }
    }
  }
	
	/**
	 * Liest die alten Rechnungen zu pRechnung aus und gibt sie zurück.
	 */
	private ArrayList queryAlteRechnungen(Rechnung pRechnung, AbrechnungData pAbrechnungDaten) throws Exception
	{
		// A per-resident invoice looks up that resident's old invoices. A Sammelrechnung collects,
		// through findAlteRechnungen, the old invoices of every resident reachable through shared
		// invoices.
		if(!pRechnung.isSammelrechnung())
		{
			return queryAlteRechnungen(pRechnung.getBewohnerNICHTSammelrechnung().getId(), 
					pRechnung, 
					pRechnung.getGueltigVon(), 
					pRechnung.getGueltigBis(),
					pAbrechnungDaten);
		}
		else
		{
			Hashtable listeGepruefterBewohner = new Hashtable();
			Hashtable listeGepruefterRechnungen = new Hashtable();
	
			//Liest alte Rechnungen aus.
			ArrayList alteRechnungen = new ArrayList();
			findAlteRechnungen(
				pRechnung, 
				pRechnung.getGueltigVon(), 
				pRechnung.getGueltigBis(), 
				listeGepruefterBewohner, 
				listeGepruefterRechnungen, 
				alteRechnungen,
				pAbrechnungDaten);
			return alteRechnungen;
		}
	}
	
	/**
	 * Findet in pRechnung die Rechnungspositionen, deren Bewohner sich für die
	 * Abrechnung qualifizieren und überprüft ob es alte Rechnungen für diese Bewohner 
	 * bereits gibt. Wenn das so ist, wird die kompletten Rechnungen der Bewohner geladen
	 * und wiederum durchsucht, ob jeweils alte Rechnungen für den/die Bewohner(n) existieren...
	 * <br>
	 * Einmal gesammelte Bewohner bzw. ihre Rechnungen werden nur einmal geladen.<br>
	 * Rekursivfunktion!
	 * 
	 * @param pRechnung Die neue Rechnung die zu überprüfen ist.
	 * @param pVon Von => Beginn der Rechnungsperiode.
	 * @param pBis Bis => Ende der Rechnungsperiode.
	 * @param pListeGepruefterBewohner Hashtable, in der die Bewohner (als Key und Value)
	 *                                 die bereits überprüft wurden, liegen. 
	 * @param pListeGepruefterRechnungen Hashtable, in der die alten Rechnungen die bereits 
	 *                                   eingesammelt wurden (als Key und Value), liegen.
	 * @param pAlteRechnungen Liste in der die alten Rechnungen temporär sich sammeln.
	 */
	private void findAlteRechnungen(Rechnung pRechnung, 
			DanDate pVon, 
			DanDate pBis, 
			Hashtable pListeGepruefterBewohner,
			Hashtable pListeGepruefterRechnungen, 
			ArrayList pAlteRechnungen,
			AbrechnungData pAbrechnungDaten) throws Exception
	{
		//Alle RechungsPositionen der Rechnung holen.
		if(pRechnung.getRechnungsPositionen() == null)
		{
			// Positions of old invoices are loaded on first visit so their residents can be
			// followed.
			pRechnung.setRechnungsPositionen(RechnungsPosition.queryRechnungsPositionenMitLeistungenUndSteuern(pRechnung));
		}

		//Durchsuche alle Positionen nach Bewohner-Ids und hole die alten Rechnungen..
		ArrayList rechnungsPositionen = pRechnung.getRechnungsPositionen();
		
		for(int i = 0; i < rechnungsPositionen.size(); i++)
		{ 
			RechnungsPosition position = (RechnungsPosition)rechnungsPositionen.get(i);
			final Long bewohnerId = position.getBewohnerId();
			
			//Wurde der Bewohner bereits überprüft?
			if(!pListeGepruefterBewohner.containsKey(bewohnerId))
			{
				//Bewohner als überprüft markieren.
				pListeGepruefterBewohner.put(bewohnerId, bewohnerId);
				
				// Old invoices of each newly found resident are looked up for the same period.
				ArrayList alteBewohnerRechnungen = queryAlteRechnungen(
					bewohnerId, 
					pRechnung, 
					pVon, 
					pBis, 
					pAbrechnungDaten);
				
				//Gehe alle alten Rechnungen des Bewohners durch.
				for(int k = 0; k < alteBewohnerRechnungen.size(); k++)
				{
					Rechnung alteBewohnerRechnung = (Rechnung)alteBewohnerRechnungen.get(k);
					Long rechId=alteBewohnerRechnung.getId();
					//Wurde schon durchsucht?
					if(!pListeGepruefterRechnungen.containsKey(rechId))
					{
						//Rechnung als geprüft markieren.
						pListeGepruefterRechnungen.put(rechId, alteBewohnerRechnung);
						
						//in die Sammelliste aufnehmen.
						pAlteRechnungen.add(alteBewohnerRechnung);
						
						//Durchsuche diese Rechnung nach Bewohner.
						findAlteRechnungen(alteBewohnerRechnung, 
							pVon, 
							pBis, 
							pListeGepruefterBewohner, 
							pListeGepruefterRechnungen, 
							pAlteRechnungen,
							pAbrechnungDaten);
					}
				}
			}
		}
	}
	
	/**
	 * Liest die alten Rechnungen eines Bewohners über den Rechnungscache aus.
	 * @param pBewohnerId ID des Bewohners deren Rechnungen geholt werden sollen.
	 * @param pRechnung Rechnung für die die alten Rechnungen gesucht werden sollen.
	 * @param pVon Beginn der Rechnungsperiode.
	 * @param pBis Ende der Rechnungsperiode.
	 * @return ArrayList mit einer beliebigen Anzahl an Alten Rechnungen.
	 */
	private ArrayList<Rechnung> queryAlteRechnungen(Long pBewohnerId, 
			Rechnung pRechnung, 
			DanDate pVon, 
			DanDate pBis, 
			AbrechnungData pAbrechnungDaten) throws Exception
	{
		// Goes through the run's invoice cache, restricted to the run's Kostentraeger types.
		RechnungenCache lRechnungsCache = iCache.getRechnungsCache(pAbrechnungDaten.getAbrechnungVon(), 
				pAbrechnungDaten.getAbrechnungBis(), 
				pAbrechnungDaten.getKostentraegerSammel(),
				pAbrechnungDaten.getBewohner());
		return lRechnungsCache.getRechnungen(pBewohnerId, pRechnung, pVon, pBis, pAbrechnungDaten.getKostentraegerSammel());
	}
		
	/**
	 * Fügt die Rechnungen zu iAlteRechnungen hinzu, sofern sie dort noch nicht enthalten sind.
	 * @param pRechnungen Rechnungen, die hinzugefügt werden sollen.
	 */
	private void addAlteRechnungen(ArrayList pRechnungen)
	{
		for(int i = 0; i < pRechnungen.size(); i++)
		{
			Rechnung rechnung = (Rechnung)pRechnungen.get(i);
			// An invoice already listed is not added again.
			if(!iAlteRechnungen.contains(rechnung))
			{
				iAlteRechnungen.add(rechnung);
			}
		}
	}
	
	/**
	 * Gibt die Rechnungen zurück.
	 * @return iRechnungen.
	 */
	public ArrayList getRechnungen()
	{
		return iRechnungen;
	}
	
	/**
	 * Gibt eine Liste von alten Rechnungen zurück.
	 * @return iAlteRechnungen.
	 */
	public ArrayList getAlteRechnungen()
	{
		return iAlteRechnungen;
	}
	
	/**
	 * Gibt die Sperr-ID zurück.
	 * @return iSperreId
	 */
	public Long getSperreId()
	{
		return iSperreId;
	}
	
	/**
	 * Getter of Verwahrgeldeinnahmen-Rechnungspositionen.
	 * @return a list.
	 */
	public ArrayList getVerwahrgeldPositionen()
	{
		return iVerwahrgeldPositionen;
	}
	
	/**
	 * Getter of bewohnerMonateFuerLeistungsnachweise.
	 * @return a list.
	 */
	public ArrayList getBewohnerMonateFuerLeistungsnachweise()
	{
		return bewohnerMonateFuerLeistungsnachweise;
	}
	
	/**
	 * Erzeugt eine Eintrag in Datenbanktabble für Rechnungserstellungssperre.
	 * iSperreId wird gesetzt.
	 * @param pBewohnerListe
	 * @param pKostentraegerSammel
	 */
	private void setzeAbrechnungsSperre(ArrayList pBewohnerListe, 
	        DanDate pVon, 
	        DanDate pBis, 
	        KostentraegerSammel pKostentraegerSammel,	                
	        boolean pAutomatik) 
	  throws Exception
	{
		// Inserts this run's lock before looking for others. Two runs starting together each see
		// the other's row, and neither passes unnoticed.
		iSperreId = DatenbankSperre.insertAbrechnungsSperre(pBewohnerListe, 
														iPruefungen, 
														pKostentraegerSammel);
		// The query receives iSperreId and the run's Pruefungen, period and Kostentraeger types.
		ArrayList sperren = DatenbankSperre.queryAbrechungsSperren(pBewohnerListe, 
																pVon, 
																pBis, 
																pKostentraegerSammel,
																iSperreId, 
																pAutomatik, 
																iPruefungen);
		// Another lock makes this run remove its own row and fail with error 55, listing user,
		// time and text of each blocking lock.
		if(!sperren.isEmpty())
		{
			//Abbrechen, es gibt schon andere Sperren.
			DatenbankSperre.deleteAbrechnungsSperre(iSperreId);
			StringBuffer message = new StringBuffer(resources.getString("error.abrechnungsSperre.part1"));
			//Alle vorhandenen Sperren anzeigen.
			for(int i = 0; i < sperren.size(); i++)
			{
				DatenbankSperre sperre = (DatenbankSperre)sperren.get(i);
				message.append(				
				  "\n" 
				  + sperre.getLastUser() 
				  + ": " + sperre.getTimestamp().toDateHourMinuteString()
				  + " : " + sperre.getDisplayText());
			}
			message.append("\n" + resources.getString("error.abrechnungsSperre.part2"));
			
			throw new DanRowValidationException(55, message.toString());
		}	
	}

	/**
	 * For each set-aside Ausgleich position it adds the resident's kasse balance at month start to
	 * the Verwahrgeld booked in this run. If the total is negative, the position is billed to the
	 * resident's Selbstzahler invoice as a deposit that brings the balance to zero.
	 */
	private void createVerwahrgeldAusgleiche(
	  DanDate pRechnungsDatum, 
	  HashMap pSollRechnungslaeufeIds,
	  boolean pProMonatEineRechnung, 
	  boolean pProRechnungslaufEineRechnung, 
	  boolean pProBudget,
	  boolean p43cSGBXI) throws Exception
	{
	    
	    
		if(iVerwahrgeldAusgleiche.isEmpty())
		{
			return;
		}
		
		//Positionen Verwahrgeldeinnahmen pro bewohner addieren.
		HashMap verwahrgeldProBewohner = getVerwahrgeldProBewohner();

		for(int i = 0; i < iVerwahrgeldAusgleiche.size(); i++)
		{
			RechnungsPosition rechPos = (RechnungsPosition)iVerwahrgeldAusgleiche.get(i);

			//Fehlerhafte Positionen und Positionen nicht angeforderter Rechnungsläufe überspringen.
			if(rechPos.isFehlerhaft() ||  (pSollRechnungslaeufeIds != null && !pSollRechnungslaeufeIds.containsKey(rechPos.getLeistung().getRechnungslauf().getId())))
			{ 
				continue;
			}
			
			VerwahrgeldBeziehung verwBeziehung = getVerwahrgeldBeziehung(rechPos, 
			        																															resources, 
			        																															fehlermeldungen,
			        																															iVerwahrgeldBeziehungen,
																																								null);
			
			if(verwBeziehung == null || verwBeziehung.getVerwahrgeldkasse() == null)
			{
				continue;
			}

			Verwahrgeldkasse kasse = getVerwahrgeldkasse(verwBeziehung.getVerwahrgeldkasse().getId(), iVerwahrgeldkassen);

			//Ermittle Kontostand.

			//Kontostand am Anfang des Monats (beinhaltet evtl. VormonatsPosition!)
			Money kontostand = Verwahrgeldkasse.getKontostandAnfangMonat(rechPos.getBewohner().getId(), 
																	kasse, 
																	null,
																	false);
			Money summe = Money.createMoneyMitBetragNull();
			if(kontostand != null)
			{
				summe = summe.add(kontostand);
			}
			
			//Im aktuellen Monat zur Fälligkeit anstehend	
			Money verwahrgeldNew = (Money)verwahrgeldProBewohner.get(rechPos.getBewohnerId());
			if(verwahrgeldNew != null)
			{
				summe = summe.add(verwahrgeldNew);
			}

			// A balance of 20 and withdrawals of -50 give -30, billed as an Ausgleich of 30.
			if(summe.isNegativ() && !summe.isNull())
			{
				//Pos "neutralisiert" Verwahrgeld => Verwahrgeldausgleichsposition abrechnen.
				rechPos.setBetrag(summe.negate());
				
				// GesamtSumme is recalculated for the new amount; berechneRechnungsSumme runs
				// later and includes this position in the invoice total.
				rechPos.setGesamtSumme(Leistungsplanung.getRechnungsPositionGesamtBetrag(rechPos));
				
				//Selbstzahlerrechnung ermitteln.
				Rechnung rechnung = findeSelbstzahlerrechnung(rechPos,
				        pRechnungsDatum, 
				        pProMonatEineRechnung, 
				        pProRechnungslaufEineRechnung,				        
				        pProBudget,
				        p43cSGBXI);
								
				rechnung.addRechnungsPosition(rechPos, false);
				
				//Damit die richte Bezeichnung angedruckt wird.
				Leistung verwLeistung = (Leistung)rechPos.getLeistung().clone();
				verwLeistung.setLeistungstyp(Leistungstyp.createTypVerwahrgeld());
				rechPos.setLeistung(verwLeistung);
				rechPos.setIstVerwahrgeldEinnahme(Boolean.TRUE);
				
				addGgfVerwahrgeldPositionen(rechPos, rechnung, false, null);
			}
		}
	}
	
	/**
	 * Ermittelt Selbstzahlerrechnung für pPosition im aktuellen 
	 * Monat. Wenn es noch keine Rechnung gibt wird eine neue
	 * Rechnung erzeugt.
	 * 
	 * @param pPosition
	 * @return Die passende Rechnung (keine Sammelrechnung).
	 * @throws Exception
	 */
	private Rechnung findeSelbstzahlerrechnung(RechnungsPosition pPosition,
			DanDate pRechnungsDatum,
			boolean pProMonatEineRechnung,
			boolean pProRechnungslaufEineRechnung,
			boolean pProBudget,
			boolean p43cSGBXI) throws Exception
	{
		// Searches Selbstzahler and SonstigePerson invoices of the resident and receiver that are
		// non-collective, uncancelled and plain invoices, in the same month when one per month,
		// and that pass isPassendeRechnung. Of these the one ending last wins; without any a new
		// invoice is created and appended.
		Rechnung selbstZahlRech = null;
		
		for(int i = 0; i < iRechnungen.size(); i++)
		{
			Rechnung rechnung = iRechnungen.get(i);
			if((KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(rechnung.getKostentraegerArt()) ||
			  KostentraegerArt.createSonstigePersonKostentraegerArt().equals(rechnung.getKostentraegerArt())) &&
			  !rechnung.isSammelrechnung() && 
			  pPosition.getBewohnerId().equals(rechnung.getBewohnerNICHTSammelrechnung().getId()) &&			
			  pPosition.getRechnungsEmpfaenger().getId().equals(rechnung.getEmpfaenger().getId()) &&
			  !rechnung.getStorniert() && 

			  rechnung.getRechnungsArt().equals(Rechnung.RECHNUNG)&&

			  (!pProMonatEineRechnung || 
			   DanDate.isGleicherMonat(pPosition.getGueltigVon(), rechnung.getGueltigVon())) &&
				
				isPassendeRechnung(rechnung, 
					pProRechnungslaufEineRechnung, 
					pPosition.getLeistung().getRechnungslauf(), 
					pProBudget, 
					null, 
					p43cSGBXI,
					null, 
					pPosition))
			{
				//Ermittle die Rechng. mit dem spätesten gueltigBis Datum. Beim Monatswechsel soll die neue Rechng. verwendet werden.
				if(selbstZahlRech==null || rechnung.getGueltigBis().isGreaterThan(selbstZahlRech.getGueltigBis()))
				{
					selbstZahlRech = rechnung;
				}
			} 
		}
		if(selbstZahlRech == null)
		{
			Bewohner bewohner = (Bewohner)BusinessObjectUtil.getBusinessObject(pPosition.getBewohner().getId(), Bewohner.class);
			selbstZahlRech = createNewRechnung(
								false, 
								bewohner, 
								pRechnungsDatum,
								pPosition.getGueltigVon(), 
								pPosition.getGueltigBis(), 
								pPosition.getRechnungsEmpfaenger(),								 
								pPosition,
								
								RechnungsempfaengerHistorie.getSelbstzahlerRechnungsempfaenger(bewohner, pPosition.getGueltigVon().getMonatsanfang()), 				
								pPosition.getKostentraegerArt(),
								bewohner.getBemerkungSelbstzahlerrechnung() 
			   );									
			iRechnungen.add(selbstZahlRech);
		}

		return selbstZahlRech;
	}


	/**
	 * Addiert alle Verwahrgelder aus iVerwahrgeldPositionen für den Bewohner auf.
	 * @return HashMap of amount per bewohner: bewohnerId->Money
	 */
	private HashMap getVerwahrgeldProBewohner()
	{
		// Resident id to the sum of this run's kassen amounts.
		HashMap verwahrgelderProBewohner = new HashMap(iVerwahrgeldPositionen.size());
		for(int i = 0; i < iVerwahrgeldPositionen.size(); i++)
		{
			VerwahrgeldkassePosition verwPos = (VerwahrgeldkassePosition)iVerwahrgeldPositionen.get(i);
			Long bewohnerId = verwPos.getBewohner().getId(); 
			Money summe = (Money)verwahrgelderProBewohner.get(bewohnerId);
			if(summe == null)
			{
				//Muss klonen, nicht das auf das orginale weiter aufaddiert wird!!!! 
				summe = (Money)verwPos.getBetrag().clone();
			}
			else
			{
				//Summe += Betrag
				summe = summe.add(verwPos.getBetrag()); 
			}
			verwahrgelderProBewohner.put(bewohnerId, summe);
		}
		return verwahrgelderProBewohner;
	}
	
	
	/**
	 * @return true: es gibt Differenzen
	 */
	public boolean isEsGibtDifferenzen()
	{
		// False whenever resetting is not allowed; otherwise true if any Pruefung recorded a
		// difference month.
		if(!iPruefRuecksetzenErlaubt)
		{
			return false;
		}
		
		Iterator keys = iPruefungen.keySet().iterator();
		while(keys.hasNext())
		{
			RechnungsPruefung pruefung = (RechnungsPruefung)iPruefungen.get(keys.next());
			if(!pruefung.getMonateMitDifferenzrechnungen().isEmpty())
			{
				return true;
			}
		}

		return false;
	}
	
	
	/**
	 * @return Value of iCanceled.
	 */
	public boolean isCancelled()
	{
		return iCancelled;
	}
	

	/**
	 * Checkt die Obergrenze vom Sozialamt für Tagespflege.
	 * 
	 * Die Obergrenze ist auf mehreren Ebenen verfügbar:
	 * 1. Max Gesamtbetrag für Tagespflege per Monat für einen Bewohner -> Positionen werden NICHT abgeschnitten
	 * 2. Max Anzahl der Tage für Tagespflege per Monat für einen Bewohner
	 * 
	 * Ausgabe:
	 * 550 : HINWEIS, falls der maximale Betrag überschritten wird
	 * 551 : HINWEIS, falls die maximale Anzahl Tage überschritten wird
	 * 
	 * Obergrenze für Tagespflege für den Bewohner auslesen:
	 * -> Wenn nicht vorhanden => Check beenden
	 * -> Wenn vorhanden
	 * 	-> Max Gesamtbetrag prüfen
	 *    -> wenn Rechnung größer
	 * 		=> Hinweis
	 *     -> wenn Rechnung kleiner
	 * 		=> Korrekt
	 *  -> Max Tage prüfen
	 *     -> wenn mehr Tage als max
	 *     	=> Hinweis
	 *     -> wenn weniger Tage als max
	 *      => Korrekt
	 * 
	 * @param pBewohner
	 * @param pAbrechnungsMonat
	 * @param pLeistungsplanung
	 * @param pKostentraegerSammel
	 * @throws Exception
	 */
	private void checkSozialamtobergrenzeInTagespflege(final Bewohner pBewohner, 
	  final DanDate pAbrechnungsMonat,
	  final Leistungsplanung pLeistungsplanung,
	  final KostentraegerSammel pKostentraegerSammel	                                                   
	  ) throws Exception
	{
	  // Only runs that bill Sozialhilfe are checked, and only residents with limits for the month.
	  if(!pKostentraegerSammel.contains(KostentraegerArt.createSozialhilfeKostentraegerArt())) return;
		
	  // Obergrenze
	  final TagespflegeSozialamtLimits lTagespflegeSozialamt = BudgetAnspruch.querySozialamtsAnspruecheForBewohner(pBewohner, pAbrechnungsMonat);
	  
	  // Obergrenze real
	  if(lTagespflegeSozialamt != null)
	  {
			// Tagespflegesätze ermitteln
			Pflegeart lPflegeart = null;
			Money lSumme = Money.createMoneyMitBetragNull();
			
			// Sozialamt - liste
			ArrayList<WBLeistungsWrapper> lLeistungenList = new ArrayList<WBLeistungsWrapper>();
			
			final ArrayList<RechnungsPosition> lAlleRechnungspositionen = pLeistungsplanung.getAlleRechnungspositionen();
			// Counts Sozialhilfe positions that are real, not stornos, and have a Tagespflege
			// Pflegeart; the last such Pflegeart names the message.
			for(final RechnungsPosition lPosition : lAlleRechnungspositionen)
			{
				if(!KostentraegerArt.createSozialhilfeKostentraegerArt().equals(lPosition.getKostentraegerArt()))
				{
					continue;
				}
				
				// Nur Positionen - keine Info Positionen, keine Stornos und nur mit Pflegeart
				if(lPosition.getIsInfoPosition() || lPosition.isStornoPosition()
				  || (lPosition.getLeistung().getPflegeart() == null))
				{
				  continue;
				}
				
				// pflegeart auslesen
				Pflegeart lTmpPflegeart = iCache.getPflegeart(lPosition.getLeistung().getPflegeart().getId());
					// Die Tagespflege ermitteln
					if(lTmpPflegeart.getIstTagespflege())
					{
						lSumme = lSumme.add(Leistungsplanung.getRechnungsPositionGesamtBetrag(lPosition));
						lPflegeart = lTmpPflegeart;
						
						// für weiteren cache
						lLeistungenList.add(new WBLeistungsWrapper(lPosition));
					}
			} 
			
			// Summe vergleichen
			final Money lMaxGenehmigterBetrag = lTagespflegeSozialamt.getMaxGenehmigterBetrag();
			
			
			// The sum is compared as is; positions are not cut when it exceeds the limit.
			if(lMaxGenehmigterBetrag != null && lSumme.isGreaterThan(lMaxGenehmigterBetrag))
				// Gesamtsumme ueberschritten
			{
			  // Übergrer genehmigter Betrag
			  String text = resources.getString("error.tagespflege.sozialamt.max.betrag");
			  
			  // Bewohner
			  text = text.replace("<Bewohner>", pBewohner.getNachnameVorname());
			    
			  // Monat.Jahr
			  text = text.replace("<Monat.Jahr>", DanDateUtil.getMonatsnamenJahrString(pAbrechnungsMonat));
				  
			  // Pflegeart
			  text = text.replace("<Pflegeart>", 
			    lPflegeart==null
			      ? 
			      "Tagespflege"
			      :
			        lPflegeart.getBezeichnung());
			  
			   // Betrag
  			  text = text.replace("<Betrag>", lMaxGenehmigterBetrag.toString());    
  
			  fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS,  
			    550, 
			    text,
  				pBewohner));     
			}
			
			// maximale Tage: je Datum eines Leistungsnachweises zählt ein Tag
			final Long lMaxGenehmigteTage = lTagespflegeSozialamt.getMaxGenehmigteTage();
			
			if(lMaxGenehmigteTage != null)
			{
				// get cache => get Leistungsnachweise!
				final ArrayList<Leistungsnachweis> lLeistungsnachweise = pLeistungsplanung.getCache().queryLeistungsnachweise(
				  lLeistungenList, 
				  pAbrechnungsMonat.getMonatsanfang(), 
				  pAbrechnungsMonat.getMonatsende());
				
				final long lSozialamtAnzahlLeistungsnachweisTage = lLeistungsnachweise
				  .stream()
				  .map(lNachweis -> lNachweis.getDatum().toString())
				  .distinct()
				  .count();

				// Vergleichen
				if(lSozialamtAnzahlLeistungsnachweisTage > lMaxGenehmigteTage)
				{
				  // Übergrener Tage	  
				  String text = resources.getString("error.tagespflege.sozialamt.max.tage");
				  
				  // Bewohner
				  text = text.replace("<Bewohner>", pBewohner.getNachnameVorname());
				 
				  // Monat.Jahr
				  text = text.replace("<Monat.Jahr>", DanDateUtil.getMonatsnamenJahrString(pAbrechnungsMonat));
				  
				  // tage
				  text = text.replace("<tage>", String.valueOf(lSozialamtAnzahlLeistungsnachweisTage));
				  
				  // Pflegeart
				  text = text.replace("<Pflegeart>", 
				    lPflegeart==null
			      ? 
			      "Tagespflege"
			      :
			        lPflegeart.getBezeichnung());
				  
				  // max tage
					text = text.replace("<maxTage>", lMaxGenehmigteTage.toString());
					
				  // Hinweis hinzufügen
					fehlermeldungen.add(
					  new Fehlermeldung(Fehlermeldung.HINWEIS, 
					  551, 
					  text,
							pBewohner)
							);
				}
				
			}
			
	  }
	}
	
	/**
	 * Books each non-storno 45b position into the resident's 45b budget, if there is exactly one,
	 * up to the Pruefung end. It files every 45b position, storno or not, by resident and month
	 * and then checks the budget balances.
	 */
	private void positionenFuer45bSGBXIEintragen(boolean pIsKorrektur) throws Exception
	{
		/*
		 * Zusammenfassen nach 1. Bewohner 2. Zeitpunkt
		 */
		HashMap<Bewohner45bKey, ArrayList<BewohnerBudget>> lBudgetMap = new HashMap<>();
		
		// Alle 45b-Positionen der Rechnungen durchgehen.
		for(int i = 0; i < iRechnungen.size(); i++)
		{
			Rechnung rechnung = iRechnungen.get(i);
			ArrayList rechPositionen = rechnung.getRechnungsPositionen();
			for(int k = 0; k < rechPositionen.size(); k++)
			{
				RechnungsPosition lPosition = (RechnungsPosition)rechPositionen.get(k);
				
				// 45b SGB XI
				if(Leistungstyp.createTypBetreuungsleistung45bSGBXI().equals(lPosition.getLeistung().getLeistungstyp()))
				{
					// fuer 45b SGB XI einen Key erzeugen einfach mit Bewohner.
					Bewohner45bKey lKey = new Bewohner45bKey(lPosition.getBewohner());
					
					if(!lPosition.isStornoPosition())
					{
						final ArrayList<BewohnerBudget> lBewohnerBudget = getCachedBewohnerBudget(lBudgetMap, lKey);
						
						if(lBewohnerBudget.size() == 1)
						{
							// Budgethandler aus dem AbrechnungsCache holen und Position eintragen.
	          
	          // hole max bis monat aus den infos			
	          RechnungsPruefung pruefung = (RechnungsPruefung)iPruefungen.get(lKey.getBewohner().getId());
	       		final DanDate bisMonat = pruefung.getAbrechnungBis();
	       		
	       		
	          // Budget generator selbst
	          iCache.getBudgetCache().getBewohnerBudgetHandler(
	            lBewohnerBudget.get(0), 
	            bisMonat
	            ).createAndAddPosition(lPosition, null, false);
						}
					}

					String lMonthYearString = lPosition.getGueltigVon().toMonthYearString();
					// The inner map must already exist for the resident; fuehreAbrechnungDurch
					// creates it.
					ArrayList<RechnungsPosition> lArrayList = i45bBewohnerMap.get(lKey).get(lMonthYearString);
					
					if(lArrayList == null)
					{
						lArrayList = new ArrayList<>();
						i45bBewohnerMap.get(lKey).put(lMonthYearString, lArrayList);
					}
					
					lArrayList.add(lPosition);
				}
			}
		}
		
		// Nun pruefen wir alle Positionen die wir in 45b geschaufelt haben
		
		
		fuehreKontoPruefeStaende(pIsKorrektur, lBudgetMap);
	}

    /**
     * Queries the resident's 45b budgets once per map and returns the cached list afterwards.
     */
    private ArrayList<BewohnerBudget> getCachedBewohnerBudget(HashMap<Bewohner45bKey, ArrayList<BewohnerBudget>> pBudgetMap,
                                                              Bewohner45bKey pKey)
            throws Exception {
        if (!pBudgetMap.containsKey(pKey)) {
            pBudgetMap.put(pKey, BewohnerBudget.query45bForBewohner(pKey.getBewohner()));
        }
        return pBudgetMap.get(pKey);
    }

    /**
     * For each resident with 45b positions, zero or several budgets give error 500, and every
     * invoice with 45b positions in the Pruefung months is marked faulty. In correction runs those
     * invoices are also removed and the Pruefung is marked. With one budget, each month's balance
     * is generated, checked, and the changed budget positions are attached to that month's 45b
     * positions.
     */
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
                                    // Removal compares by identity, taking out the exact invoice
                                    // object.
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
                // A correction run passes no ignore mode; other runs pass IGNORE_DB to
                // generateBudget.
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
        // The message shows the negated UnterschrittenKostenstand and the budget balance computed
        // while ignoring all positions; the month's 45b invoices are marked faulty, and in
        // correction runs removed as well.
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
        // A positive balance left in the month gives hint 501.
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
        // One RechnungPflegestufen per history entry, copying resident, Pflegestufe and period.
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

    /**
     * Runs only outside planning, for invoices in months with an active Kostenaufteilung and for
     * Pflegekasse or Sonstige receivers. If a licensed Kurzzeit- or Tagespflege Pflegeart is
     * present, all positions without Zuschlagsart must share one DTA Leistungsart; otherwise the
     * invoice gets error 402 and is removed.
     */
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
                    // Positions with REPO_ORIG_BETRAG or REPO_ORIG_EINHEIT set are left out of the
                    // check.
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
                                // Any change between consecutive Leistungsarten flags the invoice;
                                // Leistungsarten X, X, Y give an error.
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
                            // After the removal i is decremented so the next invoice is not
                            // skipped.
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

                // Splits positions into non-storno DTA positions and all others, stornos of DTA
                // positions included; both groups present give hint 407 with sorted, distinct
                // Leistung lists.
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
        // Pflegestufen are queried once per resident and invoice period and shared by invoices
        // with the same period.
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
            // Collects, without duplicates, the histories of this invoice's residents for its
            // exact period.
            for (RechnungsPflegestufenKey lKey : lMap.keySet()) {
                if (lBewohnerListe.contains(lKey.getBewohner()) && lKey.getGueltigVon().equals(lRechnung.getGueltigVon()) && lKey.getGueltigBis().equals(lRechnung.getGueltigBis())) {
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

    /**
     * Builds "Art (Nr, Bez; Nr, Bez), Art2 (Nr, Bez)" for message 402.
     */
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

    /**
     * Map key of resident id and exact invoice period; the hash is the sum of the three hashes,
     * consistent with equals.
     */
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

}
