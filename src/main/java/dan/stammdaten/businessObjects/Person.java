/*
 * Defines a Person business object whose shown content is a catalog of static constants:
 * column-name strings, person-type tags read from Personentyp, a Boolean export status, and a set
 * of vitalwert filter descriptors. Each descriptor ties a filter bit number to a GUI resource key,
 * a vitalwert column, its threshold columns and a rights object. It answers read and modify checks
 * by passing that rights object to Application. sVitalwertDataList collects most descriptors in a
 * fixed order so callers can loop over them. Everything is created once during class
 * initialization and never changes afterwards.
 *
 * Holds the stored data of one person record and turns it into display strings: name, address,
 * phone and fax numbers, bank and SEPA direct-debit details, invoice copy counts, finance export
 * flags, archive markers and body-weight values. Nearly every accessor reads or writes one column
 * through the inherited getValue and setValue under a fixed column key, so that data lives in the
 * superclass. Only the sort number and the role are kept in plain fields of this class. The
 * composite methods (name formats, address line, invoice recipient text, phone and fax fallbacks)
 * only combine those getters and never write back. Instances sort by last name, then first name,
 * then the superclass order.
 *
 * Builds the database metadata for the PERSONEN table that backs Person objects. It covers the
 * rights guarding the table, archive handling, every child table that references a person row,
 * indexes, stored columns and computed function columns. The single static method creates a fresh
 * TableDescription and fills it in a fixed order, so later steps such as the default filter can
 * look up columns added earlier. Several parts read installation state at build time (the ambulant
 * module, customizing switches, a system property), so the resulting description differs between
 * installations. Two framework hooks, one after the dependents and one at the very end, add
 * further dependents and columns.
 *
 * Loads person records through QueryDefinition builders and allocates FIBU account numbers.
 * Single-person loaders select one row by PERS_ID, either joined with lookup tables or with a
 * small set of wanted columns. The list queries build a where fragment starting with " AND " and
 * pass it to the protected queryPersonenShort, which prefixes the current-mandant condition and
 * sorts the rows in memory. queryPersonenWeb runs a second query to add the Fachgebiet to persons
 * of type ARZT. getNextFibuKontoNr combines the query handler, the custom-ID switches and the
 * mandant's number boundaries to choose an unused number.
 *
 * Person rows are loaded, checked and updated here, along with their links to residents, payers,
 * relatives and carers. The static queries build SQL through QueryDefinition and UpdateDefinition,
 * using the shared formatter from BusinessObjectUtil. Billing recipients for a resident are found
 * by combining payer relations that are valid in a billing month with the natural persons linked
 * to that resident. The new-mail flag of the logged-in user is kept in step across the database,
 * the in-memory user and whichever mail detectors the UI offers. The overrides of validation,
 * insert and update add person-specific checks and hooks around the generic BusinessObject
 * persistence.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.application.ApplicationFrame;
import dan.application.MailDetector;
import dan.bewegungsdaten.bewohner.archivierung.MDBewohnerLoeschHandler;
import dan.controlling.DanFactory;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID260366;
import dan.controlling.systemproperties.customids.CustomID328288;
import dan.controlling.systemproperties.customids.CustomID6470;
import dan.controlling.systemproperties.customids.CustomID87361;
import dan.controlling.systemproperties.customids.CustomID95294;
import dan.danReport.util.BelegungsInfo;
import dan.danReport.util.DanRKostendeckungSoll_Ist;
import dan.danReport.util.bewohnerMitSonderprotokollen.DanRBewohnerMitSonderprotokollenProtokollart;
import dan.danReport.wizard.filter.DanRFilter;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.UpdateDefinition;
import dan.database.batch.zippzappinterface.schnittstelleID87361.SchnittstelleID87361_ZippZapp;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.FunctionColumnDanBit;
import dan.database.metaData.FunctionColumnForReport;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.archivierung.ArchivDescription;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderIgnore;
import dan.database.privileges.UserImpl;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.gui.GUIFactory;
import dan.project.amabr.WBModuleAmAbrBridge;
import dan.project.ambulant.DanAmbulant;
import dan.rreport.DanReport;
import dan.shared.DanLicence;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.ida.IdAHeader;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxOwner;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.stammdaten.businessObjects.util.DanDataObject;
import dan.stammdaten.businessObjects.util.KeinWiegenTyp;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.touch.TCache;
import dan.util.AnamneseTyp;
import dan.util.AufnahmeZeit;
import dan.util.CannylineMappeTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.FilterTyp;
import dan.util.Geschlecht;
import dan.util.KostentraegerArt;
import dan.util.MassnahmeArt;
import dan.util.Money;
import dan.util.Personentyp;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.Version;
import dan.util.ZeitPeriode;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import dan.util.lastschrift.LastschriftTyp;
import dan.util.versions.PersonVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The shown body declares only static members, so nothing here depends on a particular Person
 * instance. Each String constant's value spells the same text as its own identifier, so the
 * constant and a literal of that text name the same column.
 *
 * Bewohner is checked with instanceof on a Person reference in toStringOriginalEmpfaenger, so at
 * least that type is handled through this class.
 *
 * Most instance accessors read columns through getValue, so a column not loaded by a narrow query
 * (one using addWantedColumn) gives null rather than an error.
 */
public class Person extends BusinessObject
{
    /**
     * Column-name constants for stored person attributes follow the PERS_ prefix, and
     * function-column names follow FUNC_COL_. The NON-NLS markers keep these identifiers out of
     * translation.
     */
    public static final String PERS_SEPA_MANDATS_DATUM = "PERS_SEPA_MANDATS_DATUM"; //$NON-NLS-1$
    public static final String PERS_SEPA_MANDATSREFERENZ = "PERS_SEPA_MANDATSREFERENZ"; //$NON-NLS-1$
    public static final String PERS_VERSION = "PERS_VERSION";                   //$NON-NLS-1$
    public static final String PERS_LASTSCHRIFTTYP = "PERS_LASTSCHRIFTTYP";     //$NON-NLS-1$
    public static final String PERS_DTASAMMEL_KZ = "PERS_DTASAMMEL_KZ";         //$NON-NLS-1$
    public static final String PERS_DTASAMMEL_PK_KZ = "PERS_DTASAMMEL_PK_KZ";   //$NON-NLS-1$

    // ptyp
    public static final Long PTYP_MITARBEITER = Personentyp.MITARBEITER.getDatabaseTag();
    /**
     * These tags are taken from Personentyp.getDatabaseTag() at class initialization, not written
     * as literals. They are therefore not compile-time constants and cannot be used as switch case
     * labels. Because they are Long objects, compare them with equals rather than ==.
     */
    public static final Long PTYP_BEWOHNER = Personentyp.BEWOHNER.getDatabaseTag();
    public static final Long PTYP_BEZUGSPERSON = Personentyp.BEZUGSPERSON.getDatabaseTag();
    public static final Long PTYP_GERICHT = Personentyp.GERICHT.getDatabaseTag();
    public static final Long PTYP_ARZT = Personentyp.ARZT.getDatabaseTag();
    public static final Long PTYP_BEARBEITER = Personentyp.BEARBEITER.getDatabaseTag();
    public static final Long PTYP_KRANKEN_PFLEGE_KASSE = Personentyp.KRANKEN_PFLEGE_KASSE.getDatabaseTag();
    public static final Long PTYP_SOZIALAMT = Personentyp.SOZIALAMT.getDatabaseTag();
    public static final Long PTYP_RENTENSTELLE = Personentyp.RENTENSTELLE.getDatabaseTag();
    public static final Long PTYP_AUFENTHALTSORT = Personentyp.AUFENTHALTSORT.getDatabaseTag();
    public static final Long PTYP_VERLEIHER = Personentyp.VERLEIHER.getDatabaseTag();
    public static final Long PTYP_PFARRER = Personentyp.PFARRER.getDatabaseTag();
    public static final Long PTYP_BESUCHSDIENST = Personentyp.BESUCHSDIENST.getDatabaseTag();
    public static final Long PTYP_BESTATTUNGSINSTITUT = Personentyp.BESTATTUNGSINSTITUT.getDatabaseTag();
    public static final Long PTYP_SONSTIGE_ADRESSE = Personentyp.SONSTIGE_ADRESSE.getDatabaseTag();
    public static final Long PTYP_APOTHEKE_FACHHANDEL = Personentyp.APOTHEKE_FACHHANDEL.getDatabaseTag();

    // Export-Status
    public static final Boolean EXPORT_STATUS_NEU = Boolean.FALSE;
    /**
     * Export status is a two-valued flag: FALSE marks a record as new and TRUE marks it as
     * exported. A null Boolean matches neither constant.
     */
    public static final Boolean EXPORT_STATUS_EXPORTIERT = Boolean.TRUE;
    
    public static final String PERS_EXTERNE_DOKUMENTE_PFAD = "PERS_EXTERNE_DOKUMENTE_PFAD"; //$NON-NLS-1$

    /**
     * These three names share the PERS_SGBXI37_3 stem with the suffixes KZ, HDZ and TIMESTAMP, so
     * they form one group of related columns.
     */
    public static final String PERS_SGBXI37_3_KZ = "PERS_SGBXI37_3_KZ"; //$NON-NLS-1$
    public static final String PERS_SGBXI37_3_HDZ = "PERS_SGBXI37_3_HDZ"; //$NON-NLS-1$
    public static final String PERS_SGBXI37_3_TIMESTAMP = "PERS_SGBXI37_3_TIMESTAMP"; //$NON-NLS-1$
    
    public static final String PERS_LATITUDE = "PERS_LATITUDE"; //$NON-NLS-1$
    public static final String PERS_LONGITUDE = "PERS_LONGITUDE"; //$NON-NLS-1$

    public static final String PERS_GEOSTATISTIK_FRAGE_KZ = "PERS_GEOSTATISTIK_FRAGE_KZ"; //$NON-NLS-1$
    public static final String PERS_TOURBEGINN_WOHNORT_KZ = "PERS_TOURBEGINN_WOHNORT_KZ"; //$NON-NLS-1$
    public static final String PERS_TOURENDE_WOHNORT_KZ = "PERS_TOURENDE_WOHNORT_KZ"; //$NON-NLS-1$
    
    public static final String PERS_BMI_KORREKTURFAKTOR = "PERS_BMI_KORREKTURFAKTOR"; //$NON-NLS-1$
    public static final String PERS_BMI_BIOGRAPHISCH = "PERS_BMI_BIOGRAPHISCH"; //$NON-NLS-1$

    public static final String PERS_BEMERKUNG_GEWICHT = "PERS_BEMERKUNG_GEWICHT"; //$NON-NLS-1$
    public static final String PERS_ZUSATZ_GEWICHT  = "PERS_ZUSATZ_GEWICHT"; //$NON-NLS-1$
    public static final String PERS_DTA_EINSTELLUNGEN  = "PERS_DTA_EINSTELLUNGEN"; //$NON-NLS-1$
    
    
    /**
     * These FUNC_COL_ names are plain strings and carry no bit number. The bit-based vitalwert
     * filters further down use VitalwertFunctionColumnData instead.
     */
    public static final String FUNC_COL_DTA_SGBXI_45B_ERLAUBT = "FUNC_COL_DTA_SGBXI_45B_ERLAUBT"; //$NON-NLS-1$
    public static final String FUNC_COL_DTA_ABTRETUNGSERKLAERUNG = "FUNC_COL_DTA_ABTRETUNGSERKLAERUNG"; //$NON-NLS-1$
    public static final String FUNC_COL_DTA_VERSORGUNGSZEITRAUM_HILFSMITTEL = "FUNC_COL_DTA_VERSORGUNGSZEITRAUM_HILFSMITTEL"; //$NON-NLS-1$
    public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_AUSWERTUNGSGRUPPEN = "FUNC_COL_REPORT_ZUSATZ_LOGIK_AUSWERTUNGSGRUPPEN"; //$NON-NLS-1$
    public static final String FUNC_COL_DTA_WACHKOMA_ERLAUBT = "FUNC_COL_DTA_WACHKOMA_ERLAUBT"; //$NON-NLS-1$
    public static final String FUNC_COL_DTA_WACHKOMA_GESAMTBETRAG = "FUNC_COL_DTA_WACHKOMA_GESAMTBETRAG"; //$NON-NLS-1$
    public static final String FUNC_COL_SEPARATE_RECHNUNG_SGBXI_43C = "FUNC_COL_SEPARATE_RECHNUNG_SGBXI_43C";  //$NON-NLS-1$
    public static final String PERS_VITALWERTE_FILTER = "PERS_VITALWERTE_FILTER"; //$NON-NLS-1$
    public static final String PERS_VERWAHRGELD_EMPF_ID = "PERS_VERWAHRGELD_EMPF_ID"; //$NON-NLS-1$
    public static final String PERS_LOESCHEN_VON = "PERS_LOESCHEN_VON"; //$NON-NLS-1$
    public static final String PERS_LETZTE_ARCHIVIERUNG_UM = "PERS_LETZTE_ARCHIVIERUNG_UM"; //$NON-NLS-1$
    public static final String PERS_ARCHIV_VON = "PERS_ARCHIV_VON"; //$NON-NLS-1$
    public static final String PERS_GERA_ID = "PERS_GERA_ID"; //$NON-NLS-1$
    public static final String PERS_EINWILLIGUNG_KZ = "PERS_EINWILLIGUNG_KZ"; //$NON-NLS-1$
    public static final String PERS_DIENSTPLAN_ISTZEIT_KZ = "PERS_DIENSTPLAN_ISTZEIT_KZ"; //$NON-NLS-1$
    public static final String PERS_KEIN_WIEGEN = "PERS_KEIN_WIEGEN"; //$NON-NLS-1$
    public static final String PERS_TABS_DOKU_1 = "PERS_TABS_DOKU_1"; //$NON-NLS-1$
    public static final String PERS_TABS_DOKU_2 = "PERS_TABS_DOKU_2"; //$NON-NLS-1$
    public static final String PERS_TABS_DOKU_DATUM = "PERS_TABS_DOKU_DATUM"; //$NON-NLS-1$
    public static final String PERS_TABS_DOKU_HDZ = "PERS_TABS_DOKU_HDZ"; //$NON-NLS-1$
    public static final String PERS_QI_PSEUDONYM = "PERS_QI_PSEUDONYM"; //$NON-NLS-1$
    public static final String FUNC_COL_PERS_PSEUDONYM = "FUNC_COL_PERS_PSEUDONYM"; //$NON-NLS-1$
    public static final String PERS_TRIFFT_NICHT_ZU = "PERS_TRIFFT_NICHT_ZU"; //$NON-NLS-1$
    public static final String PERS_FAHRT_ENTFERNUNG = "PERS_FAHRT_ENTFERNUNG"; //$NON-NLS-1$
    public static final String FUNC_COL_PERS_ZZKEINE_DIAGNOSEN = "FUNC_COL_PERS_ZZKEINE_DIAGNOSEN"; //$NON-NLS-1$
    public static final String PERS_FIBU_KLIENT_NR = "PERS_FIBU_KLIENT_NR"; //$NON-NLS-1$
    public static final String PERS_PERSWUNSCH_KH_ID = "PERS_PERSWUNSCH_KH_ID"; //$NON-NLS-1$
    public static final String PERS_SPRACHE_ID = "PERS_SPRACHE_ID"; //$NON-NLS-1$
    public static final String PERS_PROBLEM_NR_BEDARF_MEDI = "PERS_PROBLEM_NR_BEDARF_MEDI"; //$NON-NLS-1$
    public static final String PERS_EMAIL_RECHNUNG_KZ = "PERS_EMAIL_RECHNUNG_KZ"; //$NON-NLS-1$
    public static final String PERS_LEITWEGID = "PERS_LEITWEGID"; //$NON-NLS-1$
    public static final String PERS_UMSATZSTEUER_ID_NR = "PERS_UMSATZSTEUER_ID_NR"; //$NON-NLS-1$
    public static final String PERS_LETZTER_STUHLGANG = "PERS_LETZTER_STUHLGANG"; //$NON-NLS-1$

    /**
     * Pairs a vitalwert filter bit with its resource key, vitalwert column, threshold columns and rights.
     */
    public static abstract class VitalwertFunctionColumnData extends FunctionColumnDanBit.FunctionColumnDanBitData
    {
        /**
         * Holds the name of the column whose values this filter selects. For the weight-trend
         * entry this is a function-column name rather than a VITA_ column.
         */
        private final String iVitalwertColumn;
        /**
         * Holds the key only. The localized text is looked up each time getGuiResource is called.
         */
        private final String iResourceKey;
        /**
         * Never null when assertions are on, and empty for filters without thresholds. The array
         * is kept as passed in, so every caller of getSchwellenwertColumns shares this one
         * instance.
         */
        private final String[] iSchwellenwertColumns;

        /**
         * Passes the name and bit number to FunctionColumnDanBitData. All other arguments are
         * stored as given, without checks apart from the assertion.
         */
        public VitalwertFunctionColumnData(String pName, int pBitNr, String pResourceKey, String pVitalwertColumn, String[] pSchwellenwertColumns)
        {
            super(pName, pBitNr);
            // This check runs only when the JVM has assertions enabled. Without them, a null array
            // is stored and handed back by getSchwellenwertColumns. For that reason every
            // descriptor here passes an empty array instead of null.
            assert pSchwellenwertColumns != null;
            iResourceKey = pResourceKey;
            iVitalwertColumn = pVitalwertColumn;
            iSchwellenwertColumns = pSchwellenwertColumns;

        }

        public String getGuiResource()
        {
            // The lookup runs on every call, so a changed resource bundle or locale shows up
            // without rebuilding the descriptor. The key is passed through unchanged, including
            // the "none" key of the weight-reason entry.
            return GUIFactory.getResourceString(iResourceKey);
        }

        /**
         * Each anonymous subclass below supplies the rights object for its vitalwert. This is
         * usually a StatPflegeRechte constant, but the BMI entry asks Vitalwert each time. Several
         * filters share a right; for example, weight, weight trend and weight reason all return
         * TAB_VITALWERTE_GEWICHT.
         */
        protected abstract Object getRecht();

        public boolean hasReadRights()
        {
            // The right is fetched anew on each check, so a right computed at runtime, as for BMI,
            // is evaluated per call and not cached.
            Object lRecht = this.getRecht();
            return Application.hasReadRights(lRecht);
        }

        public boolean hasModifyRights()
        {
            // Mirrors hasReadRights. It fetches the same rights object again and only swaps the
            // Application check, so read and modify decisions always use the same right.
            Object lRecht = this.getRecht();
            return Application.hasModifyRights(lRecht);
        }

        public String getVitalwertColumn()
        {
            return iVitalwertColumn;
        }

        public String[] getSchwellenwertColumns()
        {
            // Returns the stored array itself, not a copy. Writing into it changes the thresholds
            // that every user of this static descriptor sees.
            return iSchwellenwertColumns;
        }

    }

