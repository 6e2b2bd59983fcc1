package dan.database.batch.abrechnung;
import dan.controlling.DanGarbageCollect;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.batch.FehlermeldungenListe;
import dan.finanz.abrechnung.AbrechnungData;
import dan.finanz.dta.model.DTA_ExportModel;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.DatenbankSperre;
import dan.stammdaten.businessObjects.LeistungsnachweisReporter;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.Verwahrgeldkasse;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.SeparateRechnung43cSGBXIproKasse;
import dan.util.DanDate;
import dan.util.DanProgressView;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.Leistungstyp;
import dan.util.ZeitPeriode;
import dan.util.logging.DanLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class Abrechnung implements ColumnNames {

    private class Bewohner45bKey {
        private final Bewohner iBewohner;


        public Bewohner45bKey( Bewohner pBewohner ) {
            this.iBewohner = pBewohner;
        }


        @Override
        public int hashCode() {
            return this.getBewohner().getId().hashCode();
        }


        @Override
        public boolean equals( Object pObj ) {
            return this.getBewohner().getId().equals( ((Bewohner45bKey) pObj).getBewohner().getId() );
        }


        public Bewohner getBewohner() {
            return iBewohner;
        }

    }

    public static final String TRENNZEICHEN_STORNO_TEXT = "\n";

    private StammdatenQueryHandler stammdatenQuery = null;
    private DanConnection iDanConnection = null;

    private FehlermeldungenListe fehlermeldungen = new FehlermeldungenListe();
    private ArrayList bewohnerMonateFuerLeistungsnachweise = new ArrayList<>();
    private ArrayList iRechnungsPositionenFuerPlanung = new ArrayList<>();

    private ArrayList iVerwahrgeldPositionen = new ArrayList<>();
    private HashMap iPruefungen;
    private ResourceBundle resources = ResourceBundle.getBundle( "dan.resources.abrechnung" );


    private boolean isBewerber = false;

    private Long iSperreId = null;

    private boolean iPruefRuecksetzenErlaubt = false;

    private boolean iCancelled = false;

    private ArrayList<Rechnung> iRechnungen = new ArrayList<Rechnung>();

    private ArrayList iAlteRechnungen = null;

    private int iMaxRepoTextLength = 0;

    private static double iAnzahlVergleich = 0.0001;
    private final DanDate iAbrechnungBis;

    private AbrechnungsCache iCache = new AbrechnungsCache();
    private ArrayList iGepruefteAlteRechnungen = new ArrayList<>();

    private ArrayList iSammelRechnungen = null;

    private HashMap<Long, Verwahrgeldkasse> iVerwahrgeldkassen = new HashMap<>();
    private HashMap iVerwahrgeldBeziehungen = new HashMap<>();
    private HashMap bewohnerRechnungsContainer = new HashMap<>();
    private ArrayList iVerwahrgeldAusgleiche = new ArrayList<>();
    private HashMap<Bewohner45bKey, HashMap<String, ArrayList<RechnungsPosition>>> i45bBewohnerMap = new HashMap<>();
    private HashMap<Bewohner, LeistungsplanungsCache> iKorrekturPlanungsCacheMap = new HashMap<Bewohner, LeistungsplanungsCache>();

    private Long iLeistungsnachweisLayout = LeistungsnachweisReporter.Layout.STANDARD.getNummer();

    private SeparateRechnung43cSGBXIproKasse lSystemParameterHandler = new SeparateRechnung43cSGBXIproKasse();
    private boolean iSeparateRechnung43cSGBXIproKasse = lSystemParameterHandler.isSeparateRechnung43cSGBXIproKasse();

    public Abrechnung( boolean pBewerber, DanConnection danConnection, DanProgressView pProgress, boolean pSetzeSperre,  AbrechnungData pAbrechnungsData )
            throws Exception {
        long lCurrentTimeMillis = System.currentTimeMillis();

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

        iPruefungen = new HashMap<>( bewohnerListe.size() );

        SystemParameter lLeistungsnachweisLayoutParam = SystemParameter.getParameterForCurrentMand( "MANDANT_PATH_LAYOUT_LEISTUNGSNACHWEIS" );
        if ( lLeistungsnachweisLayoutParam != null )
            iLeistungsnachweisLayout = lLeistungsnachweisLayoutParam.getWertLong();

        DTA_ExportModel.clearAnnahmestellenMap();

        this.iCache.getKostenaufteilung().checkForAbrechnung( iAbrechnungBis );

        this.initRechnungsPruefungen( bewohnerListe, lAutomatik, lAuchGesperrte, lAbrechnungVon, iAbrechnungBis );

        this.checkFaktorBrandenburgAlloheim();

        if ( pSetzeSperre ) {
            this.setzeAbrechnungsSperre( bewohnerListe, lAbrechnungVon, iAbrechnungBis, kostentraegerSammel, lAutomatik );
        }

        try {
            this.fuehreAbrechnungDurch( bewohnerListe, kostentraegerSammel, pAbrechnungsData.isNurFuerPlanung(), lAuchGesperrte, danConnection, pProgress,
                    pAbrechnungsData.isEineRechnungProMonat(), pAbrechnungsData.isProRechnungslaufEineRechnung(), pAbrechnungsData.isProBudgetEineRechnung(),
                    pAbrechnungsData.isSeparateRechnungFuer43cSGBXI(),
                    rechnungsDatum, pAbrechnungsData.getSollRechnungslaufIds() );

            if ( pProgress != null ) {
                iCancelled = pProgress.isCancelled();

                if ( !iCancelled )
                    pProgress.setMaxValue( -1 );
            }

            if ( !iCancelled ) {
                if ( pAbrechnungsData.isKorrektur() )
                    storniereBewohnerrechnungenOhneNeueRechnungen( pAbrechnungsData );

                this.vergleicheMitVorhandenenRechnungen( bewohnerListe, pAbrechnungsData, rechnungsDatum, pProgress );

                this.berechnePositionsSummen( pAbrechnungsData );
                this.verwahrgeldPositionenEintragen();
                this.createVerwahrgeldAusgleiche( rechnungsDatum, pAbrechnungsData.getSollRechnungslaufIds(), pAbrechnungsData.isEineRechnungProMonat(), pAbrechnungsData.isProRechnungslaufEineRechnung(),
                        pAbrechnungsData.isProBudgetEineRechnung(), pAbrechnungsData.isSeparateRechnungFuer43cSGBXI() );

                this.positionenFuer45bSGBXIEintragen( pAbrechnungsData.isKorrektur() );

                if ( !pAbrechnungsData.isNurFuerPlanung() ) {
                    this.checkGleicheDTALeistungsartenAufRechnung();
                }

                this.checkDTAUndNichtDTAPositionenAufRechnung();
                this.uebernehmeRechnungsInformationen();
                this.addGgfRechnungsPflegestufen();
                this.berechneRechnungsSumme();

                this.markFirstPKRechnungen( pAbrechnungsData );

                if ( LeistungsnachweisReporter.Layout.BAYERN.getNummer().equals( iLeistungsnachweisLayout ) )
                    this.addGgfLeistungsnachweiseBayern();

            } else {
                iRechnungen = new ArrayList<Rechnung>();
                iAlteRechnungen = new ArrayList<Rechnung>();
                fehlermeldungen = new FehlermeldungenListe();
                iSammelRechnungen = null;
                DatenbankSperre.deleteAbrechnungsSperre( iSperreId );
            }
        } catch ( Exception e ) {
            try {
                DatenbankSperre.deleteAbrechnungsSperre( iSperreId );
            } catch ( Exception ex ) {
                System.err.println( "Abrechnung: Achtung: Die eigentliche Exception wird erst danach gedruckt." );
                ErrorHandling.printStackTraceOfException( ex );
            }
            throw e;
        } finally {
            this.iCache = null;
            this.iVerwahrgeldAusgleiche = null;
            this.bewohnerRechnungsContainer = null;
            this.iVerwahrgeldBeziehungen = null;
            this.iVerwahrgeldkassen = null;
            this.iSammelRechnungen = null;
            this.iGepruefteAlteRechnungen = null;
            this.iKorrekturPlanungsCacheMap = null;
            this.i45bBewohnerMap = null;

            DanGarbageCollect.garbageCollectOld();
            DanLogger.getLogger().debug( "Abrechnungszeit: " + ( System.currentTimeMillis() - lCurrentTimeMillis ) + " ms" );
        }
    }

    // Marks, per admission, the first care-insurance invoice for full inpatient care unless an existing one is already marked
    private void markFirstPKRechnungen( AbrechnungData pAbrechnungsData ) throws Exception {
        Map<Bewohner, List<Rechnung>> lMap = iRechnungen.stream().filter( pRechnung -> !pRechnung.isSammelrechnung() && KostentraegerArt.createPflegekasseKostentraegerArt().equals( pRechnung.getKostentraegerArt() ) &&
                pRechnung.getRechnungsPositionen().stream().anyMatch(
                        pPosition -> pPosition.getLeistung().getPflegeart() != null && PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals( pPosition.getLeistung().getPflegeart().getTyp() )
                                && pPosition.getLeistung().getLeistungstyp() != null
                                && Leistungstyp.getPflegepauchalenFuerAutomatischesMax().contains( pPosition.getLeistung().getLeistungstyp() )
                                && pPosition.getStornoVon() == null ) ).collect( Collectors.groupingBy( Rechnung::getBewohnerNICHTSammelrechnung ) );
        for ( Bewohner lBewohner : lMap.keySet() ) {
            ArrayList<Aufnahmehistorie> lAufnahmehistorienList = Aufnahmehistorie.queryAufnahmehistorieKomplettAscending( lBewohner, this.isBewerber );
            for ( Aufnahmehistorie lAufnahme : lAufnahmehistorienList ) {
                DanDate lBis = lAufnahme.getGueltigVon().getMonatsende();
                if ( lAufnahme.getGueltigBis() != null && DanDate.isGleicherMonat( lAufnahme.getGueltigVon(), lAufnahme.getGueltigBis() ) )
                    lBis = lAufnahme.getGueltigBis();
                Rechnung lPassendeRechnung = null;
                for ( Rechnung lRechnung : lMap.get( lBewohner ) ) {
                    if ( ZeitPeriode.hatUeberschneidung( lAufnahme.getGueltigVon(), lBis, lRechnung.getGueltigVon(), lRechnung.getGueltigBis() ) ) {
                        lPassendeRechnung = lRechnung;
                        break;
                    }
                }
                if ( lPassendeRechnung != null ) {
                    boolean lExistsAndere = false;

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

}
