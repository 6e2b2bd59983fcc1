/*
 * Defines a Person business object whose shown content is a catalog of static constants:
 * column-name strings, person-type tags read from Personentyp, a Boolean export status, and a set
 * of vitalwert filter descriptors. Each descriptor ties a filter bit number to a GUI resource key,
 * a vitalwert column, its threshold columns and a rights object. It answers read and modify checks
 * by passing that rights object to Application. sVitalwertDataList collects most descriptors in a
 * fixed order so callers can loop over them. Everything is created once during class
 * initialization and never changes afterwards.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.metaData.FunctionColumnDanBit;
import dan.gui.GUIFactory;
import dan.shared.StatPflegeRechte;
import dan.util.Personentyp;

/**
 * The shown body declares only static members, so nothing here depends on a particular Person
 * instance. Each String constant's value spells the same text as its own identifier, so the
 * constant and a literal of that text name the same column.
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

}