    /**
     * Bit 0 uses four threshold columns, HIGH_N, HIGH_H, LOW_N and LOW_H, one pair each for the
     * high and low readings. Every other filter with thresholds uses a single N and H pair.
     */
    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_RR = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_RR", 0, "vitalwert.checkbox.rr", "VITA_BLUTD_HIGH", new String[] { "SCHW_BLUTD_HIGH_N", "SCHW_BLUTD_HIGH_H", "SCHW_BLUTD_LOW_N", "SCHW_BLUTD_LOW_H" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_RR;
        }

    };

    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_PULS = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_PULS", 1, "vitalwert.checkbox.puls", "VITA_PULS", new String[] { "SCHW_PULS_N", "SCHW_PULS_H" }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_PULS;
        }

    };

    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_TEMPERATUR = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_TEMPERATUR", 2, "vitalwert.checkbox.temp", "VITA_TEMPERATUR", new String[] { "SCHW_TEMPERATUR_N", "SCHW_TEMPERATUR_H" }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_TEMPERATUR;
        }

    };

    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_GEWICHT", 3, "vitalwert.checkbox.gewicht", "VITA_GEWICHT", new String[] { "SCHW_GEWICHT_N", "SCHW_GEWICHT_H" }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_GEWICHT;
        }

    };

    /**
     * Bit 11 points at the function column FUNC_COL_TENDENZ_GEWICHT rather than a stored VITA_
     * column. It has no thresholds and reuses the weight right.
     */
    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_TENDENZ = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_GEWICHT_TENDENZ", 11, "vitalwert.checkbox.tendenz.gewicht", "FUNC_COL_TENDENZ_GEWICHT", new String[] {}) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_GEWICHT;
        }

    };

    /**
     * Bit 4 has no threshold columns, so callers that loop over getSchwellenwertColumns do nothing
     * for this entry.
     */
    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_GROESSE = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_GROESSE", 4, "vitalwert.checkbox.groesse", "VITA_GROESSE", new String[] {})//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_GROESSE;
        }

    };

    /**
     * Bit 5 is the only entry whose right is computed by calling Vitalwert.getRechteBMI() instead
     * of returning a fixed constant.
     */
    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_BMI = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_BMI", 5, "vitalwert.checkbox.bmi", "VITA_BMI", new String[] { "SCHW_BMI_N", "SCHW_BMI_H" }) //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return Vitalwert.getRechteBMI();
        }

    };

    /**
     * Bits 6 and 7 cover the same measurement in two units and both return
     * TAB_VITALWERTE_BLUTZUCKER. Granting that one right therefore enables both filters.
     */
    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MG = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_BLUTZ_MG", 6, "vitalwert.checkbox.bz_mg", "VITA_BLUTZ_MG", new String[] { "SCHW_BLUTZ_MG_N", "SCHW_BLUTZ_MG_H" }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_BLUTZUCKER;
        }

    };

    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MMOL = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_BLUTZ_MMOL", 7, "vitalwert.checkbox.bz_mmol", "VITA_BLUTZ_MMOL", new String[] { "SCHW_BLUTZ_MMOL_N", "SCHW_BLUTZ_MMOL_H" }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_BLUTZUCKER;
        }

    };

    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_URIN = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_URIN", 8, "vitalwert.checkbox.hz", "VITA_URIN", new String[] { "SCHW_URIN_N", "SCHW_URIN_H" }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_URIN;
        }

    };

    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_QUICKWERT = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_QUICKWERT", 9, "vitalwert.checkbox.quick", "VITA_QUICKWERT", new String[] { "SCHW_QUICKWERT_N", "SCHW_QUICKWERT_H" }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_QUICKWERT;
        }

    };

    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_SAUERS_SAETTIG = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_SAUERS_SAETTIG", 10, "vitalwert.checkbox.sauerssaettig", "VITA_SAUERS_SAETTIG", new String[] { "SCHW_SAUERS_SAETTIG_N", "SCHW_SAUERS_SAETTIG_H" }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_SAUERS_SAETTIG;
        }

    };

    /**
     * Declared here but uses bit 14, while bits 12 and 13 are assigned further down. Bit numbers
     * follow no declaration order, so check every entry before picking a new one.
     */
    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_ATEMFREQUENZ = new VitalwertFunctionColumnData("FUNC_COL_VITALWERTE_FILTER_ATEMFREQUENZ", 14, "vitalwert.checkbox.atemfrequenz", "VITA_ATEMFREQUENZ", new String[] { "SCHW_ATEMFREQUENZ_N", "SCHW_ATEMFREQUENZ_H" }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_ATEMFREQUENZ;
        }

    };


    /**
     * Bit 12 has no thresholds. Its name string keeps the FUNC_COL_DATA_ prefix, unlike the
     * FUNC_COL_ names of the other filters, so a lookup by name must use the text exactly as
     * written here.
     */
    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_BEWUSSTSEIN = new VitalwertFunctionColumnData("FUNC_COL_DATA_VITALWERTE_FILTER_BEWUSSTSEIN", 12, "vitalwert.checkbox.bewusstsein", "VITA_BEWUSSTSEIN", new String[] { }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_BEWUSSTSEIN;
        }

    };

    /**
     * Bit 13 uses the resource key "none" and has no thresholds. It is left out of
     * sVitalwertDataList, so loops over that list never reach this filter.
     */
    public static final VitalwertFunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_GRUND = new VitalwertFunctionColumnData("FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_GRUND", 13, "none", "VITA_GEW_VERLUST", new String[] { }) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    {
        @Override
        protected Object getRecht()
        {
            return StatPflegeRechte.TAB_VITALWERTE_GEWICHT;
        }

    };

    /**
     * The array index is not the bit number. The bits appear in the order 0, 1, 2, 3, 11, 4, 5, 6,
     * 7, 8, 9, 10, 14, 12, so index 4 holds bit 11 and index 12 holds bit 14. Across all
     * descriptors, bits 0 through 14 are each used exactly once, so a new filter needs bit 15 or
     * higher. Bit 13 is absent from this list.
     */
    public static final VitalwertFunctionColumnData[] sVitalwertDataList = { FUNC_COL_DATA_VITALWERTE_FILTER_RR, FUNC_COL_DATA_VITALWERTE_FILTER_PULS, FUNC_COL_DATA_VITALWERTE_FILTER_TEMPERATUR, FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT, FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_TENDENZ, FUNC_COL_DATA_VITALWERTE_FILTER_GROESSE, FUNC_COL_DATA_VITALWERTE_FILTER_BMI, FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MG, FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MMOL, FUNC_COL_DATA_VITALWERTE_FILTER_URIN, FUNC_COL_DATA_VITALWERTE_FILTER_QUICKWERT, FUNC_COL_DATA_VITALWERTE_FILTER_SAUERS_SAETTIG, FUNC_COL_DATA_VITALWERTE_FILTER_ATEMFREQUENZ,
                                                       FUNC_COL_DATA_VITALWERTE_FILTER_BEWUSSTSEIN
    };


    /**
     * Together these give 3 digits before and 6 after the decimal point, so the widest number
     * allowed has the shape 999.999999.
     */
    public static final int fWIDTH_GRAD_VORKOMMA = 3;
    public static final int fWIDTH_GRAD_NACHKOMMA = 6;

    /**
     * Function-column names for values derived from other data rather than stored directly; each
     * name is its own string value.
     */
    public static final String FUNC_COL_ALTER = "FUNC_COL_ALTER"; //$NON-NLS-1$
    public static final String FUNC_COL_ALTER_LBIS = "FUNC_COL_ALTER_LBIS"; //$NON-NLS-1$
    public static final String FUNC_COL_BETT = "FUNC_COL_BETT"; //$NON-NLS-1$
    public static final String FUNC_COL_NACHNAME_VORNAME = "FUNC_COL_NACHNAME_VORNAME"; //$NON-NLS-1$
    public static final String FUNC_COL_WOHNEINHEIT = "FUNC_COL_WOHNEINHEIT"; //$NON-NLS-1$
    public static final String FUNC_COL_WOHNGRUPPE = "FUNC_COL_WOHNGRUPPE"; //$NON-NLS-1$
    public static final String FUNC_COL_WOHNBEREICH = "FUNC_COL_WOHNBEREICH"; //$NON-NLS-1$
    public static final String FUNC_COL_DURCHWAHL = "FUNC_COL_DURCHWAHL"; //$NON-NLS-1$
    public static final String FUNC_COL_AKTUELL = "FUNC_COL_AKTUELL"; //$NON-NLS-1$
    public static final String FUNC_COL_PFLEGESTUFE = "FUNC_COL_PFLEGESTUFE"; //$NON-NLS-1$
    public static final String FUNC_COL_PFLEGESTUFE_STICHTAG = "FUNC_COL_PFLEGESTUFE_STICHTAG"; //$NON-NLS-1$
    public static final String FUNC_COL_PFLEGEART = "FUNC_COL_PFLEGEART"; //$NON-NLS-1$
    public static final String FUNC_COL_PFLEGEART_STICHTAG = "FUNC_COL_PFLEGEART_STICHTAG"; //$NON-NLS-1$
    public static final String FUNC_COL_WOHNBEREICH_TOSTRING = "FUNC_COL_WOHNBEREICH_TOSTRING"; //$NON-NLS-1$
    public static final String FUNC_COL_ALTER_GEBURTSTAG = "FUNC_COL_ALTER_GEBURTSTAG"; //$NON-NLS-1$
    public static final String FUNC_COL_GEBURTSTAG = "FUNC_COL_GEBURTSTAG"; //$NON-NLS-1$
    public static final String FUNC_COL_VWKASSE_ANFANG = "FUNC_COL_VWKASSE_ANFANG"; //$NON-NLS-1$
    public static final String FUNC_COL_AUHI_ANTRAGSDATUM = "FUNC_COL_AUHI_ANTRAGSDATUM"; //$NON-NLS-1$
    public static final String FUNC_COL_ABWESEND = "FUNC_COL_ABWESEND"; //$NON-NLS-1$
    public final static String FUNC_COL_AUFGENOMMEN = "FUNC_COL_AUFGENOMMEN"; //$NON-NLS-1$
    public final static String FUNC_COL_AUFGENOMMEN_LISTENZEITRAUM = "FUNC_COL_AUFGENOMMEN_LISTENZEITRAUM"; //$NON-NLS-1$
    public final static String FUNC_COL_SACHKONTO_VERWAHRGELD = "FUNC_COL_SACHKONTO_VERWAHRGELD"; //$NON-NLS-1$

    /**
     * Address-related function-column names, grouped under the FUNC_COL_ADRESS_ prefix.
     */
    public final static String FUNC_COL_ADRESS_ORT = "FUNC_COL_ADRESS_ORT"; //$NON-NLS-1$
    public final static String FUNC_COL_ADRESS_LAND = "FUNC_COL_ADRESS_LAND"; //$NON-NLS-1$
    public final static String FUNC_COL_ADRESS_LAND_NAME = "FUNC_COL_ADRESS_LAND_NAME"; //$NON-NLS-1$
    public final static String FUNC_COL_ADRESS_STRASSE = "FUNC_COL_ADRESS_STRASSE"; //$NON-NLS-1$
    public final static String FUNC_COL_ADRESS_POSTLEITZAHL = "FUNC_COL_ADRESS_POSTLEITZAHL"; //$NON-NLS-1$
    public final static String FUNC_COL_ADRESS_POSTFACH = "FUNC_COL_ADRESS_POSTFACH"; //$NON-NLS-1$
    public final static String FUNC_COL_ADRESS_ZIMMER = "FUNC_COL_ADRESS_ZIMMER"; //$NON-NLS-1$

  /** Funktionsspalte für die beschränkte Alltagskompetenz */
  public static final String FUNC_COL_BESCHRAENKTE_ALLTAGSKOMPETENZ = "FUNC_COL_BESCHRAENKTE_ALLTAGSKOMPETENZ";

  /** Funktionsspalte für den Aktuellen Anamnesetyp */
  public static final String FUNC_COL_AKTUELLER_ANAMNESETYP = "FUNC_COL_AKTUELLER_ANAMNESETYP";

  /**
   * Formatierung aus Titel, Vorname und Namen ermitteln.
   */
  public static final String FUNC_COL_TITEL_VORNAME_NAME = "FUNC_COL_TITEL_VORNAME_NAME";

  /**
   * Formatierung aus Titel und Namen ermitteln.
   */
  public static final String FUNC_COL_TITEL_NAME = "FUNC_COL_TITEL_NAME";

  /**
   * Funktionsspalte für die Zusatzlogik "Mart" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_MART = "FUNC_COL_REPORT_ZUSATZ_LOGIK_MART";

  /**
   * Funktionsspalte für die Zusatzlogik "Budgetübersicht" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_BUDGETUEBERSICHT = "FUNC_COL_REPORT_ZUSATZ_LOGIK_BUDGETUEBERSICHT";

  /**
   * Funktionsspalte für die Zusatzlogik "Dauersignal" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_DAUERSIGNAL = "FUNC_COL_REPORT_ZUSATZ_LOGIK_DAUERSIGNAL";

  /**
   * Funktionsspalte für die Zusatzlogik "Money" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_MONEY = "FUNC_COL_REPORT_ZUSATZ_LOGIK_MONEY";

  /**
   * Funktionsspalte für die Zusatzlogik "Protokollart" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_PROTOKOLLART = "FUNC_COL_REPORT_ZUSATZ_LOGIK_PROTOKOLLART";

  /**
   * Funktionsspalte für die Zusatzlogik "Filter" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_FILTER = "FUNC_COL_REPORT_ZUSATZ_LOGIK_FILTER";

  /**
   * Funktionsspalte für die Briefvorlagen für Serienbriefe
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_SERIENBRIEF_VORLAGE = "FUNC_COL_REPORT_ZUSATZ_LOGIK_SERIENBRIEF_VORLAGE";

  /**
   * Funktionsspalte für die boolesche Zusatzlogik im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN = "FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN";

  /**
   * Funktionsspalte für die Zusatzlogik "Sozialamt" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT = "FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT";

  /**
   * Funktionsspalte für die Zusatzlogik "Pflegekasse" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE = "FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE";

  /**
   * Funktionsspalte für die Zusatzlogik "Leistung" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_LEISTUNG = "FUNC_COL_REPORT_ZUSATZ_LOGIK_LEISTUNG";

  /**
   * Funktionsspalte für die Zusatzlogik "SGB XI Klienten" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_SGBXI_KLIENTEN = "FUNC_COL_REPORT_ZUSATZ_LOGIK_SGBXI_KLIENTEN";

  /**
   * Funktionsspalte für den Darstellungstyp im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_DARSTELLUNG_TYP = "FUNC_COL_REPORT_ZUSATZ_LOGIK_DARSTELLUNG_TYP";

  /**
   * Funktionsspalte für die Schnittstelle "Debitornummer"
   */
  public static final String FUNC_COL_SCHNITTSTELLE_DEBNR = "FUNC_COL_SCHNITTSTELLE_DEBNR";

  /**
   * Funktionsspalte für die Schnittstelle "Profitcenter"
   */
  public static final String FUNC_COL_SCHNITTSTELLE_PROFITCENTER = "FUNC_COL_SCHNITTSTELLE_PROFITCENTER";

  /**
   * Column names read by JuristischePerson; each value spells its own name.
   */
  public static final String PERS_NACHNAME = "PERS_NACHNAME";
  public static final String PERS_VORNAME = "PERS_VORNAME";
  public static final String PERS_TITE_ID = "PERS_TITE_ID";
  public static final String PERS_AKTUELL_KZ = "PERS_AKTUELL_KZ";
  public static final String PERS_GEBURTSDATUM = "PERS_GEBURTSDATUM";
  public static final String PERS_KONTOINHABER = "PERS_KONTOINHABER";
  public static final String PERS_LASTSCHR_KZ = "PERS_LASTSCHR_KZ";
  public static final String PERS_IK_NR = "PERS_IK_NR";
  public static final String PERS_IK_NR_PFLEGEKASSE = "PERS_IK_NR_PFLEGEKASSE";
  public static final String PERS_DTA_TARIFBEREICH_SCHL = "PERS_DTA_TARIFBEREICH_SCHL";
  public static final String PERS_DTA_TARIFBEREICH_SCHL_PK = "PERS_DTA_TARIFBEREICH_SCHL_PK";
  public static final String PERS_FIBU_KONTO_2 = "PERS_FIBU_KONTO_2";
  public static final String PERS_RECHKOPIEN_PK = "PERS_RECHKOPIEN_PK";
  public static final String PERS_ZAHLUNGSZIEL = "PERS_ZAHLUNGSZIEL";
  public static final String PERS_ZAHLZIEL_PK = "PERS_ZAHLZIEL_PK";
  public static final String RECHNUNG_BANK_ID = "RECHNUNG_BANK_ID";
  public static final String RECHNUNG_HEIM_KZ = "RECHNUNG_HEIM_KZ";
  public static final String TELEFON_PRIVAT = "TELEFON_PRIVAT";
  public static final String TELEFON_DIENSTLICH = "TELEFON_DIENSTLICH";
  public static final String HANDY_PRIVAT = "HANDY_PRIVAT";
  public static final String FAX_PRIVAT = "FAX_PRIVAT";
  public static final String FAX_DIENSTLICH = "FAX_DIENSTLICH";
  public static final String SAMMELRECHNUNG_KZ = "SAMMELRECHNUNG_KZ";
  public static final String SAMMELRECH_PK_KZ = "SAMMELRECH_PK_KZ";

  /**
   * Kept outside the column store and null by default; it is copied only by the Person(Person)
   * constructor, not by the constructor that takes an exclude list.
   */
  private Long iSortierNr = null;

  /**
   * The address role is a plain field, not a column, and Person(Person) does not copy it, which is
   * why clone sets it separately.
   */
  private KostentraegerArt iRolle = null;

  /**
   * Creates a person without an id; both fields of this class start as null.
   */
  public Person()
  {}

  public Person(Long id)
  {
    // The id goes to the superclass; sort number and role stay null.
    super(id);
  }

  protected Person(Person pPerson)
  {
    // The superclass copies the column data first; then only the sort number is taken over here,
    // and the role stays null.
    super(pPerson);
    iSortierNr = pPerson.iSortierNr;
  }

  /**
   * Kopier-Konstruktor.
   * Man hat die Möglichkeit eine Liste von Dateifeldern zu übergeben, die <b>nicht</b> kopiert werden sollen.
   *
   * @param pPerson    die zu kopierende Person
   * @param pExclude   eine Liste von Dateifeldern, die nicht kopiert werden sollen
   */
  protected Person(Person pPerson, ArrayList pExclude)
  {
    // Only the superclass copy runs, with pExclude holding the data fields to skip, so iSortierNr
    // and iRolle are not taken over and stay null.
    super(pPerson, pExclude);
  }

  /**
   * Kopiert die aktuelle Person.
   *
   * @return  die erzeugte Kopie
   */
  @Override
  public Object clone()
  {
    // The protected copy constructor carries over the column data and the sort number, but not the
    // role.
    Person lPerson = new Person(this);
    // Rolle mitkopieren
    lPerson.setRolle(this.getRolle());
    // setRolle stores the same KostentraegerArt reference, so the copy shares the role object with
    // the original instead of getting its own.
    return lPerson;
  }

  /**
   * Vergleicht zwei Stammdaten-Objekte anhand der Nachnamen und Vornamen.
   *
   * @param o wird mit diesem Stammdaten-Objekt  verglichen.
   * @return eine negative Zahl wenn dieses Objekt kleiner ist, Null wenn gleich,
   *         und eine positive Zahl wenn größer als das übergebene Objekt.
   */
  @Override
  public int compareTo(DanDataObject o)
  {
    // A null argument returns -1, so any person sorts before null.
    if (o == null)
    {
      return -1;
    }
    // An argument that is not a Person throws ClassCastException at this cast.
    Person vergleichPerson = (Person)o;

    // DanUtil.compareString is called with the flag true for both name comparisons; a nonzero
    // last-name result decides the order at once.
    int nachnameVergleich =
      DanUtil.compareString(this.getNachname(), vergleichPerson.getNachname(), true);
    if (nachnameVergleich != 0)
    {
      return nachnameVergleich;
    }

    // First names are consulted only when last names compare equal: for "Meier, Anna" against
    // "Meier, Bernd" the last-name result is 0, so the first-name comparison decides.
    int vornameVergleich =
      DanUtil.compareString(this.getVorname(), vergleichPerson.getVorname(), true);
    if (vornameVergleich != 0)
    {
      return vornameVergleich;
    }

    // Persons with equal last and first names still get an order from the superclass comparison,
    // so two different records with the same name do not have to compare as 0.
    return super.compareTo(vergleichPerson);
  }

  /**
   * Erzeugt leichtlesbare Beschreibung der ORIGINAL Rechnungsempfänger.
   * Verbleibt die Rechnung eines Bewohners im Heim, wird die Adresse des aktuellen Mandanten verwendet.
   *
   * @param pPraefix Prefix für den String.
   * @return String mit leichtlesbare Beschreibung dieses Objektes.
   */
  public String toStringOriginalEmpfaenger(String pPraefix)
  {
    // The text starts with the prefix and this person's toString; a null prefix turns into the
    // text "null" through string concatenation.
    StringBuffer originalEmpfaenger = new StringBuffer(pPraefix + this.toString());
    Person lRechEmpf = this;
    // For a Bewohner whose invoice stays in the home, the address parts come from the current
    // Mandant's Adressdaten, reached through the application singleton's connection. The leading
    // name text is still this person's own toString.
    if(lRechEmpf instanceof Bewohner && ((Bewohner)lRechEmpf).getRechnungVerbleibtImHeim())
    {
      lRechEmpf = Application.getInstance().getDanConnection().getCurrentMandant().getAdressdaten();
    }

    // The Adressdaten of the Mandant may be null; then only prefix and name are returned.
    if(lRechEmpf != null)
    {
      // Each part is appended only when it is not null. With prefix "An: ", street "Hauptstr. 1",
      // postcode "12345" and town "Musterstadt" the result is "An: " + toString + ", Hauptstr. 1,
      // 12345 Musterstadt". If only the town is set, it follows the name after a single space.
      if (lRechEmpf.getStrasse() != null)
      {
        originalEmpfaenger.append(", " + lRechEmpf.getStrasse());
      }

      if (lRechEmpf.getPostleitzahl() != null)
      {
        originalEmpfaenger.append(", " + lRechEmpf.getPostleitzahl());
      }

      if (lRechEmpf.getOrt() != null)
      {
        originalEmpfaenger.append(" " + lRechEmpf.getOrt());
      }
    }
    // The buffer is turned into the result once, after all parts are added.
    return originalEmpfaenger.toString();
  }

  /**
   * Liefert die Sortiernummer der Person.
   *
   * @return Sortiernummer
   */
  public Long getSortierNr()
  {
    // Null unless set through setSortierNr or copied by Person(Person).
    return iSortierNr;

  }

  /**
   * Setzt die interne Sortiernummer der Person.
   *
   * @param pNr  Sortiernummer
   */
  public void setSortierNr(Long pNr)
  {
    iSortierNr = pNr;
  }

  /**
   * Liefert die Adressrolle der Person.
   *
   * @return Rolle der Person
   */
  public KostentraegerArt getRolle()
  {
    // Null unless set through setRolle or carried over by clone.
    return iRolle;
  }

  /**
   * Setzt die Adressrolle der Person.
   *
   * @param pRolle  Rolle der Person
   */
  public void setRolle(KostentraegerArt pRolle)
  {
    iRolle = pRolle;
  }

  /**
   * Liefert die Anrede der Person.
   *
   * @return  Anrede
   */
  public Anrede getAnrede()
  {
    // The cast assumes the column holds an Anrede; a value of any other type throws
    // ClassCastException. Every getter below follows this pattern of one column key and one cast,
    // and returns null for an unset column as stored.
    return (Anrede) getValue("PERS_ANRE_ID");
  }

  /**
   * Liefert den Namen.
   *
   * @return  der Name der zugrundeliegenden Person
   */
  public String getNachname()
  {
    return (String) getValue("PERS_NACHNAME");
  }

  /**
   * Liefert den Vornamen.
   *
   * @return  der Vorname der zugrundeliegenden Person
   */
  public String getVorname()
  {
    return (String) getValue("PERS_VORNAME");
  }

  /**
   * Liefert die Postleitzahl der Person.
   *
   * @return Postleitzahl
   */
  public String getPostleitzahl()
  {
    return (String) getValue("PERS_POSTLEITZAHL");
  }

  /**
   * Liefert das Postfach der Person.
   *
   * @return Postfach
   */
  public String getPostfach()
  {
    return (String) getValue("PERS_POSTFACH");
  }

  /**
   * Liefert den Strassennamen mit evtl. Hausnummer der Person.
   *
   * @return Strassennamen mit Hausnummer
   */
  public String getStrasse()
  {
    return (String) getValue("PERS_STRASSE");
  }

  /**
   * Liefert den Ort der Person.
   *
   * @return Ort der Person
   */
  public String getOrt()
  {
    return (String) getValue("PERS_ORT");
  }

  /**
   * Liefert das Land der Person.
   *
   * @return Land der Person
   */
  public Staat getLand()
  {
    return (Staat) getValue("PERS_LAND_ID");
  }

  /**
   * Liefert die private Telefonnummer der Person.
   *
   * @return private Telefonnummer der Person
   */
  public String getTelefonPrivat()
  {
    // The private and business phone numbers are kept in separate columns and are combined in
    // getTelefonDienstlichWennNullPrivat.
    return ((String) getValue("TELEFON_PRIVAT"));
  }

  /**
   * Liefert die dienstliche Telefonnummer der Person.
   *
   * @return dienstliche Telefonnummer der Person
   */
  public String getTelefonDienstlich()
  {
    return (String) getValue("TELEFON_DIENSTLICH");
  }

   /**
    * Liefert gibt die dienstliche Telefonnummer der Person zurück,
    * wenn diese nicht null ist.
    * Ansonsten wird die private Nummer zurückgegeben.
    *
    * @return Telefonnummer der Person, bei Null private Nummer
    */
   public String getTelefonDienstlichWennNullPrivat()
   {
     // Only null triggers the fallback. An empty business number is returned as it is, and the
     // private number is not consulted.
     String lTelefonDienstlich = getTelefonDienstlich();
     if(lTelefonDienstlich != null)
     {
       return lTelefonDienstlich;
     }
     else
     {
       // May still return null when both numbers are unset.
       return getTelefonPrivat();
     }
  }

  /**
   * Liefert die private Telefaxnummer der Person.
   *
   * @return private Telefaxnummer der Person
   */
  public String getTelefaxPrivat()
  {
    return ((String) getValue("FAX_PRIVAT"));
  }

  /**
   * Liefert die dienstliche Telefaxnummer der Person.
   *
   * @return die dienstliche Telefaxnummer der Person
   */
  public String getTelefaxDienstlich()
  {
    // The business and private fax numbers are combined in getTelefaxDienstlichWennNullPrivat, in
    // the same way as the phone numbers.
    return ((String) getValue("FAX_DIENSTLICH"));
  }

  /**
   * Liefert gibt die dienstliche Telefaxnummer der Person zurück,
   * wenn diese nicht null ist.
   * Ansonsten wird die private Nummer zurückgegeben.
   *
   * @return dienstliche Telefaxnummer der Person, bei Null private Nummer
   */
  public String getTelefaxDienstlichWennNullPrivat()
  {
    // Same rule as for phone numbers: only a null business fax falls back to the private fax, so
    // both null gives null.
    String lTelefaxDienstlich = getTelefaxDienstlich();
    if (lTelefaxDienstlich != null)
    {
      return lTelefaxDienstlich;
    }
    else
    {
      return getTelefaxPrivat();
    }
  }

  /**
   * Liefert die Emailadresse der Person.
   *
   * @return Emailadresse der Person
   */
  public String getEmail()
  {
    return (String) getValue("PERS_EMAIL");
  }

  /**
   * Liefert die Homepage.
   *
   * @return Die URL des HomePage
   */
  public String getHomepage()
  {
    return (String) getValue("PERS_HOMEPAGE");
  }

  /**
   * Liefert Werdegang oder sonstige Bemerkungen
   * zur Person.
   *
   * @return  Bemerkungen
   */
  public String getWerdegang()
  {
    return (String) getValue("PERS_WERDEGANG");
  }

  /**
   * Liefert die ZippZapp-ID zu dem entsprechenden BO.
   *
   * @return  die zugehörige ZippZapp-BO-Id
   */
  public Long getZippZappId()
  {
    return  (Long) getValue("PERS_ZIPPZAPP_ID");
  }

  /**
   * Liefert die Schlüsselnummer.
   *
   * @return die Schlüsselnummer
   */
  public String getSchluessel()
  {
    return (String) getValue("PERS_SCHLUESSEL_NR");
  }

  /**
   * Setzt die ZippZapp-ID des entsprechenden BO.
   *
   * @param zippZappId  die zugehörige ZippZapp-BO-Id
   */
  public void setZippZappId(Long zippZappId)
  {
    // Writes the same column that getZippZappId reads.
    setValue("PERS_ZIPPZAPP_ID", zippZappId);
  }

  /**
   * Liefert die Anzahl der Kinder.
   *
   * @return Anzahl der Kinder
   */
  public Integer getAnzahlKinder()
  {
    return (Integer)  getValue("PERS_ANZ_KINDER");
  }

  /**
   * Liefert eine freitextliche Bemerkung zur Person.
   *
   * @return Bemerkung
   */
  public String getBemerkung()
  {
    return (String)  getValue("PERS_BEMERKUNG");
  }

  /**
   * Setzt das Kennzeichen, ob für den Benutzer eine neue Mail im Posteingang liegt.
   *
   * @param pFlag true, wenn neue Mails vorliegen
   */
  public void setHasNeueMail(Boolean pFlag)
  {
    // Written together with getHasNeueMail on PERS_NEUE_MAIL_KZ; there is no default here, so an
    // unset flag reads as null.
    setValue("PERS_NEUE_MAIL_KZ", pFlag);
  }

  /**
   * Sagt, ob für diesen Benutzer neue Mails im Posteingang liegen.
   *
   * @return true, wenn neue Mails vorliegen.
   */
  public Boolean getHasNeueMail()
  {
    return (Boolean) getValue("PERS_NEUE_MAIL_KZ");
  }

  /**
   * Setzt die Anrede der Person.
   *
   * @param anrede  die Anrede
   */
  public void setAnrede(Anrede anrede)
  {
    setValue("PERS_ANRE_ID", anrede);
  }

  /**
   * Setzt den Namen des Ansprechpartners.
   *
   * @param nachname  der Name des Ansprechpartners
   */
  public void setNachname(String nachname)
  {
    setValue("PERS_NACHNAME", nachname);
  }

  /**
   * Setzt den Vornamen des Ansprechpartners.
   *
   * @param vorname  der Vorname des Ansprechpartners
   */
  public void setVorname(String vorname)
  {
    setValue("PERS_VORNAME", vorname);
  }

  /**
   * Setzt Postleitzahl der Person.
   *
   * @param  postleitzahl  die Postleitzahl
   */
  public void setPostleitzahl(String postleitzahl)
  {
    setValue("PERS_POSTLEITZAHL", postleitzahl);
  }

  /**
   * Setzt das Postfach der Person.
   *
   * @param  postfach  das Postfach
   */
  public void setPostfach(String postfach)
  {
    setValue("PERS_POSTFACH", postfach);
  }

  /**
   * Setzt die Strasse mit evtl. Hausnummer der Person.
   *
   * @param strasse  Strassennamen mit Hausnummer
   */
  public void setStrasse(String strasse)
  {
    setValue("PERS_STRASSE", strasse);
  }

  /**
   * Setzt den Ort der Person.
   *
   * @param ort  Ort der Person
   */
  public void setOrt(String ort)
  {
    setValue("PERS_ORT", ort);
  }

  /**
   * Setzt das Land der Person.
   *
   * @param land  Land der Person
   */
  public void setLand(Staat land)
  {
    setValue("PERS_LAND_ID", land);
  }

  /**
   * Setzt die Emailadresse der Person.
   *
   * @param email Emailadresse der Person
   */
  public void setEmail(String email)
  {
    setValue("PERS_EMAIL", email);
  }

  /**
   * Setzt die Homepage.
   *
   * @param homepage  Homepage
   */
  public void setHomepage(String homepage)
  {
    setValue("PERS_HOMEPAGE", homepage);
  }

  /**
   * Setzt die Bemerkung.
   *
   * @param bemerkung  Bemerkung
   */
  public void setBemerkung(String bemerkung)
  {
    setValue("PERS_BEMERKUNG", bemerkung);
  }

  /**
   * Setzt die Anzahl der Kinder.
   *
   * @param  pAnzahlKinder   Anzahl der Kinder
   */
  public void setAnzahlKinder(Integer pAnzahlKinder)
  {
    setValue("PERS_ANZ_KINDER", pAnzahlKinder);
  }

  /**
   * Setzt den Werdegang/die Bemerkung.
   *
   * @param  pWerdegang  Werdegang/Bemerkung
   */
  public void setWerdegang(String pWerdegang)
  {
    setValue("PERS_WERDEGANG", pWerdegang);
  }

  /**
   * Setzt den Personentyp.
   */
  public void setPersonentyp(Personentyp newPersonentyp)
  {
    // The person type is stored as a Personentyp object in the column PERS_PTYP_ID and read back
    // with a cast in getPersonentyp.
    setValue("PERS_PTYP_ID", newPersonentyp);
  }

  /**
   * Liefert den Personentyp.
   *
   * @return  Personentyp
   */
  public Personentyp getPersonentyp()
  {
    return  (Personentyp) getValue("PERS_PTYP_ID");
  }

  /**
   * Setzt die Bankverbindung.
   */
  public void setBankverbindung(Bank newBank)
  {
    // Stores the Bank object itself under RECHNUNG_BANK_ID; the IBAN is a separate column and is
    // not derived from it here.
    setValue("RECHNUNG_BANK_ID", newBank);
  }

  /**
   * Liefert die Bankverbindung.
   *
   * @return   Bankverbindung
   */
  public Bank getBankverbindung()
  {
    return (Bank) getValue("RECHNUNG_BANK_ID");
  }

  /**
   * Setzt die IBAN der Bankverbindung.
   *
   * @param pIban IBAN der Bankverbindung.
   */
  public void setBankIban(String pIban)
  {
    // The IBAN is stored as given; this method does no format or checksum check.
    this.setValue("PERS_BANKIBAN_RECHN", pIban);
  }

  /**
   * Liefert die IBAN der Bankverbindung.
   *
   * @return IBAN der Bankverbindung.
   */
  public String getBankIban()
  {
    return (String) getValue("PERS_BANKIBAN_RECHN");
  }

  /**
   * Setzt den Kontoinhaber.
   */
  public void setKontoinhaber(String newKontoinhaber)
  {
    setValue("PERS_KONTOINHABER", newKontoinhaber);
  }

  /**
   * Liefert den Kontoinhaber.
   *
   * @return  Kontoinhaber
   */
  public String getKontoinhaber()
  {
    return (String)  getValue("PERS_KONTOINHABER");
  }

  /**
   * Setzt die Anzahl, wie oft diese Person eine Rechnung bekommt.
   *
   * @param pAnzahl  Anzahl, wie oft diese Person eine Rechnung bekommt
   */
  public void setAnzahlRechnungsExemplare(Long pAnzahl)
  {
    // The copy counts are Long values; this setter does no range check, so zero, negative or null
    // counts are stored unchanged.
    setValue("PERS_RECH_KOPIEN", pAnzahl);
  }

  /**
   * Liefert die Anzahl, wie oft diese Person eine Rechnung bekommt.
   *
   * @return Anzahl, wie oft diese Person eine Rechnung bekommt
   */
  public Long getAnzahlRechnungsExemplare()
  {
    return (Long) getValue("PERS_RECH_KOPIEN");
  }

  /**
   * Setzt die Anzahl der Rechnungsexemplare für die Pflegekasse.
   *
   * @param pAnzahl  Anzahl der Rechnungsexemplare
   */
  public void setAnzahlRechnungsExemplarePflegekasse(Long pAnzahl)
  {
    // Kept separate from PERS_RECH_KOPIEN, so the Pflegekasse copy count does not follow the
    // general count.
    setValue("PERS_RECHKOPIEN_PK", pAnzahl);
  }

  /**
   * Liefert die Anzahl der Rechnungsexemplare für die Pflegekasse.
   *
   * @return Anzahl der Rechnungsexemplare
   */
  public Long getAnzahlRechnungsExemplarePflegekasse()
  {
    return (Long) getValue("PERS_RECHKOPIEN_PK");
  }

  /**
   * Der Zeitstempel des Fibu-Exports für diese Person.
   */
  public void setFibuTimestamp(DanDate newTimestamp)
  {
    // The export timestamp and the export flag are separate columns and are not updated together
    // here.
    setValue("PERS_FIBU_TIMESTP", newTimestamp);
  }

  /**
   * Der Zeitstempel des Fibu-Exports für diese Person.
   *
   * @return   DanDate
   */
  public DanDate getFibuTimestamp()
  {
    return (DanDate) getValue("PERS_FIBU_TIMESTP");
  }

  /**
   * Setzt das Exportkennzeichen für den Fibu-Export.
   */
  public void setFibuExportStatus(Boolean newFibuExportStatus)
  {
    setValue("PERS_FIBU_EXP_KZ", newFibuExportStatus);
  }

  /**
   * Liefert das Exportkennzeichen für den Fibu-Export.
   * Ist keines gesetzt, wird {@link #EXPORT_STATUS_NEU} geliefert.
   *
   * @return   Boolean
   */
  public Boolean getFibuExportStatus()
  {
    // Unlike the other Boolean getters, this one never returns null: an unset column yields
    // EXPORT_STATUS_NEU, which is Boolean.FALSE.
    Boolean status = (Boolean) getValue("PERS_FIBU_EXP_KZ");
    if(null == status)
    {
      status = Person.EXPORT_STATUS_NEU;
    }
    return status;
  }

  /**
   * Setzt das Kennzeichen, ob dieser Datensatz noch aktuell ist.
   * @param pFlag true, wenn der Datensatz noch aktuell ist.
   */
  public void setAktuell(Boolean pFlag)
  {
    // Stores null as well, which getIsAktuell then returns unchanged.
    setValue("PERS_AKTUELL_KZ", pFlag);
  }

  /**
   * Gibt das Kennzeichen zurück, ob dieser Datensatz noch aktuell ist.
   *
   * @return true, wenn der Datensatz noch aktuell ist.
   */
  public Boolean getIsAktuell()
  {
    // No default is applied, so callers that unbox this value must handle null.
    return (Boolean) getValue("PERS_AKTUELL_KZ");
  }

  /**
   * Setzt das Archivdatum des Datensatzes.
   * @param pDatum Archivdatum
   */
  public void setArchivdatum(DanDate pDatum)
  {
    setValue("PERS_ARCHIVDATUM", pDatum);
  }

  /**
   * Liefert das Archivdatum des Datensatzes.
   * @return  Archivdatum
   */
  public DanDate getArchivdatum()
  {
    // The archive date here and PERS_LETZTE_ARCHIVIERUNG_UM are separate columns.
    return (DanDate) this.getValue("PERS_ARCHIVDATUM");
  }

  /**
   * Liefert, ob diese Person ausschließlich für die Mitarbeiterzuordnung bei bewohnerbezogenen
   * Dokumentationen verwendet werden soll.
   * @return Kennzeichen, ob diese Person ausschl. für die Mitarbeiterzuordnung gedacht ist.
   */
  public Boolean getIsNurBezugsPersonen()
  {
    // May be null when the flag was never set, because no default is applied.
    return (Boolean) getValue("PERS_NUR_BEZUGP_KZ");
  }

  /**
   * Setzt, ob diese Person ausschließlich für die Mitarbeiterzuordnung bei bewohnerbezogenen
   * Dokumentationen verwendet werden soll.
   * @param pFlag Kennzeichen, ob diese Person ausschl. für die Mitarbeiterzuordnung gedacht ist.
   */
  public void setNurBezugsPersonen(Boolean pFlag)
  {
    setValue("PERS_NUR_BEZUGP_KZ", pFlag);
  }

  /**
   * Korrekturfaktor des BMI
   *
   * @return Korrekturfaktor
   */
  public Double getBMIKorrekturfaktor()
  {
    // The BMI correction factor, extra weight and biographical BMI are stored as Double values and
    // returned without any calculation.
    return (Double)getValue("PERS_BMI_KORREKTURFAKTOR");
  }

  /**
   * Setzt den Korrekturfaktor des BMI
   *
   * @param pValue der Korrekturfaktor
   */
  public void setBMIKorrekturfaktor(Double pValue)
  {
    this.setValue("PERS_BMI_KORREKTURFAKTOR",pValue);
  }

  /**
   * Bemerkung zum Gewicht
   *
   * @return Bemerkung zum Gewicht
   */
  public String getBemerkungGewicht()
  {
    return (String)getValue("PERS_BEMERKUNG_GEWICHT");
  }

  /**
   * Setzt die Bemerkung zum Gewicht
   *
   * @param pValue Bemerkung zum Gewicht
   */
  public void setBemerkungGewicht(String pValue)
  {
    this.setValue("PERS_BEMERKUNG_GEWICHT", pValue);
  }

  /**
   * Zusaetzliches Gewicht
   *
   * @return Zusaetzliches Gewicht
   */
  public Double getZusatzGewicht()
  {
    return (Double)getValue("PERS_ZUSATZ_GEWICHT");
  }

  /**
   * Setzt das zusaetzliche Gewicht
   *
   * @param pValue das Gewicht
   */
  public void setZusatzGewicht(Double pValue)
  {
    this.setValue("PERS_ZUSATZ_GEWICHT", pValue);
  }

  /**
   * Gibt den biographischen Body-Mass-Index zurück.
   *
   * @return BMI biographisch
   */
  public Double getBMIBiographisch()
  {
    return (Double)getValue("PERS_BMI_BIOGRAPHISCH");
  }

  /**
   * Setzt den biographischen Body-Mass-Index
   *
   * @param pValue BMI biographisch
   */
  public void setBMIBiographisch(Double pValue)
  {
    this.setValue("PERS_BMI_BIOGRAPHISCH", pValue);
  }

  /**
   * @return DanBit der in den Vitalwerten konfigurierten Vitalwerte
   */
  public DanBit getVitalwerteFilter()
  {
    // May be null; getVitalwerteFilterNotNull supplies an all-on default instead.
    return (DanBit) getValue("PERS_VITALWERTE_FILTER");
  }

  /**
   * Setzt den Vitalwert Filter Wert
   * @param pValue der Filterwert
   */
  public void setVitalwerteFilter(DanBit pValue)
  {
    this.setValue("PERS_VITALWERTE_FILTER", pValue);
  }

  /**
   * @return Liefert ein DanBit, bei dem alle Daten eingeschaltet sind, wenn man keinen hat.
   */
  public DanBit getVitalwerteFilterNotNull()
  {
    // A stored filter is returned as it is, even if none of its bits are set.
    DanBit lValue = (DanBit) getValue("PERS_VITALWERTE_FILTER");
    if(lValue != null)
    {
      return lValue;
    }
    else
    {
      // Wert anlegen, der alles anzeigt
      lValue = new DanBit();
      for(FunctionColumnDanBit.FunctionColumnDanBitData lData : Person.sVitalwertDataList)
      {
        // One bit is switched on for each entry of Person.sVitalwertDataList: for entries with bit
        // numbers 0 and 3, bits 0 and 3 are set and all others stay off.
        lValue.setBit(lData.getBitNr(), true);
      }
    }
    return lValue;
  }

  /**
   * Liefert den Nachnamen und durch ein Komma abgetrennt den Vornamen.
   * Liefert die ID, wenn kein Nachname bekannt ist.
   *
   * @return der Name des Kostenträgers
   */
  public String getNachnameVorname()
  {
    // A null or empty last name makes the id the result: no last name and id 42 gives "42", and no
    // id gives null.
    String nachname = getNachname();
    if((nachname == null) || (nachname.equals("")))
    {
      if(getId() == null)
      {
        return null;
      } else
      {
        return getId().toString();
      }
    } else
    {
      // A null or empty first name leaves just the last name: "Meier" with first name "" gives
      // "Meier", while "Meier" with "Anna" gives "Meier, Anna".
      String vorname = getVorname();
      if((vorname == null) || (vorname.equals("")))
      {
        return nachname;
      } else
      {
        return nachname + ", " + vorname;
      }
    }
  }

  /**
   * Der Name der Person (Nachname, Vorname), wie ihn Anzeigen und toStringOriginalEmpfaenger verwenden.
   */
  public String toString()
  {
    String lName = getNachnameVorname();
    return lName == null ? super.toString() : lName;
  }

  /**
   * Liefert Vor- und Nachname durch ein Leerzeichen abgetrennt, das zur leichteren Bildung von
   * Anreden verwendet werden kann.
   *
   * @return der Name des Kostenträgers
   */
  public String getVornameNachname()
  {
    String vorname = getVorname();
    // Only null is tested here, unlike getNachnameVorname, which also treats empty strings as
    // missing; an empty first name gives a leading space before the last name.
    if (vorname == null)
    {
      return this.getNachname();
    }
   return vorname + " " + this.getNachname();
  }

  /**
   * Liefert die Adresse des Kostenträgers als String (Straße, Postleitzahl und Ort).
   *
   * @return   Adresse als String
   */
  public String getAdresse()
  {
    // Records whether the comma went between street and postcode, so that the town then joins with
    // a space instead of a second comma.
    boolean lCommaAdded = false;
    StringBuilder lAdresse = new StringBuilder();
    // Each part is skipped only when null; empty strings are appended and add no length, so an
    // empty street is followed by no comma before the postcode.
    String lStrasse = getStrasse();
    if(lStrasse != null)
    {
      lAdresse.append(lStrasse);
    }

    String lPostleitzahl = getPostleitzahl();
    if(lPostleitzahl != null)
    {
      // The comma goes in only when a street came before; with no street the postcode starts the
      // text and lCommaAdded stays false.
      if(lAdresse.length() != 0)
      {
        lAdresse.append(", ");
        lCommaAdded = true;
      }
      lAdresse.append(lPostleitzahl);
    }

    String lOrt = getOrt();
    if(lOrt != null)
    {
      if(lAdresse.length() != 0)
      {
        // Traces: street, postcode and town give "Hauptstr. 1, 12345 Musterstadt"; street and town
        // give "Hauptstr. 1, Musterstadt"; postcode and town give "12345, Musterstadt"; town alone
        // gives "Musterstadt".
        if (lCommaAdded)
        {
          lAdresse.append(" ");
        }else
        {
          lAdresse.append(", ");
        }
      }
      lAdresse.append(lOrt);
    }

    // With all three parts null the result is an empty string, never null.
    return lAdresse.toString();
  }

  /**
   * Setzt die Mandatsreferenznummer für das SEPA-Lastschriftverfahren.
   *
   * @param newSepaMandatsReferenz hier wird die Mandatsreferenz gesetzt
   */
  public void setSepaMandatsReferenz(String newSepaMandatsReferenz)
  {
    // The mandate reference is stored as given; its format is not checked here, and the mandate
    // date is a separate column.
    setValue("PERS_SEPA_MANDATSREFERENZ", newSepaMandatsReferenz);
  }

  /**
   * Liefert die Mandatsreferenznummer für das SEPA-Lastschriftverfahren.
   *
   * @return   Sepa-Mandatsreferenz
   */
  public String getSepaMandatsReferenz()
  {
    return (String)getValue("PERS_SEPA_MANDATSREFERENZ");
  }

  /**
   * Setzt das Datum, wann der Kunde dem Lastschrifteinzug zugestimmt hat.
   *
   * @param newMandatsDatum Datum des Lastschrift-Mandats
   */
  public void setSepaMandatsDatum(DanDate newMandatsDatum)
  {
    setValue("PERS_SEPA_MANDATS_DATUM", newMandatsDatum);
  }

  /**
   * Liefert das Datum, wann der Kunde dem Lastschrifteinzug zugestimmt hat.
   *
   * @return        Sepa-Mandats-Datum
   */
  public DanDate getSepaMandatsDatum()
  {
    // Null until setSepaMandatsDatum has stored a date.
    return (DanDate)getValue("PERS_SEPA_MANDATS_DATUM");
  }

  /**
   * Setzt den Lastschrifttyp.
   *
   * @param pLastschriftTyp gewünschter Lastschrifttyp
   */
  public void setLastschriftTyp(LastschriftTyp pLastschriftTyp)
  {
    // The direct-debit type is a separate column from PERS_LASTSCHR_KZ, so setting a type does not
    // switch the permission flag on.
    this.setValue("PERS_LASTSCHRIFTTYP", pLastschriftTyp);
  }

  /**
   * Liefert den Lastschrifttyp.
   *
   * @return Lastschrifttyp
   */
  public LastschriftTyp getLastschriftTyp()
  {
    return (LastschriftTyp) this.getValue("PERS_LASTSCHRIFTTYP");
  }

  /**
   * Setzt das Flag, ob der Lastschrifteinzug erlaubt ist.
   *
   * @param flag auf true gesetzt bedeutet Lastschriftzahlung erlaubt.
   */
  public void setLastschrifteinzugErlaubt(Boolean flag)
  {
    setValue("PERS_LASTSCHR_KZ", flag);
  }

  /**
   * Liest das Flag, ob der Lastschrifteinzug erlaubt ist.
   *
   * @return   Lastschrift -> ja/nein
   */
  public Boolean getLastschrifteinzugErlaubt()
  {
    // May return null when the flag was never set; no default is applied, unlike
    // getFibuExportStatus.
    return (Boolean) getValue("PERS_LASTSCHR_KZ");
  }

  /**
   * Setzt, wer die Person gelöscht hat
   *
   * @param pLoeschenVon  wer die Person gelöscht hat
   */
   public void setLoeschenVon(String pLoeschenVon)
   {
     // Stores the text as given; nothing in this class links it to PERS_AKTUELL_KZ or the archive
     // columns.
     setValue("PERS_LOESCHEN_VON", pLoeschenVon);
   }

   /**
    * Liefert, wer die Person gelöscht hat
    *
    * @return  wer die Person gelöscht hat
    */
   public String getLoeschenVon()
   {
     return (String) getValue("PERS_LOESCHEN_VON");
   }

    /**
    * Setzt, wann zuletzt archiviert wurde.
    *
    * @param pLetzteArchivierungUm Datum der letzten Archivierung
    */
  public void setLetzteArchivierungUm(DanDate pLetzteArchivierungUm)
  {
    // This timestamp is kept apart from PERS_ARCHIVDATUM; each has its own setter.
    setValue("PERS_LETZTE_ARCHIVIERUNG_UM", pLetzteArchivierungUm);
  }

  /**
   * Liefert, wann zuletzt archiviert wurde.
   *
   * @return  Datum der letzten Archivierung
   */
  public DanDate getLetzteArchivierungUm()
  {
    return (DanDate) getValue("PERS_LETZTE_ARCHIVIERUNG_UM");
  }

  /**
   *  Setzt den Wert, von dem die Person archiviert wurde
   *
   * @param pArchivVon  Wert
   */
  public void setArchivVon(String pArchivVon)
  {
    // Stored as given, next to the last-archiving timestamp, and returned unchanged by
    // getArchivVon.
    setValue("PERS_ARCHIV_VON", pArchivVon);
  }

  /**
       * Liest den Wert, von dem die Person archiviert wurde.
       *
       * @return        Wert
       */
  public String getArchivVon()
  {
    // Returns null when the column was never written.
    return (String) getValue("PERS_ARCHIV_VON");
  }
  
  
  
  /**
   * Row checks for a person before it is saved. Each check throws a validation exception on the
   * first violation, so later checks do not run once an earlier one fails.
   */
  protected void validatePerson( DanConnection pDanConnection, TransactionParameter pTransPara ) throws Exception {
    
    
    // A null id marks a record not yet inserted, so the e-mail check applies only to new persons.
    if( getId() == null )
    {
      Validation.checkEMail( this, "PERS_EMAIL" );
    }
    
    
    // German postcodes must consist of exactly five digits
    if( pTransPara == null || (!( pTransPara.containsKey( "DIENSTPLAN" ) ) && !( pTransPara.containsKey( "SKIP_PERSON_PLZ_VALIDIERUNG" ) ) ) )   
    {
      String  lPostleitzahl = getPostleitzahl();
      
      // Surrounding blanks are ignored. For example, "12345 " passes, while "1234" or "1234A"
      // fails.
      if( !DanUtil.isEmpty( lPostleitzahl ) && ( lPostleitzahl.trim().length() != 5 || !lPostleitzahl.trim().matches( "[0-9]*" ) ) )   
      {
        Staat     lLand = getLand();
        // A wrong postcode is rejected only when no country is set or the country's Kuerzel is
        // "D", and never for a Mitarbeiter for whom isGeocon is true.
        if( ( lLand == null || ( "D".equals( ((Staat)lLand.readFallsSpalteNull( pDanConnection )).getKuerzel() ) ) ) && !( this instanceof Mitarbeiter && ( ((Mitarbeiter)this).isGeocon( pDanConnection ) ) ) )
        {
          DanFieldValidationException   lException = new DanFieldValidationException( 5, "PERS_POSTLEITZAHL", this );
          
          
          // Builds the reason from both tests. For example, "12A4" fails both and yields "ist
          // nicht 5-stellig und besteht nicht nur aus Zahlen".
          String  lMeldung = "";
          if( lPostleitzahl.trim().length() != 5 )
          {
            lMeldung += "ist nicht 5-stellig";
          }
          
          if( !( lPostleitzahl.trim().matches( "[0-9]*" ) ) )
          {
            if( !( lMeldung.isEmpty() ) )
            {
              lMeldung += " und ";
            }
            lMeldung += "besteht nicht nur aus Zahlen";
          }
          
          lException.setExtraMessageList(new String[]{"Die eingegebene Postleitzahl " + lMeldung + ". Wenn es sich nicht um eine deutsche Postleitzahl handelt, dann geben Sie bitte das entsprechende Länderkennzeichen mit an."}, true);
          
          throw lException;
        }
      }
    }
    
    
    
    // Hands the photo path column to the image server's file-definition check before the row is
    // saved.
    DanProgram.getActivatedProgram().getAppServerHandler().getBildServer().checkFileDefinitionTempLocal( this, "FOTODATEI_PFAD" );
    
    // latitude and longitude must be given together
    if( DanAmbulant.isAnyLicenceAmbulantValid() )
    {
      Object  lLatitude = getValue( "PERS_LATITUDE" );
      Object  lLongitude = getValue( "PERS_LONGITUDE" );

      if( lLatitude == null && lLongitude != null )
      {
        DanRowValidationException   lDanRowValidationException = new DanRowValidationException( 128, this );
        lDanRowValidationException.setExtraMessageList( new String[]{ "Wenn ein Längengrad (Longitude) eingetragen ist, wird auch ein Breitengrad (Latitude) benötigt." }, true );
        throw lDanRowValidationException;
      }
      else if( lLatitude != null && lLongitude == null )
      {
        DanRowValidationException   lDanRowValidationException = new DanRowValidationException( 128, this );
        lDanRowValidationException.setExtraMessageList( new String[]{ "Wenn ein Breitengrad (Latitude) eingetragen ist, wird auch ein Längengrad (Longitude) benötigt." }, true );
        throw lDanRowValidationException;
      }
    }
    
    // Residents and deleted residents are exempt. Every other person type must leave the deletion,
    // archive and pseudonym columns empty.
    Personentyp lPersonentyp = getPersonentyp();
    if( !( Personentyp.BEWOHNER.equals( lPersonentyp ) ) &&
        !( Personentyp.GELOESCHTER_BEWOHNER.equals( lPersonentyp ) ) )
    {
      // these columns are only allowed for residents
      Validation.checkNull( this,  "PERS_LOESCHEN_VON" );
      Validation.checkNull( this,  "PERS_ARCHIV_VON" );
      Validation.checkNull( this,  "PERS_QI_PSEUDONYM" );
    }
  }
  
  
  
  
  /**
   * Returns the loaded mandant id when present. Otherwise it reads PERS_MAND_ID for this person's
   * id directly over the given connection. The result is null when no row matches or the column is
   * null.
   */
  public Long getMandId( final DanConnection pDanConnection ) throws Exception
  {
    if( getValue( "PERS_MAND_ID" ) != null )
    {
      return ( (Mandant) getValue( "PERS_MAND_ID" ) ).getId();
    }

    // not loaded: read the client directly from the database
    DanResultSet lDanResultSet = null;
    try
    {
      DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
      final String lQueryString = " SELECT " +
                                  "PERS_MAND_ID" +
                                  " FROM " +
                                  "PERSONEN" +
                                  " WHERE " +
                                  lFormat.formatWhereLong( "PERS_ID", getId() );
      lDanResultSet = pDanConnection.executeQuery( lQueryString );
      if( lDanResultSet.next()  )
      {
        return lDanResultSet.getLongNull( "PERS_MAND_ID" );
      }
      return null;
    }
    finally
    {
      // The result set is closed in every case, including when the query, next or getLongNull
      // throws.
      if( lDanResultSet != null )
      {
        lDanResultSet.close();
      }
    }
  }


  /**
   * The split of the street value into street and house number is left entirely to DanUtil.
   */
  public DanUtil.DanPair<String,String> getStrasseUndHausnummer()
  {
    return DanUtil.splitToStrasseUndHausnummer( getStrasse() );
  }


  
  /**
   * The generic insert runs first, so the transaction identification it returns can be passed to
   * the SchnittstelleID87361_ZippZapp timestamp hook. The hook runs only when CustomID87361 is
   * active.
   */
  @Override
  protected TransactionIdentification insert(TransactionParameter pTransPara)
          throws Exception
  {
    TransactionIdentification lInsert = super.insert(pTransPara);
    if( CustomID87361.isAktive() )
      SchnittstelleID87361_ZippZapp.setZippZappTimestampInsert(this, pTransPara, lInsert);
    return lInsert;
  }
  
  @Override
  protected UpdateReturn update(TransactionParameter pTransPara) throws Exception
  {
    // The stored person is fetched before super.update writes the change, so the hook receives the
    // state as it was before this update. It is fetched only when CustomID87361 is active.
    Person lOldPerson = null;
    if( CustomID87361.isAktive() )
      lOldPerson = (Person)BusinessObjectUtil.getBusinessObject( getId(), Person.class);
    UpdateReturn lUpdate = super.update(pTransPara);
    if( CustomID87361.isAktive() )
      SchnittstelleID87361_ZippZapp.setZippZappTimestampUpdate(this, lOldPerson, pTransPara, lUpdate);
    return lUpdate;
  }

  
  /**
   * Throws when the person type is unknown. It is true only for the BEWOHNER tag, so a deleted
   * resident gives false.
   */
  public boolean isBewohnerBewerber() throws Exception
  {
    if( getPersonentyp() == null )
    {
      throw new Exception( "Der Personentyp der Person " + getId() + " ist unbekannt." );
    }
    return PTYP_BEWOHNER.equals( getPersonentyp().getDatabaseTag() );
  }
  
  
  public boolean isEinwilligungZurDatennutzung()
  {
    // A null or missing flag counts as no consent.
    return Boolean.TRUE.equals( getValue( "PERS_EINWILLIGUNG_KZ" ) );
  }
  
  
  /**
   * A null flag counts as not billed by mail.
   */
  public boolean isRechnungPerMail()
  {
    return Boolean.TRUE.equals( getValue( "PERS_EMAIL_RECHNUNG_KZ" ) );
  }
  
  
  public void setZZKeineDiagnosenBekannt( boolean pFlag ) throws Exception
  {
    // The value is kept in a function column, not a table column.
    setValueOfFunctionColumn( "FUNC_COL_PERS_ZZKEINE_DIAGNOSEN", pFlag );
  }
  
  public boolean isZZKeineDiagnoseBekannt() throws Exception
  {
    // A null or non-Boolean value is reported as false.
    Object  lValue = getValueOfFunctionColumn( "FUNC_COL_PERS_ZZKEINE_DIAGNOSEN" );
    
    if( lValue != null && lValue instanceof Boolean )
    {
      return (Boolean)lValue;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * The cast expects the column to hold a Double, or null when the value is not set or not loaded.
   */
  public Double getLatitude()
  {
    return (Double)getValue( "PERS_LATITUDE" );
  }
  
  public Double getLongitude()
  {
    return (Double)getValue( "PERS_LONGITUDE" );
  }
  
  /**
   * True only when both coordinates are set. This matches the rule in validatePerson, which
   * rejects a row holding just one of them.
   */
  public boolean isGeoKoordinateVorhanden()
  {
    if( getLatitude() != null && getLongitude() != null )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

    /**
     * Returns a newly built description on every call; nothing is cached here, so each call
     * repeats all registration work and reads the installation switches again. The order is
     * rights, table settings, archive rules, dependent tables, indexes, stored columns, function
     * columns, default filter, more function columns and finally the framework columns. Any
     * exception thrown by these steps propagates to the caller unchanged.
     */
    public static TableDescription getDatabaseTable(Class klasse) throws Exception {
        // Gathers the rights handed to the TableDescription constructor below, one
        // StatPflegeRechte tab constant per entry, covering the address, staff, resident,
        // applicant and paper intake tabs; the list is a raw ArrayList.
        ArrayList lRechteList = new ArrayList();
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_APOTHEKEN);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_ARZT);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_AUFENTHALTSORT);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_BEARBEITER);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_BESTATTUNGSINSTITUT);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_BESUCHSDIENST);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_GEISTLICHE);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_GERICHT);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_RECHNUNGSEMPFAENGER);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_ADRESSEN);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_SOZIALAMT);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_VERLEIHER);
        lRechteList.add(StatPflegeRechte.TAB_MITARBEITER_PERSOENLICHE_DATEN);
        lRechteList.add(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);
        lRechteList.add(StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_PAPIERANNAHMESTELLE);
        // The remaining constructor arguments are resource keys. The alias PERS set next matches
        // the prefix that most column names in this table share.
        TableDescription table = new TableDescription("PERSONEN", lRechteList, "bewohner", "onlyItem.personen");
        table.setAlias("PERS");
        table.setCorrespondingClass(Person.class);
        table.setPctfree(30);
        // The archive description is attached first, because every following call reads it back
        // through getArchivDescription and would otherwise find nothing to configure.
        table.setArchivDescription(new ArchivDescription());
        // The supplier creates a new list on every call, so a caller may add to or reorder the
        // returned list without changing what the next join receives. It names surname, first
        // name, person type and initials as the columns taken along when archived rows join to a
        // person.
        table.getArchivDescription().setBuildWantedColumnsOnJoinSupplier(
                () -> {
                    return Stream.of("PERS_NACHNAME", "PERS_VORNAME", "PERS_PTYP_ID", "PERS_HANDZEICHEN").collect(Collectors.toCollection(ArrayList::new));
                }
            );
        // These seven columns are registered with ArchivColumnHandlerBuilderIgnore by exact column
        // name; a renamed column would no longer match its registration, and a new column needing
        // the same treatment must be listed here as well.
        table.getArchivDescription().addColumnHandlerBuilder("PERS_BEMERKUNG_3", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_KEY_CODE", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_RED_USER_KEY", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_NEUE_MAIL_KZ", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_TABS_DOKU_1", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_TABS_DOKU_2", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_PROBLEM_NR_BEDARF_MEDI", new ArchivColumnHandlerBuilderIgnore());
		// The factory receives the deletion handler and the WHERE condition selecting the persons
		// being removed, and returns the work to run afterwards. Both the outer method and the
		// returned Runnable wrap checked exceptions in DanWrappedRunTimeException, because neither
		// BiFunction.apply nor Runnable.run may declare them.
		table.getArchivDescription().setBuildAfterDeleteRunnable(new BiFunction<MDBewohnerLoeschHandler, String, Runnable>() {
			@Override
			public Runnable apply(MDBewohnerLoeschHandler pHandler, String pWhere) {
		        // The query runs when apply is called, not when the Runnable runs, so the photo
		        // paths are captured from the rows as they exist at that moment; only the file
		        // removal is deferred into the returned Runnable.
		        try {
		            // A set, so a photo path stored on several of the selected persons is handed
		            // to deleteFiles only once.
		            HashSet<String> lFotoPfade = new HashSet<>();
					QueryDefinition lQueryDefinition = new QueryDefinition(Person.class);
					lQueryDefinition.addWantedColumn("FOTODATEI_PFAD");
					// pWhere is joined to the extra condition with a plain AND and no surrounding
					// parentheses, so it must be a complete condition that keeps its meaning when
					// a further AND term is appended. Rows without a photo path are excluded.
					lQueryDefinition.setWhereClause(pWhere + " AND " + "FOTODATEI_PFAD" + " IS NOT NULL ");
					// The returned objects are used only for their FOTODATEI_PFAD value; an empty
					// result leaves the set empty and the Runnable is still returned.
					ArrayList<Person> lRechnungenFuerSammel = lQueryDefinition.executeQuery();
					for (Person lPerson : lRechnungenFuerSammel) {
						// The value is cast to String, matching the String type given to
						// FOTODATEI_PFAD in its column declaration further down.
						lFotoPfade.add((String)lPerson.getValue("FOTODATEI_PFAD"));
					}
		            // The Runnable closes over the set filled above and passes it together with
		            // true to deleteFiles; its own exceptions are wrapped separately from those of
		            // the query.
		            return () -> {
		                try {
		                    pHandler.deleteFiles(lFotoPfade, true);
		                } catch (Exception lEx) {
		                    throw new DanWrappedRunTimeException(lEx);
		                }
		            };
		        } catch(Exception pEx) {
		            throw new DanWrappedRunTimeException(pEx);
		        }
			}
		});
        // Each entry ties a child class to the column in its table that holds a person id. A class
        // appears once per referencing column, for example AerztlicheVerordnung three times for
        // its PERSCLIENT, VER_ARZT and ABS_ARZT columns, and entries need not be grouped by class.
        table.addDependedTable(Abwesenheit.class, "ABWE_PERSCLIENT_ID");
        table.addDependedTable(Abwesenheit.class, "AUFENTHALTSORT_ID");
        table.addDependedTable(Aerztliche_Information.class, "AEIN_PERSCLIENT_ID");
        table.addDependedTable(AerztlicheVerordnung.class, "AEVO_PERSCLIENT_ID");
        table.addDependedTable(AerztlicheVerordnung.class, "AEVO_VER_ARZT_ID");
        table.addDependedTable(AerztlicheVerordnung.class, "AEVO_ABS_ARZT_ID");
        table.addDependedTable(AerztlicheVerordnungTermin.class, "AETE_PERSCLIENT_ID");
        table.addDependedTable(Amputation.class, "AMPU_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_AEDL.class, "ANAE_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_ATL.class, "ANAT_PERSCLIENT_ID");
        table.addDependedTable(AEDL_Info_Sammlung.class, "AEIS_PERSCLIENT_ID");
        table.addDependedTable(Betaeubungsmittel.class, "BTMI_ARZT_ID");
        table.addDependedTable(Bestellung.class, "BSTL_APO_FACH_ID");
        table.addDependedTable(Bestellung.class, "BSTL_ARZT_ID");
        table.addDependedTable(Aufnahmehistorie.class, "ANTRAGSTELLER_ID");
        table.addDependedTable(Aufnahmehistorie.class, "AUHI_HERKUNFT_ID");
        table.addDependedTable(Aufnahmehistorie.class, "AUHI_PERSCLIENT_ID");
        // Most entries use the two-argument form; this one and a few others pass false and
        // DependendTableOnDeleteRule.CASCADE explicitly, and the rule is chosen per referencing
        // column rather than per class.
        table.addDependedTable(AutomatikHistorie.class, "AUTH_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(Bericht.class, "BERI_PERSCLIENT_ID");
        table.addDependedTable(Beratungsgespraech.class, "BERA_PERSCLIENT_ID");
        table.addDependedTable(Bettenbelegung.class, "BEBE_PERSCLIENT_ID");
        table.addDependedTable(BiografieDemenziell.class, "BIDE_PERSCLIENT_ID");
        table.addDependedTable(BiografieKurz.class, "BIKU_PERSCLIENT_ID");
        table.addDependedTable(BB_Mita_Konfig.class, "BBMK_PERSMITA_ID");
        table.addDependedTable(ArztBeziehung.class, "CLAE_PERSARZT_ID");
        table.addDependedTable(ArztBeziehung.class, "CLAE_PERSCLIENT_ID");
        table.addDependedTable(AngehoerigenBeziehung.class, "CLAN_ANGEHOER_ID");
        table.addDependedTable(AngehoerigenBeziehung.class, "CLAN_PERSCLIENT_ID");
        table.addDependedTable(ArbeitsBeziehung.class, "ARBZ_PERSMITA_ID");
        table.addDependedTable(BewohnerBehinderung.class, "CLBE_PERSCLIENT_ID");
        table.addDependedTable(BewohnerTagespflegeTour.class, "CLTT_PERSCLIENT_ID");
        table.addDependedTable(BetreuerBeziehung.class, "CLBT_BETREUER_ID");
        table.addDependedTable(BetreuerBeziehung.class, "CLBT_PERSCLIENT_ID");
        table.addDependedTable(BetreuerBeziehung.class, "IST_VERTRET_VON_ID");
        table.addDependedTable(BezugspersonKommunikation.class, "BEKO_BEZUGSPERSON_ID");
        table.addDependedTable(BezugspersonKommunikation.class, "BEKO_PERSCLIENT_ID");
        table.addDependedTable(PflegediagnosenBeziehung.class, "CLDI_PERSCLIENT_ID");
        table.addDependedTable(Eigentum.class, "CLEI_PERSCLIENT_ID");
        table.addDependedTable(Engel.class, "ENGE_PERSCLIENT_ID");
        table.addDependedTable(Ernaehrung.class, "ERNA_PERSCLIENT_ID");
        table.addDependedTable(ExternesDokument.class, "EXDO_PERS_ID");
        table.addDependedTable(BewohnerFreiheitsentzug.class, "CLFE_GERICHT_ID");
        table.addDependedTable(BewohnerFreiheitsentzug.class, "CLFE_PERSCLIENT_ID");
        table.addDependedTable(Frist.class, "CLFR_PERSCLIENT_ID");
        table.addDependedTable(KostentraegerBeziehung.class, "CLKO_PERSCLIENT_ID");
        table.addDependedTable(KostentraegerBeziehung.class, "CLKO_PERSKOST_ID");
        table.addDependedTable(KostentraegerBeziehung.class, "MITA_GENEHM_ID");
        table.addDependedTable(KostentraegerBeziehung.class, "MITA_RECHNUNG_ID");
        table.addDependedTable(Leihvorgang.class, "CLLE_PERSCLIENT_ID");
        table.addDependedTable(Leihvorgang.class, "CLLE_VERLEIHER_ID");
        table.addDependedTable(BewohnerMassnahme.class, "CLMS_PERSCLIENT_ID");
        table.addDependedTable(BewohnerMassnahmeFilterBeziehung.class, "BMFB_PERSCLIENT_ID"); 
        table.addDependedTable(BewohnerMangelernaehrungScreening.class, "MASC_PERSCLIENT_ID");
        table.addDependedTable(BewohnerMangelernaehrungAssessment.class, "MAAS_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBezugsPflegePerson.class, "CLBP_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBezugsPflegePerson.class, "CLBP_PERSMITA_ID");
        table.addDependedTable(Careteam.class, "CATE_PERSCLIENT_ID");
        table.addDependedTable(Careteam.class, "CATE_PERSMITA_ID");
        table.addDependedTable(BewohnerSignal.class, "CLSI_PERSCLIENT_ID");
        table.addDependedTable(BewohnerDauersignal.class, "CLDA_PERSCLIENT_ID");
        table.addDependedTable(SonstigeAdressenBeziehung.class, "CLSA_PERSCLIENT_ID");
        table.addDependedTable(SonstigeAdressenBeziehung.class, "CLSA_SONSTIGE_ID");
        table.addDependedTable(VerwahrgeldBeziehung.class, "CLVW_PERSCLIENT_ID");
        // DatenbankSperre rows referencing a person are registered with the explicit CASCADE rule
        // like AutomatikHistorie above.
        table.addDependedTable(DatenbankSperre.class, "DBSP_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(DekubitusRisiko.class, "DEKU_PERSCLIENT_ID");
        table.addDependedTable(ErteilteBetreuungsaufgabe.class, "EAUF_GERICHT_ID");
        table.addDependedTable(Gewohnheit.class, "GEWO_PERSCLIENT_ID");
        table.addDependedTable(Gruppenzugehoerigk.class, "GRUZ_PERSMITA_ID");
        table.addDependedTable(GeplanteTrinkmenge.class, "GPTM_PERSCLIENT_ID");
        table.addDependedTable(DtaSondertarifHistorie.class, "HDSO_PERSKOST_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(IdAHeader.class, "IDAH_PERS_ID");
        table.addDependedTable(Injektionen.class, "INJE_PERSCLIENT_ID");
        table.addDependedTable(Injektionsplan.class, "INPL_PERSCLIENT_ID");
        table.addDependedTable(InkontinenzVersorgung.class, "INVS_PERSCLIENT_ID");
        table.addDependedTable(MailEmpfaenger.class, "MAEM_PERSSENDER_ID");
        table.addDependedTable(MailEmpfaenger.class, "MAEM_PERSEMPF_ID");
        table.addDependedTable(MailMessage.class, "MAIL_PERSSENDER_ID");
        table.addDependedTable(Mandant.class, "MAND_PERS_ID");
        table.addDependedTable(Mandant.class, "MAND_PERSGRUP_ID");
        table.addDependedTable(MandantMitarbeiterRecht.class, "MAMI_PERSMITA_ID");
        table.addDependedTable(Massnahme.class, "MASS_PERSCLIENT_ID");
        table.addDependedTable(MassnahmenDurchfuehrung.class, "MSDU_PERSCLIENT_ID");
        // Person references itself through three columns of its own table; these entries pass five
        // arguments, with CASCADE for IST_MITA_VON_ID and RESTRICT for PERS_VERWAHRGELD_EMPF_ID
        // and PERS_PERSWUNSCH_KH_ID, all of which are declared as columns further down.
        table.addDependedTable(Person.class, "IST_MITA_VON_ID", true, DependendTableOnDeleteRule.CASCADE, true);
        table.addDependedTable(Person.class, "PERS_VERWAHRGELD_EMPF_ID", true, DependendTableOnDeleteRule.RESTRICT, true);
        table.addDependedTable(Person.class, "PERS_PERSWUNSCH_KH_ID", true, DependendTableOnDeleteRule.RESTRICT, true);
        table.addDependedTable(PersonenHistorie.class, "HPER_PERS_ID");
        table.addDependedTable(PersonenKategorie.class, "PEKA_PERS_ID");
        table.addDependedTable(Pflegestufenhistorie.class, "PFLH_PERSCLIENT_ID");
        table.addDependedTable(Pflegetag.class, "PFTA_PERSCLIENT_ID");
        table.addDependedTable(Pflegeueberleitung.class, "PFUL_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteBewohner.class, "PVBE_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteBewohner.class, "PVBE_PERSMITA_ID");
        table.addDependedTable(PflegevisiteMass.class, "PVMA_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteTeilnehmer.class, "PVTN_PERSMITA_ID");
        table.addDependedTable(PflegevisiteCheckup.class, "PVCH_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteCheckup.class, "PVCH_PERSMITA_ID");
        table.addDependedTable(Rechnung.class, "RECG_ABBUCHEN_ID");
        table.addDependedTable(Rechnung.class, "RECG_EMPFAENGER_ID");
        table.addDependedTable(Rechnung.class, "RECG_PERSCLIENT_ID");
        table.addDependedTable(Recht.class, "RECH_PERSMITA_ID");
        table.addDependedTable(RechnungsAbwesenheit.class, "RABW_PERSCLIENT_ID");
        // RechnungsEinstellung and RechnungsSteuer use the explicit CASCADE form for each of their
        // person columns, including the PERSKOST column.
        table.addDependedTable(RechnungsEinstellung.class, "REEI_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsEinstellung.class, "REEI_PERSKOST_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsSteuer.class, "REST_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsPosition.class, "REPO_EMPFAENGER_ID");
        table.addDependedTable(RechnungsPosition.class, "REPO_PP_EMPF_ID");
        table.addDependedTable(RechnungsPosition.class, "REPO_ANTEIL_EMPF_ID");
        table.addDependedTable(RechnungsempfaengerHistorie.class, "REEH_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        // Flags may differ between two columns of one class: REEH_PERSCLIENT_ID passes false and
        // REEH_PERSEMPF_ID passes true, both with CASCADE.
        table.addDependedTable(RechnungsempfaengerHistorie.class, "REEH_PERSEMPF_ID", true, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsPosition.class, "REPO_PERSCLIENT_ID");
        table.addDependedTable(RechnungsPruefZeitraum.class, "REPZ_PERSCLIENT_ID");
        table.addDependedTable(RipBewohner.class, "RIPB_PERSCLIENT_ID");
        table.addDependedTable(Schmerzeinschaetzung.class, "SCHM_PERSCLIENT_ID");
        table.addDependedTable(Schmerz.class, "SMRZ_PERSCLIENT_ID");
        table.addDependedTable(SchwellenParameter.class, "SCHW_PERSCLIENT_ID");
        table.addDependedTable(SturzprotokollRisiko.class, "STPR_PERSCLIENT_ID");
        table.addDependedTable(SystemParameter.class, "SYSP_USER_ID");
        table.addDependedTable(Termine.class, "TERM_PERS_ID");
        table.addDependedTable(TBerichtEntwurf.class, "TBEN_PERSCLIENT_ID");
        table.addDependedTable(TBerichtEntwurf.class, "TBEN_PERSMITA_ID");
        table.addDependedTable(TiKimMailboxOwner.class, "KMOW_MITA_ID");
        table.addDependedTable(Kennworthistorie.class, "KEHI_MITA_ID");
        table.addDependedTable(TMitarbeiterStatus.class, "TMST_PERSCLIENT_ID");
        table.addDependedTable(TMitarbeiterStatus.class, "TMST_PERSMITA_ID");
        table.addDependedTable(TrinkplanBilanzierung.class, "TRBI_PERSCLIENT_ID");
        table.addDependedTable(VereinbarteLeistung.class, "VELE_EMPF2_ID");
        table.addDependedTable(VereinbarteLeistung.class, "VELE_EMPFAENGER_ID");
        table.addDependedTable(VereinbarteLeistung.class, "VELE_PERSCLIENT_ID");
        table.addDependedTable(VerwahrgeldkassePosition.class, "VWPO_PERSCLIENT_ID");
        table.addDependedTable(Vitalwert.class, "VITA_PERSCLIENT_ID");
        table.addDependedTable(Wohnbereich.class, "WOBE_LEITUNG_ID");
        table.addDependedTable(Aufgabe.class, "WBKA_PERSCLIENT_ID");
        table.addDependedTable(Aufgabe.class, "WBKA_PERSMITA_ID");
        table.addDependedTable(Wunde.class, "WUND_PERSCLIENT_ID");
        table.addDependedTable(WundVerhaeltnis.class, "WDVH_PERSCLIENT_ID");
        table.addDependedTable(WundAnamnese.class, "WDAE_PERSCLIENT_ID");
        table.addDependedTable(Zahlung.class, "ZAHL_PERSCLIENT_ID");
        table.addDependedTable(KontrakturAnamnese.class, "KANA_PERSCLIENT_ID");
        table.addDependedTable(BudgetAnspruch.class, "BUAN_PERSCLIENT_ID");
        table.addDependedTable(BudgetPosition.class, "BUPO_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBudget.class, "CLBU_PERSCLIENT_ID");
        table.addDependedTable(KostenaufteilungStationaer.class, "KOAS_PERSCLIENT_ID");
        table.addDependedTable(KostenaufteilungStationaer.class, "KOAS_PERSEMPF_ID");
        table.addDependedTable(KostenaufteilungLeistung.class, "KOAL_PERSCLIENT_ID");
        table.addDependedTable(Antrag.class, "ANTR_PERSCLIENT_ID");
        table.addDependedTable(Antrag.class, "ANTR_PERSKOST_ID");
        table.addDependedTable(EdFED_Stand.class, "EDFS_PERSCLIENT_ID");
        table.addDependedTable(EdFED_Wert.class, "EDFW_PERSCLIENT_ID");
        table.addDependedTable(BewohnerKostform.class, "CLKF_PERSCLIENT_ID");
        table.addDependedTable(ZuordnungKostformBewohnerKostform.class, "ZKCK_PERSCLIENT_ID");
        table.addDependedTable(Kontinenz.class, "KONT_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_Ordnung.class, "ANOR_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_Stand.class, "ANST_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_Feld.class, "ANFE_PERSCLIENT_ID");
        table.addDependedTable(Massnahme_Feld.class, "MAFE_PERSCLIENT_ID");
        table.addDependedTable(Bericht_Feld.class, "BEFE_PERSCLIENT_ID");
        table.addDependedTable(Bericht_Feld.class, "BEFE_PERSMITA_ID");
        table.addDependedTable(ZuordnungExternesDokumentFrist.class, "ZEDF_PERSCLIENT_ID");
        table.addDependedTable(SGBXI_45A_Historie.class, "XI45_PERSCLIENT_ID");
        table.addDependedTable(Zuzahlungs_Historie.class, "ZUHI_PERSCLIENT_ID");
        table.addDependedTable(MassnahmenTerminSortierHistorie.class, "MTSH_PERSCLIENT_ID");
        table.addDependedTable(Binaerdatei.class, "BIDA_PERS_ID");
        table.addDependedTable(NBA_Stand.class, "NBAS_PERSCLIENT_ID");
        table.addDependedTable(NBA_Item.class, "NBAI_PERSCLIENT_ID");
        table.addDependedTable(RechnungsInformation.class, "REIN_PERSCLIENT_ID");
        table.addDependedTable(Leistungsnachweis.class, "LENA_PERSCLIENT_ID");
        table.addDependedTable(Einzelmahnung.class, "EIMA_PERSCLIENT_ID");
        table.addDependedTable(Mahnung.class, "MAHN_EMPFAENGER_ID");
        table.addDependedTable(ZuordnungAerzlicheInformationImpfung.class, "AIIM_PERSCLIENT_ID");
        table.addDependedTable(BettenReservierung.class, "BERE_PERSCLIENT_ID");
        table.addDependedTable(RechnungPflegestufen.class, "REPF_PERSCLIENT_ID");
        table.addDependedTable(ZuordnungPapierKasse.class, "ZPAK_PERSPAPIER_ID");
        table.addDependedTable(ZuordnungPapierKasse.class, "ZPAK_PERSKASSE_ID");
        table.addDependedTable(BESD.class, "BESD_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBeatmungsmodus.class, "CLBM_PERSCLIENT_ID");
        table.addDependedTable(Durchfuehrung_Feld.class, "MSDF_PERSCLIENT_ID");
        // Bericht is registered a second time here for its doctor column; the earlier entry covers
        // its resident column, so each column of a class needs its own line.
        table.addDependedTable(Bericht.class, "BERI_PERSARZT_ID");
        table.addDependedTable(ZuordnungKlientenDiagnosen.class, "CLAD_PERSCLIENT_ID");
        table.addDependedTable(QIVariable.class, "QVAR_PERSCLIENT_ID");
        table.addDependedTable(Dispenser.class, "DISP_PERSCLIENT_ID");
        table.addDependedTable(Protokoll_SI164503.class, "PR16_PERSCLIENT_ID");
        table.addDependedTable(Leistung_Verzeichnisnummer.class, "LEVN_PERSKOST_ID");
        table.addDependedTable(Intensivpflege_Historie.class, "IPHI_PERSCLIENT_ID");
        table.addDependedTable(FachleistungGenehmigt.class, "FAGE_PERSCLIENT_ID");
        table.addDependedTable(MundgesundheitScreening.class, "MGSC_PERSCLIENT_ID");
        table.addDependedTable(MundgesundheitAssessment.class, "MGAS_PERSCLIENT_ID");
        table.addDependedTable(SturzScreening.class, "STSC_PERSCLIENT_ID");
        // Three further doctor columns of SturzprotokollRisiko; its resident column is registered
        // earlier in the list.
        table.addDependedTable(SturzprotokollRisiko.class, "STPR_ARZT_KOGNITION_ID");
        table.addDependedTable(SturzprotokollRisiko.class, "STPR_ARZT_AUSSCHEIDUNG_ID");
        table.addDependedTable(SturzprotokollRisiko.class, "STPR_ARZT_DEPRESSION_ID");
        // Called after every entry above, so the framework adds its own dependents to a table that
        // already holds the complete classic list.
        DanNewFrameworkReference.getInstance().installClassicDependentTables(table);

        // The variable is reused for each index: columns are added to the new IndexDescription
        // before addIndex, then it is reassigned. Three of the indexes begin with PERS_MAND_ID,
        // followed by the Fibu account number, the person type plus surname, or the person type
        // plus ZippZapp id.
        IndexDescription ind = new IndexDescription("PERS_FIBU_NR_IND");
        ind.addColumnName("PERS_MAND_ID");
        ind.addColumnName("PERS_FIBU_KONTO_NR");
        table.addIndex(ind);
        ind = new IndexDescription("PERS_MITA_VON_IND");
        ind.addColumnName("IST_MITA_VON_ID");
        table.addIndex(ind);
        ind = new IndexDescription("PERS_NAME_IND");
        ind.addColumnName("PERS_MAND_ID");
        ind.addColumnName("PERS_PTYP_ID");
        ind.addColumnName("PERS_NACHNAME");
        table.addIndex(ind);
        // Initials get their own single-column index; the column is also declared unique and upper
        // case further down.
        ind = new IndexDescription("PERS_USERNAME_IND");
        ind.addColumnName("PERS_HANDZEICHEN");
        table.addIndex(ind);
        ind = new IndexDescription("PERS_ZIPPZAPP_IND");
        ind.addColumnName("PERS_MAND_ID");
        ind.addColumnName("PERS_PTYP_ID");
        ind.addColumnName("PERS_ZIPPZAPP_ID");
        table.addIndex(ind);
        // This index and the PERS_SGBXI37_3_KZ column it covers are both created only under the
        // same module check, so the two conditions must be kept in step when either is changed.
        if (DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled()){
            ind = new IndexDescription("PERS_SGBXI37_3_IND");
            ind.addColumnName("PERS_MAND_ID");
            ind.addColumnName("PERS_SGBXI37_3_KZ");
            table.addIndex(ind);
        }

        // Each column is constructed, configured through its setters and passed to addColumn, then
        // the variable is reassigned; every setter for a column must therefore come before the
        // next constructor call.
        ColumnDescription column = null;
        // Salutation and title are stored as references to Anrede and Titel with width 15, the
        // width used throughout for reference columns.
        column = new ColumnDescription("PERS_ANRE_ID", table, true, 15, Anrede.class, "label.anrede");
        table.addColumn(column);
        column = new ColumnDescription("PERS_TITE_ID", table, true, 15, Titel.class, "label.titel");
        table.addColumn(column);
        // The surname is one of the few columns created with false as third argument, carries all
        // four relevance flags and the external name "surname", and is the last key column of
        // PERS_NAME_IND.
        column = new ColumnDescription("PERS_NACHNAME", table, false, 50, String.class, "bewohner.labelName");
        column.setIstZippZappRelevant(true);
        column.setIsBewohnerRefreshRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIsHistorienRelevant(true);
        column.setGeoconName("surname");
        table.addColumn(column);
        // The first name carries the same four relevance flags as the surname but is created with
        // true as third argument, and maps to the external name "firstName".
        column = new ColumnDescription("PERS_VORNAME", table, true, 50, String.class, "bewohner.labelVorname");
        column.setIsBewohnerRefreshRelevant(true);
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIsHistorienRelevant(true);
        column.setGeoconName("firstName");
        table.addColumn(column);
        // Postcode, postbox, town and street are all ZippZapp and Fibu relevant; postbox is the
        // only one of them without the history flag.
        column = new ColumnDescription("PERS_POSTLEITZAHL", table, true, 8, String.class, "label.postleitzahl");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIsHistorienRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_POSTFACH", table, true, 8, String.class, "bewohner.labelPostfach");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_ORT", table, true, 50, String.class, "label.ort");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIsHistorienRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_STRASSE", table, true, 50, String.class, "label.strasse");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIsHistorienRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_FIBU_KONTO_NR", table, true, 12, Long.class, "bewohner.labelNummer");
        column.setIsBewohnerRefreshRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIstZippZappRelevant(true);
        // Hides the account number in reports unless the TulZZ2 program or the ambulant program or
        // app server is active; with either active the column keeps its default report setting.
        if (!DanProgram.TulZZ2.isActive() && !DanAmbulant.isProgramOrAppServerActive()){
            column.setInReportAnzeigen(false);
        }
        table.addColumn(column);
        column = new ColumnDescription("PERS_FIBU_KONTO_2", table, true, 12, Long.class, "krankenPflegeKasse.label.abweichendeFibunummer");
        column.setIstFibuRelevant(true);
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        // The person type is a Personentyp value created with false as third argument; the archive
        // join columns, PERS_NAME_IND and PERS_ZIPPZAPP_IND all include it.
        column = new ColumnDescription("PERS_PTYP_ID", table, false, 15, Personentyp.class, "label.personentyp");
        table.addColumn(column);
        // IBAN, alternative account holder and bank reference are all flagged for ZippZapp and
        // Fibu, as are the SEPA columns declared later.
        column = new ColumnDescription("PERS_BANKIBAN_RECHN", table, true, 30, String.class, "label.bankIban");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_KONTOINHABER", table, true, 254, String.class, "label.abweichenderKontoinhaber");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("RECHNUNG_BANK_ID", table, true, 15, Bank.class, "label.bank");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_EMAIL", table, true, 50, String.class, "label.email");
        // PERS_EMAIL, TELEFON_PRIVAT, HANDY_PRIVAT and TELEFON_DIENSTLICH become ZippZapp relevant
        // only when customizing 4424 or CustomID95294 is active; the same check is repeated for
        // each, so a change to it must be made in all four places.
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() || CustomID95294.isAktive()) {
            column.setIstZippZappRelevant(true);
        }
        table.addColumn(column);
        column = new ColumnDescription("PERS_HOMEPAGE", table, true, 100, String.class, "label.homepage");
        table.addColumn(column);
        // Country, nationality and language all reference Staat; the country feeds the
        // FUNC_COL_ADRESS_LAND columns through the address person.
        column = new ColumnDescription("PERS_LAND_ID", table, true, 15, Staat.class, "label.land");
        table.addColumn(column);
        column = new ColumnDescription("TELEFON_PRIVAT", table, true, 20, String.class, "label.telefon.privat");
        column.setIstFibuRelevant(true);
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() || CustomID95294.isAktive()) {
            column.setIstZippZappRelevant(true);
        }
        table.addColumn(column);
        column = new ColumnDescription("HANDY_PRIVAT", table, true, 20, String.class, "label.handy.privat");
        column.setIstFibuRelevant(true);
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() || CustomID95294.isAktive()) {
            column.setIstZippZappRelevant(true);
        }
        table.addColumn(column);
        column = new ColumnDescription("FAX_PRIVAT", table, true, 20, String.class, "label.fax.privat");
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("TELEFON_DIENSTLICH", table, true, 20, String.class, "label.telefon.dienstlich");
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() || CustomID95294.isAktive()) {
            column.setIstZippZappRelevant(true);
        }
        table.addColumn(column);
        column = new ColumnDescription("HANDY_DIENSTLICH", table, true, 20, String.class, "label.handy.dienstlich");
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("FAX_DIENSTLICH", table, true, 20, String.class, "label.fax.dienstlich");
        table.addColumn(column);
        // SAMMELRECHNUNG_KZ defaults to false, while SAMMELRECH_PK_KZ below gets no default here.
        column = new ColumnDescription("SAMMELRECHNUNG_KZ", table, true, Boolean.class, "label.sammelrechnung");
        column.setDefaultValue(Boolean.FALSE);
        table.addColumn(column);
        column = new ColumnDescription("SAMMELRECH_PK_KZ", table, true, Boolean.class, "label.sammelrechnung.pk");
        table.addColumn(column);
        // IK, business and tax numbers are plain strings of width 20 without relevance flags.
        column = new ColumnDescription("PERS_IK_NR", table, true, 20, String.class, "label.ikNr");
        table.addColumn(column);
        column = new ColumnDescription("PERS_BETRIEBS_NR", table, true, 20, String.class, "label.aerzte.betriebsnummer");
        table.addColumn(column);
        column = new ColumnDescription("PERS_STEUER_NR", table, true, 20, String.class, "label.steuerNr");
        table.addColumn(column);
        // Only the male and female values are added as allowed values and the column is marked
        // upper case; PERS_BEVORZUG_GESCHLECHT_MITA further down uses the same pair.
        column = new ColumnDescription("PERS_GESCHLECHT", table, true, 1, Geschlecht.class, "label.geschlecht");
        column.setIstZippZappRelevant(true);
        column.addAllowedValue(Geschlecht.createMaennlichGeschlecht());
        column.addAllowedValue(Geschlecht.createWeiblichGeschlecht());
        column.setUpperCase(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_FACH_ID", table, true, 15, Fachgebiet.class, "label.aerzte.fachgebiet");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_HEIMARZT_KZ", table, true, Boolean.class, "label.aerzte.heimarzt");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEMERKUNG", table, true, 4000, String.class, "label.angehoerige.bemerkung");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        // The key code, user key and third remark columns are hidden from reports and are also
        // among the columns registered with the ignoring archive handler above.
        column = new ColumnDescription("PERS_KEY_CODE", table, true, 50, String.class, "label.PERS_KEY_CODE");
        column.setInReportAnzeigen(false);
        table.addColumn(column);
        column = new ColumnDescription("PERS_RED_USER_KEY", table, true, 512, String.class, "label.PERS_RED_USER_KEY");
        column.setInReportAnzeigen(false);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEMERKUNG_3", table, true, 254, String.class);
        column.setInReportAnzeigen(false);
        table.addColumn(column);
        // Created with false as the last constructor argument, whereas the other columns without a
        // label key pass true; it is hidden from reports and tagged V_4_3_0.
        column = new ColumnDescription("PERS_BEM_3_DATUM", table, true, DanDate.class, false);
        column.setInReportAnzeigen(false);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        // PERS_ZIPPZAPP_ID is the last key column of PERS_ZIPPZAPP_IND.
        column = new ColumnDescription("PERS_ZIPPZAPP_ID", table, true, 15, Long.class, "label.zippzappId");
        table.addColumn(column);
        // setZeitSpeichern keeps the time of day along with the date; setIngoreTimeForTest is set
        // here just as on PERS_FIBU_TIMESTP.
        column = new ColumnDescription("PERS_ZZ_TIMESTAMP", table, true, DanDate.class, "label.zippzapp.timestamp");
        column.setZeitSpeichern(true);
	column.setIngoreTimeForTest(true);
        table.addColumn(column);
        // Typed as a Kostentraeger reference; this column is also registered above as a CASCADE
        // self-reference of Person and indexed by PERS_MITA_VON_IND.
        column = new ColumnDescription("IST_MITA_VON_ID", table, true, 15, Kostentraeger.class, "label.dienstherr");
        table.addColumn(column);
        // Person reference tagged V_4_4_05; the RESTRICT self-reference registered above uses this
        // column.
        column = new ColumnDescription("PERS_VERWAHRGELD_EMPF_ID", table, true, 15, Person.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        // The birth date is history relevant and is the source column of the FUNC_COL_ALTER,
        // FUNC_COL_ALTER_LBIS, FUNC_COL_ALTER_GEBURTSTAG and FUNC_COL_GEBURTSTAG columns below.
        column = new ColumnDescription("PERS_GEBURTSDATUM", table, true, DanDate.class, "bewohner.labelGeburtsdatum");
        column.setIsHistorienRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_GEBURTSNAME", table, true, 50, String.class, "label.geburtsname");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BERU_ID", table, true, 15, Qualifikation.class, "label.ehemaligerBeruf");
        table.addColumn(column);
        column = new ColumnDescription("PERS_ANZ_KINDER", table, true, 2, Integer.class, "label.kinderzahl");
        table.addColumn(column);
        column = new ColumnDescription("PERS_WERDEGANG", table, true, 4000, String.class, "label.werdegang");
        table.addColumn(column);
        // Initials are unique, upper case, history relevant, indexed by PERS_USERNAME_IND and part
        // of the archive join columns, so renaming the column touches all of these places.
        column = new ColumnDescription("PERS_HANDZEICHEN", table, true, 8, String.class, "label.handzeichen");
        column.setUnique(true);
        column.setUpperCase(true);
        column.setIsHistorienRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_LASTMAND_ID", table, true, 15, Mandant.class, "label.lastmandant");
        table.addColumn(column);
        column = new ColumnDescription("PERS_GEBURTSORT", table, true, 50, String.class, "label.geburtsOrt");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("NATIONALITAET_ID", table, true, 15, Staat.class, "label.nationalitaet");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        // RECHNUNG_HEIM_KZ is listed as a source of every FUNC_COL_ADRESS column below, and the
        // postbox and room columns check getRechnungVerbleibtImHeim directly.
        column = new ColumnDescription("RECHNUNG_HEIM_KZ", table, true, Boolean.class, "label.rechnungsverbleib");
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("ABRECH_SPERRE_KZ", table, true, Boolean.class, "label.leistungen.fuerDenRechnungslaufSperren");
        table.addColumn(column);
        column = new ColumnDescription("PERS_DURCHWAHL", table, true, 20, String.class, "bewohner.labelTelefonDurchwahl");
        table.addColumn(column);
        // The paths stored here are what the after-delete runnable above collects for file
        // deletion; the width is 200 characters.
        column = new ColumnDescription("FOTODATEI_PFAD", table, true, 200, String.class, "label.foto");
        table.addColumn(column);
        column = new ColumnDescription("PERS_EXTERNE_DOKUMENTE_PFAD", table, true, 254, String.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_FAMI_ID", table, true, 15, Familienstand.class, "label.familienstand");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("FAMILIENSTAND_SEIT", table, true, DanDate.class, "label.familienstand.seit");
        table.addColumn(column);
        column = new ColumnDescription("PERS_KONF_ID", table, true, 15, Konfession.class, "label.konfession");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_WORE_ID", table, true, 15, Wohnregion.class, "label.region");
        table.addColumn(column);
        // Direct debit flag defaulting to false and flagged for both ZippZapp and Fibu.
        column = new ColumnDescription("PERS_LASTSCHR_KZ", table, true, Boolean.class, "label.lastschrifteinzug");
        column.setDefaultValue(Boolean.FALSE);
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("TERMIN_ANZEIGEN_KZ", table, true, Boolean.class, "label.dokumenteFristen.inFristenverwaltungAnzeigen");
        table.addColumn(column);
        // Percentage with a field width of 3, two decimals and an upper limit of 100, so 99.5 lies
        // within the limit and 100.5 is above it.
        column = new ColumnDescription("BEHINDERUNGSGRAD", table, true, Prozentsatz.class, "label.dokumenteFristen.behinderungsgrad");
        column.setFieldWidth(3);
        column.setNumberOfDecimals(2);
        column.setMaximumLimit(new Prozentsatz(new Double(100)));
        table.addColumn(column);
        column = new ColumnDescription("LISTEN_ERLAUBT_KZ", table, true, Boolean.class, "label.sonstiges.auswertungseinstellungen.drucken");
        table.addColumn(column);
        // Declared with true in the constructor and then setCanBeNull(true); its field width is
        // raised to the full 4000 characters of the column.
        column = new ColumnDescription("BEMERKUNG_SELBSTZA", table, true, 4000, String.class, "frame.sonstiges.bemerkungSelbstzahlerRechnung");
        column.setCanBeNull(true);
        column.setFieldWidth(4000);
        table.addColumn(column);
        // Resident and applicant flags are plain Booleans without default, so either can be unset.
        column = new ColumnDescription("PERS_BEWOHNER_KZ", table, true, Boolean.class, "label.bewohner.kz");
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEWERBER_KZ", table, true, Boolean.class, "label.bewerber.kz");
        table.addColumn(column);
        column = new ColumnDescription("ABW_MELD_DRUCK_KZ", table, true, Boolean.class, "label.abwesenheiten.abwesenheitsmeldung");
        table.addColumn(column);
        // Days per month as a Double with four decimals and a maximum of 99.99; for example
        // 30.4167 is accepted while 100 is above the limit.
        column = new ColumnDescription("PERS_TAGE_IM_MONAT", table, true, 2, Double.class, "label.pflegekasse.anzahlTageImMonat");
        column.setMaximumLimit(new Double(99.99));
        column.setNumberOfDecimals(4);
        table.addColumn(column);
        // Created with false as third argument and defaulting to EXPORT_STATUS_NEU, so a new row
        // starts with FALSE until it is changed.
        column = new ColumnDescription("PERS_FIBU_EXP_KZ", table, false, Boolean.class, "label.fibuexport.kz");
        column.setDefaultValue(EXPORT_STATUS_NEU);
        table.addColumn(column);
        column = new ColumnDescription("PERS_FIBU_TIMESTP", table, true, DanDate.class, "label.fibu.timestamp");
        column.setZeitSpeichern( true );
	column.setIngoreTimeForTest(true);
        table.addColumn(column);
        // Payment term and copy count each come in a general and a PK variant; the two copy counts
        // have width 2 and a minimum of 0.
        column = new ColumnDescription("PERS_ZAHLUNGSZIEL", table, true, 3, Long.class, "label.leistungen.zahlungsziel");
        table.addColumn(column);
        column = new ColumnDescription("PERS_ZAHLZIEL_PK", table, true, 3, Long.class, "label.leistungen.zahlungsziel.pk");
        table.addColumn(column);
        column = new ColumnDescription("PERS_RECH_KOPIEN", table, true, 2, Long.class, "label.rechnungskopien.anzahl.column");
        column.setMinimumLimit(new Long(0));
        table.addColumn(column);
        column = new ColumnDescription("PERS_RECHKOPIEN_PK", table, true, 2, Long.class, "label.rechnungskopien.anzahl.column.pk");
        column.setMinimumLimit(new Long(0));
        table.addColumn(column);
        // PERS_AKTUELL_KZ is the column the default filter below refers to by name, so it must be
        // added before that filter is set.
        column = new ColumnDescription("PERS_AKTUELL_KZ", table, true, Boolean.class, "label.aktuell");
        table.addColumn(column);
        column = new ColumnDescription("PERS_NUR_BEZUGP_KZ", table, true, Boolean.class, true);
        table.addColumn(column);
        // Created with false as third argument, defaulting to false, hidden from reports and
        // registered with the ignoring archive handler above.
        column = new ColumnDescription("PERS_NEUE_MAIL_KZ", table, false, Boolean.class, true);
        column.setDefaultValue(Boolean.FALSE);
        column.setInReportAnzeigen(false);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEWERBER_WGZI", table, true, 100, String.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEMERKUNG_TP", table, true, 4000, String.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_INFO_FAHRER", table, true, 254, String.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEMERK_INKO", table, true, 254, String.class, true);
        // Report visibility is read from the system property customizing.id3227 each time the
        // table is built, falling back to false when the property yields no value.
        column.setInReportAnzeigen(DanFactory.getSystemPropertyBoolean("customizing.id3227", false));
        table.addColumn(column);
        column = new ColumnDescription("PERS_DTA_TARIFBEREICH_SCHL", table, true, 2, String.class, true);
        // The archive display name gets the suffix " SGB V" here and " SGB XI" on the PK column
        // below, so with a display name X the two appear as "X SGB V" and "X SGB XI".
        column.setArchivDisplayName(column.getDisplayName() + " SGB V");
        table.addColumn(column);
        column = new ColumnDescription("PERS_HILFSMITTEL_IK_NR", table, true, 20, String.class, true);
        table.addColumn(column);
        // The archive date is marked refresh relevant for residents, like the names and the Fibu
        // account number.
        column = new ColumnDescription("PERS_ARCHIVDATUM", table, true, DanDate.class, true);
        column.setIsBewohnerRefreshRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_IK_NR_PFLEGEKASSE", table, true, 20, String.class, true);
        // With the ambulant module installed no since-version is set; otherwise V_4_3_0 is used,
        // the same choice as for the PK tariff column below.
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_DTA_TARIFBEREICH_SCHL_PK", table, true, 2, String.class, true);
        column.setArchivDisplayName(column.getDisplayName() + " SGB XI");
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        // These ten columns are added only when the ambulant module is installed, so on other
        // installations they are not part of the description at all.
        if (DanAmbulant.isModuleAmbulantInstalled()){
            column = new ColumnDescription("PERS_BEMERKUNG_LEIST_ANGEHOER", table, true, 4000, String.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_BEVORZUG_GESCHLECHT_MITA", table, true, 1, Geschlecht.class, true);
            column.addAllowedValue(Geschlecht.createMaennlichGeschlecht());
            column.addAllowedValue(Geschlecht.createWeiblichGeschlecht());
            table.addColumn(column);
            column = new ColumnDescription("PERS_EINSATZ_HINWEIS", table, true, 4000, String.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SCHLUESSEL_NR", table, true, 50, String.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SGB_V_KZ", table, true, Boolean.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SGB_XI_KZ", table, true, Boolean.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_HAUSWIRTSCHAFT_KZ", table, true, Boolean.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SONSTIGE_LEIST_KZ", table, true, Boolean.class, true);
            table.addColumn(column);
            // Latitude and longitude keep six decimals with a width argument of 3.
            column = new ColumnDescription("PERS_LATITUDE", table, true, 3, Double.class, true);
            column.setNumberOfDecimals(6);
            table.addColumn(column);
            column = new ColumnDescription("PERS_LONGITUDE", table, true, 3, Double.class, true);
            column.setNumberOfDecimals(6);
            table.addColumn(column);
        }
        // Always added, but tagged V_4_4_0 only when the ambulant module is absent.
        column = new ColumnDescription("PERS_BEM_KOSTENAUFTEILUNG", table, true, 4000, String.class, true);
        if (!DanAmbulant.isModuleAmbulantInstalled()){
            column.setSince(Version.V_4_4_0);
        }
        table.addColumn(column);
        // The BMI correction factor keeps four decimals with width 1; the biographical BMI further
        // down keeps two.
        column = new ColumnDescription("PERS_BMI_KORREKTURFAKTOR", table, true, 1, Double.class, true);
        column.setNumberOfDecimals(4);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEMERKUNG_GEWICHT", table, true, 4000, String.class, true);
        column.setSince(Version.V_5_2_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_ZUSATZ_GEWICHT", table, true, 3, Double.class, true);
        column.setSince(Version.V_5_0_05);
        column.setNumberOfDecimals(1);
        table.addColumn(column);
        // SEPA mandate reference and date are flagged for ZippZapp and Fibu like the other bank
        // data columns.
        column = new ColumnDescription("PERS_SEPA_MANDATSREFERENZ", table, true, 50, String.class, true);
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_SEPA_MANDATS_DATUM", table, true, DanDate.class, true);
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        // PERS_VERSION stores a PersonVersion value with width 2.
        column = new ColumnDescription("PERS_VERSION", table, true, 2, PersonVersion.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_LASTSCHRIFTTYP", table, true, 2, LastschriftTyp.class, true);
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        // The three PERS_SGBXI37_3 columns are added under the same module check as the
        // PERS_SGBXI37_3_IND index above; the timestamp also stores the time of day.
        if (DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled()){
            column = new ColumnDescription("PERS_SGBXI37_3_KZ", table, true, Boolean.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SGBXI37_3_HDZ", table, true, 30, String.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SGBXI37_3_TIMESTAMP", table, true, DanDate.class, true);
            column.setZeitSpeichern(true);
            table.addColumn(column);
        }
        // The prefixes "Krankenkassen-" and "Pflegekassen-" keep the two DTA Sammel flags apart in
        // archive displays; with a display name Y they become "Krankenkassen-Y" and
        // "Pflegekassen-Y".
        column = new ColumnDescription("PERS_DTASAMMEL_KZ", table, true, Boolean.class, true);
        column.setArchivDisplayName("Krankenkassen-" + column.getDisplayName());
        table.addColumn(column);
        column = new ColumnDescription("PERS_DTASAMMEL_PK_KZ", table, true, Boolean.class, true);
        column.setArchivDisplayName("Pflegekassen-" + column.getDisplayName());
        table.addColumn(column);
        // The folder type uses CannylineMappeTyp; the separate PERS_MAPPE_APP string column is
        // tagged V_5_0_05.
        column = new ColumnDescription("PERS_MAPPE", table, true, 2, CannylineMappeTyp.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_MAPPE_APP", table, true, 50, String.class, true);
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BMI_BIOGRAPHISCH", table, true, 2, Double.class, true);
        column.setNumberOfDecimals(2);
        table.addColumn(column);
        // DanBit column of width 31 whose individual flags are exposed by the six FUNC_COL_DTA
        // function columns right after the device column.
        column = new ColumnDescription("PERS_DTA_EINSTELLUNGEN", table, true, 31, DanBit.class, true);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        // Reference to a Geraet, tagged V_4_3_05.
        column = new ColumnDescription("PERS_GERA_ID", table, true, 15, Geraet.class, true);
        column.setSince(Version.V_4_3_05);
        table.addColumn(column);

        // Six function columns read single flags of PERS_DTA_EINSTELLUNGEN, each identified by the
        // number 0 to 5 in its last argument; a new flag needs an unused number, because two
        // columns with the same number would read the same flag.
        table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DTA_SGBXI_45B_ERLAUBT", table, "PERS_DTA_EINSTELLUNGEN", 0));
        table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DTA_ABTRETUNGSERKLAERUNG", table, "PERS_DTA_EINSTELLUNGEN", 1));
        table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DTA_VERSORGUNGSZEITRAUM_HILFSMITTEL", table, "PERS_DTA_EINSTELLUNGEN", 2));
        table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DTA_WACHKOMA_ERLAUBT", table, "PERS_DTA_EINSTELLUNGEN", 3));
        table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DTA_WACHKOMA_GESAMTBETRAG", table, "PERS_DTA_EINSTELLUNGEN", 4));
    table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_SEPARATE_RECHNUNG_SGBXI_43C", table, "PERS_DTA_EINSTELLUNGEN", 5));

        // The vital value filter flags take their names from the FUNC_COL_DATA_VITALWERTE_FILTER
        // constants and pass no number, unlike the DTA flags above.
        column = new ColumnDescription("PERS_VITALWERTE_FILTER", table, true, DanBit.class, true);
        table.addColumn(column);
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_RR, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_PULS, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_TEMPERATUR, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_TENDENZ, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_GROESSE, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_BMI, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MG, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MMOL, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_URIN, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_QUICKWERT, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_SAUERS_SAETTIG, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_ATEMFREQUENZ, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_BEWUSSTSEIN, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_GRUND, table, "PERS_VITALWERTE_FILTER"));
        
        // Records who requested deletion and who archived, as 30-character strings, plus the time
        // of the last archiving; all three are tagged V_4_3_0.
        column = new ColumnDescription("PERS_LOESCHEN_VON", table, true, 30, String.class, true);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_LETZTE_ARCHIVIERUNG_UM", table, true, DanDate.class, true);
        column.setZeitSpeichern(true);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_ARCHIV_VON", table, true, 30, String.class, true);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);

        // Consent flag created with false as third argument and defaulting to false.
        column = new ColumnDescription("PERS_EINWILLIGUNG_KZ", table, false, Boolean.class, true);
        column.setDefaultValue(Boolean.FALSE);
        column.setSince(Version.V_4_4_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_KEIN_WIEGEN", table, true, 2, KeinWiegenTyp.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        // Pseudonym number with width 8 and a maximum of 999999; FUNC_COL_PERS_PSEUDONYM at the
        // end lists it as its source.
        column = new ColumnDescription("PERS_QI_PSEUDONYM", table, true, 8, Long.class, true);
        column.setSince(Version.V_4_4_05);
        column.setMaximumLimit(new Long(999999));
        table.addColumn(column);
        // Added only when the ambulant module is installed, like the other module-dependent
        // columns.
        if (DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled()){
        column = new ColumnDescription("PERS_DIENSTPLAN_ISTZEIT_KZ", table, true, Boolean.class, true);
        column.setSince(Version.V_4_4_0);
        table.addColumn(column);
        }
        // Two DanBit documentation tab columns plus a time-stored date and a 30-character initials
        // column; the two DanBit columns are registered with the ignoring archive handler above.
        column = new ColumnDescription("PERS_TABS_DOKU_1", table, true, DanBit.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_TABS_DOKU_2", table, true, DanBit.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_TABS_DOKU_DATUM", table, true, DanDate.class, true);
        column.setZeitSpeichern(true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_TABS_DOKU_HDZ", table, true, 30, String.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_FAHRT_ENTFERNUNG", table, true, 3, Double.class, true);
        column.setNumberOfDecimals(2);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        // Flags column whose number 0 is exposed as FUNC_COL_PERS_ZZKEINE_DIAGNOSEN right after
        // it.
        column = new ColumnDescription("PERS_TRIFFT_NICHT_ZU", table, true, DanBit.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        FunctionColumn lFuncCol = new FunctionColumnDanBit("FUNC_COL_PERS_ZZKEINE_DIAGNOSEN", table, "PERS_TRIFFT_NICHT_ZU", 0);
        table.addFunctionColumn(lFuncCol);

        // Fibu client number as a Long with width 18, wider than the account number columns of
        // width 12.
        column = new ColumnDescription("PERS_FIBU_KLIENT_NR", table, true, 18, Long.class, true);
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        // Typed as an Aufenthaltsort reference; it is also registered above as a RESTRICT
        // self-reference of Person.
        column = new ColumnDescription("PERS_PERSWUNSCH_KH_ID", table, true, 15, Aufenthaltsort.class, true );
        column.setSince(Version.V_5_0_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_SPRACHE_ID", table, true, 15, Staat.class, true );
        column.setSince(Version.V_5_0_0);
        table.addColumn(column);
        // Registered with the ignoring archive handler above.
        column = new ColumnDescription("PERS_PROBLEM_NR_BEDARF_MEDI", table, true, 4, Long.class, true );
        column.setSince(Version.V_5_0_0);
        table.addColumn(column);
        // Invoice e-mail flag, Leitweg id and VAT id are all tagged V_5_0_05.
        column = new ColumnDescription("PERS_EMAIL_RECHNUNG_KZ", table, true, Boolean.class, true );
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_LEITWEGID", table, true, 50, String.class, true );
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_UMSATZSTEUER_ID_NR", table, true, 50, String.class, true );
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_LETZTER_STUHLGANG", table, true, 2, Long.class, true );
        column.setSince(Version.V_5_1_0);
        table.addColumn(column);
        // Each function column gets a name, width, value type and source columns, and its getValue
        // receives the object, an optional period and an optional key date. This one gives the age
        // on the key date and requires a NatuerlichePerson, otherwise the cast fails.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ALTER", table, 6, Long.class, new String[]{"PERS_GEBURTSDATUM"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    return ((NatuerlichePerson)pBO).getAlterAuf(pStichtag);
                }
            }
        );
        // Age at the end of the given period; without a period there is no end date, so the value
        // is null rather than an age on some other day.
        table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_ALTER_LBIS", table, 6, Long.class, new String[]{"PERS_GEBURTSDATUM"}){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                        if (pZeitPeriode == null){
                            return null;
                        }
                        return ((NatuerlichePerson)pBO).getAlterAuf(pZeitPeriode.getBis());
                    }
                }
            );
        // Name text from getNachnameVorname, listing both name columns as its sources.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_NACHNAME_VORNAME", table, 50, String.class, new String[]{"PERS_NACHNAME", "PERS_VORNAME"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Person person = (Person)pBO;
                    return person.getNachnameVorname();
                }
            }
        );
        // Bed, unit, group and area columns all read the current bed occupancy and ignore period
        // and key date, so a report for a past key date still shows the current placement; with no
        // current occupancy the value is null and the object must be a Bewohner.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_BETT", table, 50, Bett.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    BelegungsInfo belegung = bewohner.getAktuelleBettenbelegung();
                    if (belegung == null){
                        return null;
                    }
                    return belegung.getBett();
                }
            }
        );
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_WOHNEINHEIT", table, 50, Wohneinheit.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    BelegungsInfo belegung = bewohner.getAktuelleBettenbelegung();
                    if (belegung == null){
                        return null;
                    }
                    return belegung.getWohneinheit();
                }
            }
        );
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_WOHNGRUPPE", table, 50, Wohngruppe.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    BelegungsInfo belegung = bewohner.getAktuelleBettenbelegung();
                    if (belegung == null){
                        return null;
                    }
                    return belegung.getWohngruppe();
                }
            }
        );
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_WOHNBEREICH", table, 50, Wohnbereich.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    BelegungsInfo belegung = bewohner.getAktuelleBettenbelegung();
                    if (belegung == null){
                        return null;
                    }
                    return belegung.getWohnbereich();
                }
            }
        );
        // Falls back in three steps: the resident's own extension, then the telephone of the
        // currently occupied bed, then the unit's extension. With an empty own value, a bed
        // without telephone and a unit extension 12, the result is 12. A value counts only when
        // DanUtil.isNotEmpty accepts it; without any, the result is null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_DURCHWAHL", table, 20, String.class, new String[]{"PERS_ID", "PERS_DURCHWAHL"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner lBewohner = (Bewohner)pBO;
                    String lDurchwahl = lBewohner.getDurchwahl();
                    if ((lDurchwahl != null) && DanUtil.isNotEmpty(lDurchwahl)){
                        return lDurchwahl;
                    }
                    BelegungsInfo lBelegung = lBewohner.getAktuelleBettenbelegung();
                    if (lBelegung != null){
                        Bett lBett = lBelegung.getBett();
                        if (lBett != null){
                            lDurchwahl = lBett.getTelefon();
                            if ((lDurchwahl != null) && DanUtil.isNotEmpty(lDurchwahl)){
                                return lDurchwahl;
                            }
                        }
                        Wohneinheit lWohneinheit = lBelegung.getWohneinheit();
                        if (lWohneinheit != null){
                            lDurchwahl = lWohneinheit.getDurchwahl();
                            if ((lDurchwahl != null) && DanUtil.isNotEmpty(lDurchwahl)){
                                return lDurchwahl;
                            }
                        }
                    }
                    return null;
                }
            }
        );
        // Current admission state from getAufnahmeZeit, without regard to period or key date.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_AKTUELL", table, 13, AufnahmeZeit.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    return bewohner.getAufnahmeZeit();
                }
            }
        );
        // Admission on the key date; objects that are not Bewohner give null, and an exception is
        // printed and also gives null, so null covers both cases.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_AUFGENOMMEN", table, 1, Boolean.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                	if (pBO instanceof Bewohner){
                		try {
							return Aufnahmehistorie.isAufgenommen((Bewohner)pBO, pStichtag);
						} catch (Exception e) {
			        		ErrorHandling.printStackTraceOfException(e);
						}
                	}
                    return null;
                }
            }
        );
        // Admission within the period from getVon to getBis; the period is read inside the try, so
        // any exception raised there or in the lookup is printed and yields null.
        table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_AUFGENOMMEN_LISTENZEITRAUM", table, 1, Boolean.class, new String[]{"PERS_ID"}){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    	if (pBO instanceof Bewohner){
                    		try {
    							return Aufnahmehistorie.isAufgenommen((Bewohner)pBO, false, pZeitPeriode.getVon(), pZeitPeriode.getBis());
    						} catch (Exception e) {
    			        		ErrorHandling.printStackTraceOfException(e);
    						}
                    	}
                        return null;
                    }
                }
            );
        // Current care level from the current history entry; the key-date variant below looks the
        // history up by object id instead.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_PFLEGESTUFE", table, 50, Pflegestufe.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Pflegestufenhistorie historie = bewohner.getAktuellePflegestufenhistorie();
                    if (historie == null){
                        return null;
                    }
                    return historie.getPflegestufe();
                }
            }
        );
        // Static lookup by object id and key date; exceptions are printed and turned into null.
        table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_PFLEGESTUFE_STICHTAG", table, 50, Pflegestufe.class, new String[]{"PERS_ID"}){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    	try {
                    		Pflegestufenhistorie historie = Pflegestufenhistorie.getPflegestufenhistorieVon(pBO.getId(), pStichtag);
   
	                        if (historie == null){
	                            return null;
	                        }
	                        return historie.getPflegestufe();
                    	} catch(Exception e) {
                    		ErrorHandling.printStackTraceOfException(e);
                    		return null;
                    	}
                    }
                }
            );
        // Care type from the current admission history, null when there is none.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_PFLEGEART", table, 50, Pflegeart.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Aufnahmehistorie historie = bewohner.getAktuelleAufnahmehistorie();
                    if (historie == null){
                        return null;
                    }
                    return historie.getPflegeart();
                }
            }
        );
        // Key-date variant reading the admission history that carries a care type, with false
        // passed unchanged to the lookup; exceptions give null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_PFLEGEART_STICHTAG", table, 50, Pflegeart.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    try {
                        Aufnahmehistorie lHistorie = Aufnahmehistorie.getAufnahmehistorieMitPflegeartVon(pBO.getId(), pStichtag, false);
                        if (lHistorie == null){
                            return null;
                        }
                        return lHistorie.getPflegeart();
                    } catch(Exception e) {
                        ErrorHandling.printStackTraceOfException(e);
                        return null;
                    }
                }
            }
        );
        // getValue returns null for every object, so no per-row value comes from here;
        // setFilterIstListe is set on the column before it is added.
        FunctionColumn funcColumn = new FunctionColumn("FUNC_COL_SACHKONTO_VERWAHRGELD", table, 10, Sachkonto.class, new String[0]){
            public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                return null;
            }
        };
        funcColumn.setFilterIstListe(true);
        table.addFunctionColumn(
            funcColumn
        );
        // Area text via DanReport.getWohnbereich; unlike most columns here an exception is
        // swallowed without printing and gives null, which includes a failed cast for objects that
        // are not Bewohner.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_WOHNBEREICH_TOSTRING", table, 50, String.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                	try{
                    return DanReport.getWohnbereich((Bewohner)pBO);
                	} catch (Exception e){
                		return null;
                	}
                }
            }
        );
        // Age reached on the birthday that Person.getGeburtstag returns for the chosen period;
        // null when no birth date is stored.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ALTER_GEBURTSTAG", table, 6, Long.class, new String[]{"PERS_GEBURTSDATUM"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    NatuerlichePerson lPerson = (NatuerlichePerson) pBO;
                    DanDate lGeburtsdatum = lPerson.getGeburtsdatum();
                    if (lGeburtsdatum == null){
                        return null;
                    }
                    if (pZeitPeriode != null && pStichtag != null){
                    	new Exception("Not implemented").printStackTrace();
                    	//TODO: program
                    	return null;
                    }
                    // Given period first, else a ZeitPeriode built from the key date, else null,
                    // which is passed on to getGeburtstag unchanged.
                    ZeitPeriode lPeriode;
                    if (pZeitPeriode != null) {
                    	lPeriode = pZeitPeriode;
                    } else if (pStichtag != null){
                    	lPeriode = new ZeitPeriode(pStichtag);
                    } else {
                    	lPeriode = null;
                    }
                    DanDate lGeburtstag = Person.getGeburtstag(pBO, lPeriode);
                    return lGeburtsdatum.getAlterAuf(lGeburtstag);
                }
            }
        );
        // Uses the same period selection as the age column above, but returns the birthday date
        // itself.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_GEBURTSTAG", table, 6, DanDate.class, new String[]{"PERS_GEBURTSDATUM"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    if (pZeitPeriode != null && pStichtag != null){
                    	new Exception("Not implemented").printStackTrace();
                    	//TODO: program
                    	return null;
                    }
                    ZeitPeriode lPeriode;
                    if (pZeitPeriode != null) {
                    	lPeriode = pZeitPeriode;
                    } else if (pStichtag != null){
                    	lPeriode = new ZeitPeriode(pStichtag);
                    } else {
                    	lPeriode = null;
                    }
                    return Person.getGeburtstag(pBO, lPeriode);
                }
            }
        );
        // Value from Verwahrgeldkasse.readAnfangsbestand with period and key date passed unchanged
        // and null as fourth argument; non-Bewohner objects and exceptions give null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_VWKASSE_ANFANG", table, 10, Money.class, new String[0]){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    if (!(pBO instanceof Bewohner)) return null;
                    try {
						return Verwahrgeldkasse.readAnfangsbestand((Bewohner) pBO, pZeitPeriode, pStichtag, null);
					} catch (Exception e) {
			    		ErrorHandling.printStackTraceOfException(e);
			    		return null;
					}
                }
            }
        );
        // Application date from getBeantragtAm of the current admission history, null without one.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_AUHI_ANTRAGSDATUM", table, 50, DanDate.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Aufnahmehistorie historie = bewohner.getAktuelleAufnahmehistorie();
                    if (historie == null){
                        return null;
                    }
                    return historie.getBeantragtAm();
                }
            }
        );
        // Falls back to FALSE instead of null for non-Bewohner objects and after a printed
        // exception, matching setCanBeNull(false) set below.
        FunctionColumn lColumnAbwesend = new FunctionColumn("FUNC_COL_ABWESEND", table, 1, Boolean.class, new String[0]){
        	public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
        		try {
					if (pBO instanceof Bewohner){
						return Abwesenheit.isAbwesenheitExists((Bewohner)pBO, pStichtag);
					}
				} catch (Exception e) {
		    		ErrorHandling.printStackTraceOfException(e);
				}
                return Boolean.FALSE;
            }
        };
        lColumnAbwesend.setCanBeNull(false);
        table.addFunctionColumn(lColumnAbwesend);
        // Default filter keeps only rows with PERS_AKTUELL_KZ set to yes; table.getColumn must
        // find that column, so this call has to stay after its addColumn.
        table.setDefaultFilter(
            new DanRFilter[]{
                new DanRFilter(
                    table.getColumn("PERS_AKTUELL_KZ"),
                    FilterTyp.GLEICH_JA,
                    null
                )
            }
        );
        // The address columns read the resident's address person through getAdressPerson and list
        // RECHNUNG_HEIM_KZ among their sources; a missing address person gives null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_ORT", table, 50, String.class, new String[]{"PERS_ORT", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Person lAdressPerson = bewohner.getAdressPerson();
                    if (lAdressPerson != null){
                        return lAdressPerson.getOrt();
                    }
                    return null;
                }
            }
        );
        // Liefert das Kuerzel des Landes der Adressperson des Bewohners.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_LAND", table, 3, String.class, new String[]{"PERS_LAND_ID", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Person lAdressPerson = bewohner.getAdressPerson();
                    if (lAdressPerson != null){
                        // Both a missing address person and a missing country give null; the
                        // column width of 3 holds the short code.
                        Staat lLand = lAdressPerson.getLand();
                        if (lLand != null){
                            return lAdressPerson.getLand().getKuerzel();
                        }
                    }
                    return null;
                }
            }
        );
        // Same lookup as the short code column above but returns the country name in a column of
        // width 50.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_LAND_NAME", table, 50, String.class, new String[]{"PERS_LAND_ID", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Person lAdressPerson = bewohner.getAdressPerson();
                    if (lAdressPerson != null){
                        Staat lLand = lAdressPerson.getLand();
                        if (lLand != null){
                            return lAdressPerson.getLand().getName();
                        }
                    }
                    return null;
                }
            }
        );
        // Street of the address person, null when there is none.
        table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_ADRESS_STRASSE", table, 50, String.class, new String[]{"PERS_STRASSE", "RECHNUNG_HEIM_KZ"}){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                        Bewohner bewohner = (Bewohner)pBO;
                        Person lAdressPerson = bewohner.getAdressPerson();
                        if (lAdressPerson != null){
                            return lAdressPerson.getStrasse();
                        }
                        return null;
                    }
                }
            );
        // Postcode of the address person with width 8, null when there is none.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_POSTLEITZAHL", table, 8, String.class, new String[]{"PERS_POSTLEITZAHL", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Person lAdressPerson = bewohner.getAdressPerson();
                    if (lAdressPerson != null){
                        return lAdressPerson.getPostleitzahl();
                    }
                    return null;
                }
            }
        );
        // Unlike the other address columns this one consults no address person: it returns the
        // resident's own postbox, and only when getRechnungVerbleibtImHeim is true, otherwise
        // null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_POSTFACH", table, 8, String.class, new String[]{"PERS_POSTFACH", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner lBewohner = (Bewohner)pBO;
                    if (lBewohner.getRechnungVerbleibtImHeim()){
                        return lBewohner.getPostfach();
                    }
                    return null;
                }
            }
        );
        // Room text of width 124, only when the invoice stays in the home and a current occupancy
        // with a unit exists; the unit formats itself through toStringForWohneinheitModel.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_ZIMMER", table, 124, String.class, new String[]{"PERS_STRASSE", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner lBewohner = (Bewohner)pBO;
                    if (lBewohner.getRechnungVerbleibtImHeim()) {
                        BelegungsInfo lBelegungsinfo = lBewohner.getAktuelleBettenbelegung();
                        if (lBelegungsinfo != null && lBelegungsinfo.getWohneinheit() != null) {
                            return lBelegungsinfo.getWohneinheit().toStringForWohneinheitModel();
                        }
                    }
                    return null;
                }
            }
        );
        // A missing key date is replaced by Uhr.getTime, so without one the answer refers to the
        // current time; exceptions give FALSE rather than null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_BESCHRAENKTE_ALLTAGSKOMPETENZ", table, 1, Boolean.class, new String[0]){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    try {
                        Bewohner bewohner = (Bewohner)pBO;
                        DanDate lStichtag = pStichtag;
                        if (lStichtag == null){
                            lStichtag = Uhr.getTime();
                        }
                        return bewohner.isBeschraenkteAlltagskompetenz(lStichtag);
                    } catch(Exception e) {
                        ErrorHandling.printStackTraceOfException(e);
                        return Boolean.FALSE;
                    }
                }
            }
        );
        
        // Latest anamnesis type of the resident from Anamnese_Ordnung.getLastAnamneseTyp;
        // exceptions give null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_AKTUELLER_ANAMNESETYP", table, 1, AnamneseTyp.class, new String[0]){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    try {
                        Bewohner lBewohner = (Bewohner)pBO;
                        return Anamnese_Ordnung.getLastAnamneseTyp(lBewohner);
                    } catch(Exception e) {
                        ErrorHandling.printStackTraceOfException(e);
                        return null;
                    }
                }
            }
        );
        // The two interface columns exist only when CustomID328288.isEditOderSchnittstelle is true
        // at build time.
        if (CustomID328288.isEditOderSchnittstelle()){
            // Returns the stored PERS_FIBU_KONTO_NR value through getValue; exceptions are printed
            // and give null.
            table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_SCHNITTSTELLE_DEBNR", table, 1, String.class, new String[]{"PERS_FIBU_KONTO_NR"}){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                        try {
                            Bewohner lBewohner = (Bewohner)pBO;
                            return lBewohner.getValue("PERS_FIBU_KONTO_NR");
                        } catch(Exception e) {
                            ErrorHandling.printStackTraceOfException(e);
                            return null;
                        }
                    }
                }
            );
            // The value depends only on the current mandant of the connection, not on the row; the
            // number is turned into text and filled to four characters with "0".
            table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_SCHNITTSTELLE_PROFITCENTER", table, 1, String.class, new String[0]){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                        try {
                            return DanUtil.fillWith("" + Application.getDanConnectionWhenInstance().getCurrentMandant().getAlloheimProfitcenterNummer(), 4, "0");
                        } catch(Exception e) {
                            ErrorHandling.printStackTraceOfException(e);
                            return null;
                        }
                    }
                }
            );
        }

        // Report function columns that only receive a name and a value class here; no getValue is
        // defined for them in this method.
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_MART", table, MassnahmeArt.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_DAUERSIGNAL", table, Dauersignal.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_MONEY", table, Money.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_PROTOKOLLART", table, DanRBewohnerMitSonderprotokollenProtokollart.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_FILTER", table, Object.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_SERIENBRIEF_VORLAGE", table, Object.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN", table, Boolean.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_LEISTUNG", table, Leistung.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_SGBXI_KLIENTEN", table, WBModuleAmAbrBridge.VersorgungData.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE", table, Pflegekasse.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT", table, Sozialamt.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_DARSTELLUNG_TYP", table, DanRKostendeckungSoll_Ist.DarstellungReportTyp.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_BUDGETUEBERSICHT", table, BudgetKennzeichen.class));
        
        // Full pseudonym of the resident for the current mandant of the application connection,
        // passing null for the two further arguments.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_PERS_PSEUDONYM", table, 12, String.class, new String[]{"PERS_QI_PSEUDONYM"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner lBewohner = (Bewohner)pBO;
                    return lBewohner.getPseudonymKomplett(Application.getInstance().getDanConnection().getCurrentMandant(), null, null);
                }
            }
        );
        // Attention: always add new columns before
        DanNewFrameworkReference.getInstance().installClassicDatabaseTableColumns(table);
       
        // The description now includes the framework columns installed just before; callers
        // receive a new instance on each call.
        return table;
    }
	
	/**
	 * Finds the next birthday on or after a reference date: the current time when no period is
	 * given, else the period's start, else one year before the period's end. The cast means pBO
	 * must be a NatuerlichePerson, otherwise a ClassCastException is thrown.
	 */
	private static final DanDate getGeburtstag(BusinessObject pBO, ZeitPeriode pZeitPeriode)
	{
		NatuerlichePerson lPerson = (NatuerlichePerson)pBO;
		
		DanDate lGeburtsdatum = lPerson.getGeburtsdatum();
		if (lGeburtsdatum==null) return null;
		
		DanDate lVon = null;
		if (pZeitPeriode==null)
		{
			lVon = lGeburtsdatum.getDateWithYearAfterDate(Uhr.getTime()); 
		}
		else if (pZeitPeriode.getFilterVon()!=null )
		{
			lVon = lGeburtsdatum.getDateWithYearAfterDate(pZeitPeriode.getFilterVon());
		}
		else if (pZeitPeriode.getFilterBis() !=null)
		{
			// The clone keeps decrementYears from changing the period's own end date.
			lVon = pZeitPeriode.getFilterBis().clone();
			lVon.decrementYears(1);
		}
	
		DanDate lGeburtstag = lGeburtsdatum.getDateWithYearAfterDate(lVon);
		// A computed date earlier than the birth date itself is rejected, so the method returns
		// null instead.
		if (lGeburtstag.isGreaterThanOrEqualTo(lGeburtsdatum))
		{
			return lGeburtstag;
		}
		else 
			return null;
	}

	/**
	 * Builds "<alias>.PERS_ID = <formatted id>" and returns the first row of the joined query, or
	 * null when no row matches.
	 */
	public static Person getPersonMitAnredeUndTitel(Long personId) throws Exception{

		String persAlias = BusinessObject.getTableDescription(Person.class).getAlias();

		ArrayList lList=queryPersonenMitAnredeUndTitel(persAlias+"."+"PERS_ID"+" = "+
				BusinessObjectUtil.getFormat().formatLong(personId), "");
		
		if(lList!=null && lList.size()>0) return (Person)lList.get(0);
		else return null;
	}
	
	/**
	 * Joins Titel and Anrede through the person's foreign-key columns, so each returned Person
	 * carries those objects. The where clause is used exactly as passed, and an empty order clause
	 * leaves the order to the database.
	 */
	private static ArrayList queryPersonenMitAnredeUndTitel(String whereClause, String orderByClause) throws Exception
	{
		QueryDefinition personQuery=new QueryDefinition(Person.class);
		QueryDefinition anredeQuery = new QueryDefinition(Anrede.class);
		QueryDefinition titelQuery = new QueryDefinition(Titel.class);
		
		personQuery.addJoinQuery("PERS_TITE_ID", titelQuery);
		personQuery.addJoinQuery("PERS_ANRE_ID", anredeQuery);
		
		personQuery.setWhereClause(whereClause);
		personQuery.setOrderByClause(orderByClause);

		return personQuery.executeQuery();
	}
	
	/**
	 * Same lookup as getPersonMitAnredeUndTitel, with the Staat from PERS_LAND_ID also joined.
	 */
	public static Person getPersonMitAnredeTitelUndLand(Long personId) throws Exception{

		String persAlias = BusinessObject.getTableDescription(Person.class).getAlias();

		ArrayList lList=queryPersonenMitAnredeTitelUndLand(persAlias+"."+"PERS_ID"+" = "+
				BusinessObjectUtil.getFormat().formatLong(personId), "");
		
		if(lList!=null && lList.size()>0) return (Person)lList.get(0);
		else return null;
	}
	
	/**
	 * Loads one person with the Bank referenced by RECHNUNG_BANK_ID joined; returns null when the
	 * id matches no row.
	 */
	public static Person getPersonMitBank(Long personId) throws Exception{

		String persAlias = BusinessObject.getTableDescription(Person.class).getAlias();

		ArrayList lList=queryPersonenMitBank(persAlias+"."+"PERS_ID"+" = "+
				BusinessObjectUtil.getFormat().formatLong(personId), "");
		
		if(lList!=null && lList.size()>0) return (Person)lList.get(0);
		else return null;
	}
	
	private static ArrayList queryPersonenMitBank(String whereClause, String orderByClause) throws Exception
	{
		QueryDefinition personQuery=new QueryDefinition(Person.class);
		QueryDefinition bankQuery = new QueryDefinition(Bank.class);
		
		personQuery.addJoinQuery("RECHNUNG_BANK_ID", bankQuery);
		
		personQuery.setWhereClause(whereClause);
		personQuery.setOrderByClause(orderByClause);

		return personQuery.executeQuery();
	}
	
	/**
	 * Like queryPersonenMitAnredeUndTitel, with a third join from PERS_LAND_ID to Staat.
	 */
	private static ArrayList queryPersonenMitAnredeTitelUndLand(String whereClause, String orderByClause) throws Exception
	{
		QueryDefinition personQuery=new QueryDefinition(Person.class);
		QueryDefinition anredeQuery = new QueryDefinition(Anrede.class);
		QueryDefinition titelQuery = new QueryDefinition(Titel.class);
		QueryDefinition landQuery = new QueryDefinition(Staat.class);
		
		personQuery.addJoinQuery("PERS_TITE_ID", titelQuery);
		personQuery.addJoinQuery("PERS_ANRE_ID", anredeQuery);
		personQuery.addJoinQuery("PERS_LAND_ID", landQuery);
		
		personQuery.setWhereClause(whereClause);
		personQuery.setOrderByClause(orderByClause);

		return personQuery.executeQuery();
	}

	/**
	 * Loads contact columns plus title and salutation names for the given ids on the caller's
	 * connection. A second query then fetches the Fachgebiet for those persons whose type is ARZT
	 * and writes it into each matching Person under PERS_FACH_ID.
	 */
	public static ArrayList<Person> queryPersonenWeb(ArrayList<Long> pPersIdList, DanConnection pDanConnection) throws Exception{
		QueryDefinition lPersonQuery = new QueryDefinition(Person.class);
		
		lPersonQuery.addWantedColumn("PERS_NACHNAME");
		lPersonQuery.addWantedColumn("PERS_VORNAME");
		lPersonQuery.addWantedColumn("TELEFON_DIENSTLICH");
		lPersonQuery.addWantedColumn("TELEFON_PRIVAT");
		lPersonQuery.addWantedColumn("HANDY_DIENSTLICH");
		lPersonQuery.addWantedColumn("HANDY_PRIVAT");
		lPersonQuery.addWantedColumn("PERS_EMAIL");
		lPersonQuery.addWantedColumn("PERS_PTYP_ID");
		
		QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
		lTitelQuery.addWantedColumn("TITE_BEZEICHNUNG");
		lPersonQuery.addJoinQuery("PERS_TITE_ID",lTitelQuery);
		
		QueryDefinition lAnredeQuery = new QueryDefinition(Anrede.class);
		lAnredeQuery.addWantedColumn("ANRE_BEZEICHNUNG");
		lPersonQuery.addJoinQuery("PERS_ANRE_ID", lAnredeQuery);
		
		
		ArrayList<Person> lPersonen = lPersonQuery.executeQuery(pDanConnection, "PERS_ID", pPersIdList);
		ArrayList<Long> lAerzteIds = new ArrayList<Long>();
		// Keyed by id, so each Arzt row from the second query can be paired with the Person object
		// already in lPersonen.
		Map<Long,Person> lAerzteMap = new HashMap<Long, Person>();
		
		for(Person lPerson : lPersonen){
			if(Personentyp.ARZT.equals(lPerson.getPersonentyp())){
				lAerzteIds.add(lPerson.getId());
				lAerzteMap.put(lPerson.getId(), lPerson);
			}
		}
		
		QueryDefinition lAerzteQuery = new QueryDefinition(Arzt.class);
		lAerzteQuery.addWantedColumn("PERS_ID");
		
		QueryDefinition lFachgebietQuery = new QueryDefinition(Fachgebiet.class);
		lFachgebietQuery.addWantedColumn("FACH_BEZEICHNUNG");
		
		lAerzteQuery.addJoinQuery("PERS_FACH_ID", lFachgebietQuery);
		
		// Only the ids collected in lAerzteIds are passed as PERS_ID values, so each returned Arzt
		// has a key in lAerzteMap.
		ArrayList<Arzt> lAerzteMitFachgebiet = (ArrayList<Arzt>)lAerzteQuery.executeQuery(pDanConnection, "PERS_ID", lAerzteIds);
		
		for(Arzt lArzt : lAerzteMitFachgebiet){
			lAerzteMap.get(lArzt.getId()).setValue("PERS_FACH_ID", lArzt.getFachgebiet());
		}
		
		
		return lPersonen;
	}
	
	/**
	 * Returns every person type except MITARBEITER and GRUPPEN_BEWOHNER from the short query, then
	 * adds the employees from Mitarbeiter.queryMitarbeiterShort. The combined list is re-sorted
	 * with the elements' natural ordering, because each part was sorted separately.
	 */
	public static ArrayList queryPersonenShort() throws Exception
	{
		// The fragment starts with " AND " because queryPersonenShort appends it directly after
		// the current-mandant condition.
		String whereClause = " AND "+ "PERS_PTYP_ID"+" != "+
			BusinessObjectUtil.getFormat().formatLong(Personentyp.MITARBEITER.getDatabaseTag())+
			" AND "+ "PERS_PTYP_ID"+" != "+
			BusinessObjectUtil.getFormat().formatLong(Personentyp.GRUPPEN_BEWOHNER.getDatabaseTag());
		
		ArrayList sonstige = queryPersonenShort(whereClause, false, false, false);
	
		ArrayList mitarbeiter = Mitarbeiter.queryMitarbeiterShort();
		sonstige.addAll(mitarbeiter);
		Collections.sort(sonstige);
		
		return sonstige;
	}
	
	/**
	 * Lists persons with a FIBU account number, optionally bounded by two report filters. Each
	 * filter is applied only when its value is a Long, and its filter type's database tag supplies
	 * the comparison operator.
	 */
	public static ArrayList<Person> queryPersonenShortForDebitorListe(DanRFilter pVon, DanRFilter pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// With von = 1000 and no bis filter, lZusatzWhere becomes "PERS_FIBU_KONTO_NR IS NOT NULL
		// AND PERS_FIBU_KONTO_NR" + tag + "1000". The replaceAll below turns a copy of it into the
		// same test on PERS_FIBU_KONTO_2.
		String lZusatzWhere = "PERS_FIBU_KONTO_NR" +" IS NOT NULL ";
		if (pVon!=null && pVon.getValue() !=null && pVon.getValue() instanceof Long)
		{
			lZusatzWhere += " AND "+ "PERS_FIBU_KONTO_NR" + pVon.getFilterTyp().getDatabaseTag()+lFormat.formatLong((Long)pVon.getValue());
		}
		if (pBis!=null && pBis.getValue() !=null && pBis.getValue() instanceof Long)
		{
			lZusatzWhere += " AND "+ "PERS_FIBU_KONTO_NR" + pBis.getFilterTyp().getDatabaseTag()+lFormat.formatLong((Long)pBis.getValue());
		}
		// match either the first or the second FIBU account number
		String lWhereClause = " AND " +" ( " +
				" ( "+lZusatzWhere +" ) " +
				" OR " +
				" ( "+lZusatzWhere.replaceAll("PERS_FIBU_KONTO_NR", "PERS_FIBU_KONTO_2")+" )" +
						" ) ";
		// pWithBothFibuNr is true so that PERS_FIBU_KONTO_2 is also loaded for the matched rows.
		return queryPersonenShort(lWhereClause, false, false, true);		
	}
	
	/**
	 * Reloads only the name and FIBU number for pPerson's id. When no row matches, the argument
	 * itself is returned, so the caller never gets null back for a non-null person.
	 */
	public static Person getPersonShort(Person pPerson) throws Exception {
		QueryDefinition  personQuery = new QueryDefinition(Person.class);
		personQuery.addWantedColumn("PERS_VORNAME");
		personQuery.addWantedColumn("PERS_NACHNAME");
		personQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		personQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("PERS_ID", pPerson));
		
		ArrayList liste = personQuery.executeQuery();
		if (liste.isEmpty()) {
			return pPerson;
		} else {
			return (Person)liste.get(0);	
		}
	}
	
	/**
	 * Same pattern as getPersonShort with the second FIBU number, both IK numbers and the person
	 * type; returns pPerson unchanged when no row matches.
	 */
	public static Person getPersonMitFIBUNummern(Person pPerson) throws Exception {
		QueryDefinition  personQuery = new QueryDefinition(Person.class);
		personQuery.addWantedColumn("PERS_VORNAME");
		personQuery.addWantedColumn("PERS_NACHNAME");
		personQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		personQuery.addWantedColumn("PERS_FIBU_KONTO_2");
		personQuery.addWantedColumn("PERS_IK_NR");
		personQuery.addWantedColumn("PERS_IK_NR_PFLEGEKASSE");
		personQuery.addWantedColumn("PERS_PTYP_ID");
		personQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("PERS_ID", pPerson));
		
		ArrayList liste = personQuery.executeQuery();
		if (liste.isEmpty()) {
			return pPerson;
		} else {
			return (Person)liste.get(0);	
		}
	}

	
	/**
	 * Loads the name, address, country and salutation columns for pPerson's id; returns pPerson
	 * itself when no row matches.
	 */
	public static Person getPersonFuerSerienbrief(Person pPerson) throws Exception
	{
		QueryDefinition  lPersonQuery = new QueryDefinition(Person.class);
		
		lPersonQuery.addWantedColumn("PERS_VORNAME");
		lPersonQuery.addWantedColumn("PERS_NACHNAME");
		lPersonQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		lPersonQuery.addWantedColumn("PERS_STRASSE");
		lPersonQuery.addWantedColumn("PERS_LAND_ID");
		lPersonQuery.addWantedColumn("PERS_POSTLEITZAHL");
		lPersonQuery.addWantedColumn("PERS_ORT");
		lPersonQuery.addWantedColumn("PERS_ANRE_ID");
		lPersonQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("PERS_ID", pPerson));
		
		ArrayList lListe = lPersonQuery.executeQuery();
		if (lListe.isEmpty())
		{
			return pPerson;
		}
		else
		{
			return (Person)lListe.get(0);
		}
	}
	
	/**
	 * Central short query: it loads a few columns, restricts the rows to the current mandant plus
	 * pZusatzWhere, and sorts them in Java. pZusatzWhere must be empty or begin with " AND ",
	 * because it is concatenated straight after the mandant condition.
	 */
	protected static ArrayList queryPersonenShort(String pZusatzWhere, boolean pOrderByFibuNr, boolean pMitTitel, boolean pWithBothFibuNr) throws Exception
	{
		QueryDefinition  personQuery = new QueryDefinition(Person.class);
		if(pMitTitel){
			QueryDefinition titelQuery = new QueryDefinition(Titel.class);
			personQuery.addJoinQuery("PERS_TITE_ID", titelQuery);
		}
		TableDescription lDatabaseTable = Person.getDatabaseTable(Person.class);
		personQuery.addWantedColumn("PERS_VORNAME");
		personQuery.addWantedColumn("PERS_NACHNAME");
		personQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		personQuery.addWantedColumn("PERS_AKTUELL_KZ");
		personQuery.addWantedColumn(lDatabaseTable.getColumnInterface("PERS_BEWERBER_KZ"));
		personQuery.addWantedColumn(lDatabaseTable.getColumnInterface("PERS_BEWOHNER_KZ"));
		
		if (pWithBothFibuNr)
		{
			personQuery.addWantedColumn("PERS_FIBU_KONTO_2");
		}
		String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Person.class) + pZusatzWhere;
		personQuery.setWhereClause(whereClause);
		
		// Sorting is done after loading: by FIBU number when pOrderByFibuNr is set, otherwise by
		// last name and then first name.
		BusinessObjectFieldsComparator boComparator = new BusinessObjectFieldsComparator();
		if(pOrderByFibuNr){
			boComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_FIBU_KONTO_NR"));
		}else{
			boComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
			boComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
		}
		
		ArrayList liste = personQuery.executeQuery();
		Collections.sort(liste, boComparator);
		return liste;
	}
	
	/**
	 * Shortcut with no extra condition, no FIBU-number ordering and no title join.
	 */
	public static ArrayList queryPersonenShort(Personentyp pTyp, String pAlle) throws Exception
	{
		return queryPersonenShort(pTyp, pAlle, "", false, false);
	}
	
	/**
	 * Chooses a query by type: residents go to Bewohner.queryAktuelleBewohnerShort with
	 * pBewohnerId, and employees go to the Mitarbeiter queries without admin. All other types use
	 * the generic current-only query; pBewohnerId is used only in the resident branch.
	 */
	public static ArrayList queryPersonenShortAktuellOhneBewohner(Personentyp pTyp, Long pBewohnerId, boolean pOrderByFibuNr) throws Exception
	{
		if (Personentyp.BEWOHNER.equals(pTyp))
		{
			return Bewohner.queryAktuelleBewohnerShort(pBewohnerId, pOrderByFibuNr);
		}
		else
		{
			String whereClause = "";
			if (Personentyp.MITARBEITER.equals(pTyp))
			{
				if (pOrderByFibuNr){
					return Mitarbeiter.queryMitarbeiterShortOhneAdminOrderByFibuNr(AktuellComboBoxModel.AKTUELLE);
				}else{
					return Mitarbeiter.queryMitarbeiterShortOhneAdmin(AktuellComboBoxModel.AKTUELLE);
				}
			}
			else
			{
				return queryPersonenShort(pTyp, AktuellComboBoxModel.AKTUELLE, whereClause, pOrderByFibuNr, false);
			}
		}
	}
	
	/**
	 * A null type yields an empty list without a query. The type condition is appended after
	 * pZusatzWhere. pAlle equal to AKTUELLE adds "active = true", EHEMALIGE adds "active = false",
	 * and any other value leaves the active flag unfiltered.
	 */
	protected static ArrayList queryPersonenShort(Personentyp pTyp, String pAlle, String pZusatzWhere, boolean pOrderByFibuNr, boolean pMitTitel) throws Exception
	{
		if (pTyp ==null) return new ArrayList(0);
		String persAlias = BusinessObject.getTableDescription(Person.class).getAlias();
		
		String whereClause = pZusatzWhere+" AND "+
			BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", pTyp.getDatabaseTag(), persAlias);

		if (AktuellComboBoxModel.AKTUELLE.equals(pAlle))
		{
			whereClause +=" AND "+
			BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.TRUE, persAlias);
		}
		else if (AktuellComboBoxModel.EHEMALIGE.equals(pAlle))
		{
			whereClause +=" AND "+
			BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.FALSE, persAlias);	
		}
		
		return queryPersonenShort(whereClause, pOrderByFibuNr, pMitTitel, false);
	}
	
	/**
	 * Returns an empty list without querying when DanUtil.isEmpty reports pTypList empty;
	 * otherwise it restricts PERS_PTYP_ID with an IN condition.
	 */
	public static ArrayList queryPersonenByTypShort(ArrayList<Personentyp> pTypList) throws Exception
	{
		if (DanUtil.isEmpty(pTypList))
		{
			return new ArrayList<Person>();
		}
		else
		{
			String lZusatzWhereClause = " AND "+ BusinessObjectUtil.getFormat().formatWhereInLong("PERS_PTYP_ID", pTypList); 
			return queryPersonenShort(lZusatzWhereClause, false, false, false);
		}
		
	}
	
	/**
	 * Loads full active persons of the given mandant, with the type restriction passed to
	 * executeQuery as PERS_PTYP_ID values. Unlike the short queries, no current-mandant condition
	 * is added here.
	 */
	public static ArrayList<Person> queryAktuellePersonen(Mandant pMandant, ArrayList<Personentyp> pTypList) throws Exception
	{
		QueryDefinition lMitarbeiterQuery = new QueryDefinition(Person.class);
		String whereClause = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.TRUE) + " AND "+
		BusinessObjectUtil.getFormat().formatWhereLong("PERS_MAND_ID", pMandant);
		lMitarbeiterQuery.setWhereClause(whereClause);
		
		return lMitarbeiterQuery.executeQuery("PERS_PTYP_ID", pTypList);
	}
	
	/**
	 * Covers several mandants through an IN condition. pAktuelle selects either active or inactive
	 * persons, never both.
	 */
	public static ArrayList<Person> queryPersonen(Mandant[] pMandant, ArrayList<Personentyp> pBuildArrayList, boolean pAktuelle) throws Exception
	{
		QueryDefinition lMitarbeiterQuery = new QueryDefinition(Person.class);
		String whereClause = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.valueOf(pAktuelle)) + " AND "+
		BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", DanUtil.buildArrayList(pMandant));
		lMitarbeiterQuery.setWhereClause(whereClause);
		
		return lMitarbeiterQuery.executeQuery("PERS_PTYP_ID", pBuildArrayList);
	}	
	
	/**
	 * Returns the next FIBU account number for a class and person type. The step is 1, or 10 for
	 * Bewohner under CustomID6470, or 10 for every class except Bewohner and Bezugsperson under
	 * CustomID260366. Krankenkasse and Pflegekasse share the KrankenPflegeKasse sequence.
	 */
	public static Long getNextFibuKontoNr(Class businessObjectClass, String fibuKontoNrColumnName, Long personTyp) throws Exception
	{
		DanConnection danConnection = Application.getInstance().getDanConnection();
		StammdatenQueryHandler query = DanFactory.getStammdatenQueryHandler(danConnection);
		
		Long fibuKontoNr = null;
		
		int lSchritt = 1;
		
		if (CustomID6470.isAktive() && businessObjectClass.equals(Bewohner.class)){
			lSchritt = 10;
		}
		
		if(CustomID260366.isAktive()){
			if(!businessObjectClass.equals(Bewohner.class) && !businessObjectClass.equals(Bezugsperson.class)){
				lSchritt = 10;
			}	
		}
		
		if (businessObjectClass.equals(Krankenkasse.class) || businessObjectClass.equals(Pflegekasse.class))
		{
			fibuKontoNr = query.getNextFibuKontoNr(KrankenPflegeKasse.class, fibuKontoNrColumnName, personTyp, lSchritt);
		}
		else
		{
			fibuKontoNr = query.getNextFibuKontoNr(businessObjectClass, fibuKontoNrColumnName, personTyp, lSchritt);
		}
						
		// When the suggested number is taken, the search starts one step above it, is raised to
		// the lower boundary if needed, and then advances by the step. For example, with 5000
		// taken, step 10 and lower boundary 1000, it tries 5010, then 5020, and so on.
		if(Validation.isNewFibuNumberInUse(fibuKontoNr, null, false, null)) {
			long lFreeFibuKontoNr = fibuKontoNr + lSchritt;
			
			ArrayList lBoundaries = danConnection.getCurrentMandant().getNrBoundariesForClass(businessObjectClass);
			Long lLowerEnd = (Long)lBoundaries.get(0);
			Long lUpperEnd = (Long)lBoundaries.get(1);
			
			if (lLowerEnd != null && ((long)lLowerEnd)> lFreeFibuKontoNr) {
				lFreeFibuKontoNr = (long)lLowerEnd;
			}
			
			// step to the next unused number below the upper boundary
			while (Validation.isNewFibuNumberInUse(new Long(lFreeFibuKontoNr), null, false, null) && (lUpperEnd==null || ((long)lUpperEnd)> lFreeFibuKontoNr)) {
				lFreeFibuKontoNr = lFreeFibuKontoNr + lSchritt;			
			}

			fibuKontoNr = new Long(lFreeFibuKontoNr);
		}
		// Whatever number was chosen, the mandant's boundary check for the class decides the final
		// value.
		fibuKontoNr = danConnection.getCurrentMandant().validateFibuKontoNrBoundaries(businessObjectClass, fibuKontoNr);
	
		return fibuKontoNr;
	}
	
	/**
	 * Collects the resident, the relatives, the carers and the cost bearers for the billing month.
	 * It then reloads all of them by PERS_ID, ordered by last name and first name; a null resident
	 * yields an empty list.
	 */
	private static ArrayList queryRechnungsEmpfaenger(Bewohner pBewohner, DanDate abrechnungsMonat) throws Exception{

		if (pBewohner == null){
			return new ArrayList(0);
		}else{
			ArrayList<Person> rechEmpf = new ArrayList<Person>();
			rechEmpf.add(pBewohner);
			ArrayList<AngehoerigenBeziehung> angehoerigenBeziehungen = queryAngehoerigenBeziehungenShort(pBewohner);
			for (AngehoerigenBeziehung beziehung : angehoerigenBeziehungen){
				rechEmpf.add(beziehung.getAngehoeriger());
			}
			ArrayList<BetreuerBeziehung> betreuerBeziehungen = queryBetreuerBeziehungenShort(pBewohner);
			for (BetreuerBeziehung beziehung : betreuerBeziehungen){
				rechEmpf.add(beziehung.getBetreuer());
			}
			ArrayList<KostentraegerBeziehung> kostentraegerBeziehungen = queryKostentraegerBeziehungenShort(pBewohner, abrechnungsMonat);
			for (KostentraegerBeziehung beziehung : kostentraegerBeziehungen){
				rechEmpf.add(beziehung.getKostentraeger());
			}
			QueryDefinition query = new QueryDefinition(Person.class);
			String alias = query.getTableDescription().getAlias();
			String orderByClause = " ORDER BY "+alias+"."+"PERS_NACHNAME"+", "+alias+"."+"PERS_VORNAME";
			query.setOrderByClause(orderByClause);
			return query.executeQuery("PERS_ID", rechEmpf);
		}
	}
    
  
  /**
   * Loads only the payer id of each relation of the resident, so the returned objects carry just
   * enough to reach the referenced payer person.
   */
  private static ArrayList<KostentraegerBeziehung> queryKostentraegerBeziehungenShort( Bewohner pBewohner, DanDate abrechnungsMonat ) throws Exception {
    String              monatsanfang = BusinessObjectUtil.getFormat().formatDate( abrechnungsMonat.getMonatsanfang() );
    String              monatsende   = BusinessObjectUtil.getFormat().formatDate( abrechnungsMonat.getMonatsende() );

    DatabaseFormatter   format       = BusinessObjectUtil.getFormat();
    QueryDefinition     query        = new QueryDefinition( KostentraegerBeziehung.class );

    String alias = query.getTableDescription().getAlias();
    query.addWantedColumn( "CLKO_PERSKOST_ID" );

    // active, not cancelled relations overlapping the billing month
    String whereClause =
      format.formatWhereLong(       "CLKO_PERSCLIENT_ID",  pBewohner,                        alias )     +
      " AND "                                                                                                              +
      "CLKO_STORNIERT_KZ"                     + " = " + TulipanSQLKeyWords.getSQL_FALSE() +
      " AND "                                                                                                              +
      format.ersatzwertFallsNull( "CLKO_GUELTIG_VON", monatsende )     + " <= " +                    
      monatsende                                                                                                           +
      " AND "                                                                                                              +
      format.ersatzwertFallsNull( "CLKO_GUELTIG_BIS", monatsanfang )   + " >= " +
      monatsanfang;

    query.setWhereClause( whereClause );
    return (ArrayList<KostentraegerBeziehung>) query.executeQuery();
  }


  
  
  /**
   * Returns the persons who can be billed for a resident in a month, narrowed by payer kind. A
   * null resident gives an empty list, and a null kind falls back to the two-argument overload.
   * Self-payers and other private persons are served from the natural-person lookup. Every other
   * kind is resolved by a subquery over the resident's valid relations.
   */
  public static ArrayList queryRechnungsEmpfaenger( Bewohner pBewohner, DanDate pAbrechnungsMonat, KostentraegerArt pKostentraegerArt, boolean pMitSelbstzahlern ) throws Exception {
    if( pBewohner == null )
      return new ArrayList( 0 );  
                                  
    else if( pKostentraegerArt == null ) {
      return queryRechnungsEmpfaenger( pBewohner, pAbrechnungsMonat );
    }
    else if( KostentraegerArt.createSelbstzahlerKostentraegerArt().equals( pKostentraegerArt ) ||
             KostentraegerArt.createSonstigePersonKostentraegerArt().equals( pKostentraegerArt )   ) {
      return queryNatuerlichePersonRechnungsempfaenger( pBewohner );
    }
    else {
      QueryDefinition       query        = new QueryDefinition( Person.class );
      String                alias        = query.getTableDescription().getAlias();
      
      
      // The resident id and both month boundaries are formatted as SQL literals because they are
      // concatenated straight into the subquery text.
      String bewohnId             = BusinessObjectUtil.getFormat().formatLong( pBewohner.getId() ); 
      String monatsanfang         = BusinessObjectUtil.getFormat().formatDate( pAbrechnungsMonat.getMonatsanfang() );
      String monatsende           = BusinessObjectUtil.getFormat().formatDate( pAbrechnungsMonat.getMonatsende() );
     
      // The column description is passed to the formatter so that the kind codes are rendered to
      // suit the CLKO_ART column.
      ColumnDescription column                  = BusinessObject.getTableDescription( KostentraegerBeziehung.class ).getColumn( "CLKO_ART" );
      String kostentraegerArtenWhere                    = ""; 
      
      // restrict the relations to the kinds belonging to the requested payer type
      if( KostentraegerArt.createPflegekasseKostentraegerArt().equals( pKostentraegerArt )   ||
          KostentraegerArt.createSozialhilfeKostentraegerArt().equals( pKostentraegerArt )   ||
          KostentraegerArt.createRentenstelleKostentraegerArt().equals( pKostentraegerArt )         ) {
        kostentraegerArtenWhere = " AND " + BusinessObjectUtil.getFormat().formatWhereKostentraegerArt( pKostentraegerArt, column );
      }
      else if( KostentraegerArt.createKrankenkasseKostentraegerArt().equals( pKostentraegerArt )   ||
               KostentraegerArt.createInkontinenzKostentraegerArt().equals( pKostentraegerArt )         ) {
        
        kostentraegerArtenWhere = " AND " + 
                                  "CLKO_ART" + " IN ( " +
                                  BusinessObjectUtil.getFormat().formatString( "KK", column )  + "," +
                                  BusinessObjectUtil.getFormat().formatString( "IS", column ) +
                                  " )";

      }
      else if( KostentraegerArt.createSonstigeKostentraegerArt().equals( pKostentraegerArt ) ) {
        
        kostentraegerArtenWhere = " AND " + 
                                  "CLKO_ART" + " IN ( " +
                                  BusinessObjectUtil.getFormat().formatString( "ST", column )      + "," +
                                  BusinessObjectUtil.getFormat().formatString( "RS", column )  + "," +
                                  BusinessObjectUtil.getFormat().formatString( "IS", column ) +
                                  " )";
                                  
      }
      
      // Selects the persons whose id occurs as the payer in a relation of this resident that is
      // not cancelled and overlaps the month. It uses the same overlap test as
      // queryKostentraegerBeziehungenShort, plus the optional kind filter.
      String kostentraegerWhere = alias + "." + "PERS_ID" + " IN " +
                                  "( "                                                                         +
                                  " SELECT "                   + "CLKO_PERSKOST_ID"        +
                                  " FROM "                     + "CLIENT_KOSTENTRAEG"             +
                                  " WHERE "                    + "CLKO_PERSCLIENT_ID" + " = " + bewohnId        +
                                  " AND "                                                                          +
                                  "CLKO_STORNIERT_KZ"      + " = " + 
                                                   TulipanSQLKeyWords.getSQL_FALSE()                               +
                                  " AND "                                                                          +
                                  BusinessObjectUtil.getFormat().ersatzwertFallsNull( "CLKO_GUELTIG_VON", monatsende )     + " <= " +                    
                                  monatsende                                                                       +
                                  " AND "                                                                          +
                                  BusinessObjectUtil.getFormat().ersatzwertFallsNull( "CLKO_GUELTIG_BIS", monatsanfang )   + " >= " +
                                  monatsanfang                                                                     +
                                  kostentraegerArtenWhere                                                          + 
                                  ") ";
      
      String orderByClause = " ORDER BY " + alias + "." + "PERS_NACHNAME" + ", " + alias + "." + "PERS_VORNAME";
      query.setWhereClause( kostentraegerWhere );
      query.setOrderByClause( orderByClause );
      ArrayList empfaenger = query.executeQuery();
      // Natural persons are appended only for these four kinds and only on request. They follow
      // the sorted payer list as a separate block, so the combined list is not sorted as a whole.
      // No duplicate removal is done.
      if( pMitSelbstzahlern && 
          ( KostentraegerArt.createKrankenkasseKostentraegerArt().equals( pKostentraegerArt )     ||
            KostentraegerArt.createInkontinenzKostentraegerArt().equals( pKostentraegerArt  )      ||
            KostentraegerArt.createPflegekasseKostentraegerArt().equals( pKostentraegerArt  )      ||
            KostentraegerArt.createSonstigeKostentraegerArt().equals( pKostentraegerArt  )              ) ) { 
        empfaenger.addAll( queryNatuerlichePersonRechnungsempfaenger( pBewohner ) );
      }
      return empfaenger;
    }
  }
  
  
  
  /**
   * Collects the resident together with the persons referenced by the resident's relative and
   * carer relations. It then reloads all of them in one query keyed by PERS_ID and sorts them by
   * last and first name. The resident is always included, so the result holds at least the
   * resident's row if it exists.
   */
  private static ArrayList queryNatuerlichePersonRechnungsempfaenger( Bewohner pBewohner ) throws Exception {
    // the resident, the relatives and the carers
    ArrayList<Person> natuerlichePersonen = new ArrayList<Person>();
    natuerlichePersonen.add( pBewohner );

    ArrayList<AngehoerigenBeziehung> angehoerigenBeziehungen = queryAngehoerigenBeziehungenShort( pBewohner );
    for( AngehoerigenBeziehung beziehung : angehoerigenBeziehungen ) {
      natuerlichePersonen.add( beziehung.getAngehoeriger() );
    }

    ArrayList<BetreuerBeziehung> betreuerBeziehungen = queryBetreuerBeziehungenShort( pBewohner );
    for( BetreuerBeziehung beziehung : betreuerBeziehungen ) {
      natuerlichePersonen.add( beziehung.getBetreuer() );
    }

    QueryDefinition query = new QueryDefinition( Person.class );
    String          alias = query.getTableDescription().getAlias();
    String orderByClause = " ORDER BY " + alias + "." + "PERS_NACHNAME" + ", " + alias + "." + "PERS_VORNAME";
    query.setOrderByClause( orderByClause );

    return query.executeQuery( "PERS_ID", natuerlichePersonen );
  }
  
  
  /**
   * Finds every person whose RECHNUNG_BANK_ID refers to the given bank.
   */
  public static ArrayList<Person> queryPersonen( Bank pBank ) throws Exception 
  {
    QueryDefinition  lQuery = new QueryDefinition( Person.class );
    lQuery.setWhereClause( BusinessObjectUtil.getFormat().formatWhereLong( "RECHNUNG_BANK_ID", pBank ) );
    return (ArrayList<Person>)lQuery.executeQuery();
  }
    
    
  /**
   * Only the carer id column is loaded, enough for getBetreuer to supply the person reference used
   * by the natural-person lookup.
   */
  private static ArrayList<BetreuerBeziehung> queryBetreuerBeziehungenShort( Bewohner pBewohner ) throws Exception {
    DatabaseFormatter   format       = BusinessObjectUtil.getFormat();
    QueryDefinition     query        = new QueryDefinition( BetreuerBeziehung.class );

    String alias = query.getTableDescription().getAlias();
    query.addWantedColumn( "CLBT_BETREUER_ID" );
    query.setWhereClause( format.formatWhereLong( "CLBT_PERSCLIENT_ID",  pBewohner,  alias ) );
    return (ArrayList<BetreuerBeziehung>) query.executeQuery();
  }
    
    
  
  
  /**
   * Loads only the relative id column, which is enough for getAngehoeriger to supply the person
   * reference for the natural-person lookup.
   */
  private static ArrayList<AngehoerigenBeziehung> queryAngehoerigenBeziehungenShort( Bewohner pBewohner ) throws Exception {
    DatabaseFormatter   format       = BusinessObjectUtil.getFormat();
    QueryDefinition     query        = new QueryDefinition( AngehoerigenBeziehung.class );

    String alias = query.getTableDescription().getAlias();
    query.addWantedColumn( "CLAN_ANGEHOER_ID" );
    query.setWhereClause( format.formatWhereLong( "CLAN_PERSCLIENT_ID",  pBewohner,  alias ) );
    return (ArrayList<AngehoerigenBeziehung>) query.executeQuery();
  }
   
  
  /**
   * Polls the database flag for new mail of the logged-in user and switches every detector to the
   * new-mail image when it is set. The order of the early returns saves work. With no detector
   * there is nothing to show. If any detector already shows new mail, the query is skipped.
   * Without a connection, a user, or when the user is a special user by Handzeichen, there is no
   * person row to read. This method only ever sets the new state and never resets it.
   */
  public static void checkForNewMail() throws Exception {
    ArrayList   mailDetectoren = getMailDetectoren();
    if( mailDetectoren.isEmpty() )
      return;

    // nothing to do if a detector already shows new mail
    for( int i = 0; i < mailDetectoren.size(); i++ ) {
      if( ((MailDetector) mailDetectoren.get( i )).isNewMail() )
        return;
    }
    
    DanConnection danConnection = Application.getInstance().getDanConnection();
    if( danConnection == null )
      return;
    
    UserImpl      currentUser    = (UserImpl) danConnection.getCurrentUser();
    if( currentUser == null || danConnection.isSonderUser( currentUser.getHandzeichen() ) )
      return;

    QueryDefinition            query = new QueryDefinition( Person.class ); 
    // Only the flag column is fetched, since the row is read just for getHasNeueMail.
    query.addWantedColumn( "PERS_NEUE_MAIL_KZ" );
    query.setWhereClause( 
        BusinessObjectUtil.getFormat().formatWhereLong( "PERS_ID", currentUser.getId(), query.getTableDescription().getAlias() ) );
    
    ArrayList      personen = query.executeQuery();
    if( ((Person)personen.get( 0 )).getHasNeueMail() ) {
      currentUser.setHasNeueMail( Boolean.TRUE );
      for( int i = 0; i < mailDetectoren.size(); i++ ) {
        ((MailDetector) mailDetectoren.get( i )).setMailImageNew();
      }
    }
  }
  
  
  /**
   * Gathers up to two UI elements: the touch header panel when the touch licence is active and the
   * panel exists, and the toolbar of the application frame when both exist. Callers cast each
   * entry to MailDetector.
   */
  private static ArrayList getMailDetectoren() {
    ArrayList detektoren = new ArrayList( 2 );
    if( DanLicence.isTouch() && TCache.getTHeaderPanel() != null ) {
      detektoren.add( TCache.getTHeaderPanel() );
    }
    ApplicationFrame frame = Application.getInstance().getApplicationFrame();
    if( frame != null && frame.getToolbar() != null ) {
      detektoren.add( frame.getToolbar() );
    }
    return detektoren;
  }
  
  
  
  /**
   * Writes the flag to the user's person row first, then mirrors it on the in-memory user, then
   * updates every detector's image. A failing database update throws before the UI is changed.
   */
  public static void setNewMailFlagForCurrentUser( Boolean pFlag ) throws Exception {
    setNewMailFlagForCurrentUser( pFlag,
                                  Application.getInstance().getDanConnection().getCurrentUser().getId(),
                                  Application.getInstance().getDanConnection()                              );
    Application application  = Application.getInstance();
    ((UserImpl) application.getCurrentUser()).setHasNeueMail( pFlag );

    ArrayList mailDetectoren = getMailDetectoren();
    for( int i = 0; i < mailDetectoren.size(); i++ ) {
      MailDetector mailDetector = (MailDetector) mailDetectoren.get( i );
      if( pFlag )
        mailDetector.setMailImageNew();
      else
        mailDetector.setMailImageNormal();
    }
  }

  
  
  /**
   * Sets PERS_NEUE_MAIL_KZ for any user id over an explicit connection, independent of the
   * application's current user and of the UI.
   */
  public static void setNewMailFlagForCurrentUser( Boolean pFlag, Long  pUserID, DanConnection pDanConnection ) throws Exception {
    UpdateDefinition          update = new UpdateDefinition( Person.class );
    update.setValue( "PERS_NEUE_MAIL_KZ", pFlag );
    update.setWhereClause( pDanConnection.getDatabaseFormatter().formatWhereLong( "PERS_ID", pUserID ) );
    update.executeUpdate( pDanConnection );
  }
  
  
  
  /**
   * Marks all listed persons as not current (PERS_AKTUELL_KZ false) with a single UPDATE ... WHERE
   * PERS_ID IN. The update runs as a Transaction passed to TransactionHandler.save. The list is
   * captured by the anonymous class, so it must not change before save runs.
   */
  public static void setNichtAktuell( final ArrayList pPersonen ) throws Exception 
  {
    Transaction lTrans = new Transaction()
    {
      @Override
      public Object save() throws Exception
      {
        UpdateDefinition lUpdDef = new UpdateDefinition( Person.class );
        lUpdDef.setValue("PERS_AKTUELL_KZ",Boolean.FALSE);
        lUpdDef.setWhereClause(BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", pPersonen) );
        lUpdDef.executeUpdate();
        return null;
      }
      
      @Override
      public void rollback() throws Exception
      {
        
      }
    };
    TransactionHandler.save( lTrans );
  }

  /**
   * Finds current persons of the current mandant that have at least one IK number, excluding
   * locations, doctors and employees. Only the two IK columns and the last name are requested.
   */
  public static ArrayList<Person> queryPersonenMitIK() throws Exception
  {
    QueryDefinition   lQueryDefinition;

    lQueryDefinition = new QueryDefinition( Person.class );
    lQueryDefinition.addWantedColumn( "PERS_IK_NR" );
    lQueryDefinition.addWantedColumn( "PERS_IK_NR_PFLEGEKASSE" );
    lQueryDefinition.addWantedColumn( "PERS_NACHNAME" );
    lQueryDefinition.setWhereClause( BusinessObjectUtil.getFormat().formatWhereCurrentMandant( Person.class ) +
                                     " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean( "PERS_AKTUELL_KZ", Boolean.TRUE ) +
                                     " AND " + "PERS_PTYP_ID" + " NOT  IN (" +
                                     BusinessObjectUtil.getFormat().formatLong( PTYP_AUFENTHALTSORT ) + "," +
                                     BusinessObjectUtil.getFormat().formatLong( PTYP_ARZT ) + "," +
                                     BusinessObjectUtil.getFormat().formatLong( PTYP_MITARBEITER ) + ")" +
                                     " AND  ( " + "PERS_IK_NR" + " IS NOT NULL  OR " + "PERS_IK_NR_PFLEGEKASSE" + " IS NOT NULL  ) " );
    return (ArrayList<Person>) lQueryDefinition.executeQuery();
  }
  
  
  /**
   * Orders by last name and uses the first name only to break ties. Both comparisons go through
   * DanUtil.compareString with the same flag.
   */
  public static Comparator<Person>    getNachnameVornameComparator() 
  {
    return new Comparator<Person>()
    {
       
      @Override
      public int compare( Person pO1, Person pO2 )
      {

        int lCompNachname = DanUtil.compareString( pO1.getNachname(), pO2.getNachname(), true );
        if( (lCompNachname) != 0 )
        {
          return lCompNachname;
        }
        return DanUtil.compareString( pO1.getVorname(), pO2.getVorname(), true );
      }
    };
  }
  
  
  
  /**
   * Loads only first and last names for the given person ids, for example for lists of recipients.
   */
  public static ArrayList<Person> queryPersonenShort( ArrayList<Long> pEmpfaengerList ) throws Exception
  {
    QueryDefinition     lPersonQuery = new QueryDefinition( Person.class );
    
    
    lPersonQuery.addWantedColumn( "PERS_VORNAME" );
    lPersonQuery.addWantedColumn( "PERS_NACHNAME" );
    return (ArrayList<Person>) lPersonQuery.executeQuery( "PERS_ID", pEmpfaengerList );
  }
}
