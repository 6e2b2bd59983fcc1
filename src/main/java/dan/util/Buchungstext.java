/*
 * Maps each short database tag for a booking-text layout to one shared object that also carries a
 * localized display string, and maps stored tags back to those objects. At class load the resource
 * bundle is fetched first, then the tag and display constants are set, then one private instance
 * is built for each pair; this relies on Java initializing static fields from top to bottom.
 * Factory methods hand out those shared instances, three list builders put together the choices
 * for invoices, for positions and for the SAP variant, and getBuchungstext turns a stored tag back
 * into its instance. A tag the lookup does not recognise falls back to a freshly built dummy.
 */
package dan.util;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.shared.DanProgram;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Durch diese Klasse wird verhindert,
 * dass Buchungstexte sowie ihre Datenbankwerte in anderen
 * Programmteilen literal angesprochen werden, um die Lokalisierung
 * zu ermöglichen.
 */

public class Buchungstext extends UtilStringTypAdapter {

    /**
     * Fetched once during class initialization, so whichever program DanProgram reports as
     * activated when this class is first touched decides every display string below; because the
     * field is final, a later change of the active program is not picked up here. It must stay the
     * first static field, because the DISPLAY_ initializers call getString on it and would
     * otherwise run against a null field. A key missing from the bundle makes getString throw
     * MissingResourceException, which aborts initialization of the whole class.
     */
    private static final ResourceBundle resources =
            DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.buchungstexte");

    /**
     * These tags are the values persisted in the database and matched by getBuchungstext, so each
     * one must stay unique and unchanged once stored. Because they are built with new String, they
     * are not compile-time constants: other classes read them at run time instead of inlining the
     * literal. A string read back from the database is a different object, so it can only be
     * compared with these by equals, as the lookup does.
     */
    public final static String DATABASE_RECHNUNG_RECHNUNGSNR = new String ("RE_RENR");
    public final static String DATABASE_RECHNUNG_RECHNUNGSEMPFAENGER = new String ("RE_REEM");
    public final static String DATABASE_RECHNUNG_RECHNUNGSNR_RECHEMPF = new String ("RE_RNRE");
    public final static String DATABASE_RECHNUNG_BEWOHNER = new String ("RE_BEWO");
    public final static String DATABASE_RECHNUNG_BEWOHNER_STORNO = new String ("RE_BEST");
    public final static String DATABASE_RECHNUNG_BEWOHNER_RECHEMPF = new String ("RE_BERE");
    public final static String DATABASE_RECHNUNG_RECHNUNGSNR_BEWOHNER = new String ("RE_REBE");
    public final static String DATABASE_RECHNUNG_BEWOHNER_RECHNUNGSNR = new String ("RE_BERN");
    public final static String DATABASE_RECHNUNG_MONATJAHR_BEWOHNER = new String ("RE_MJBE");
    public final static String DATABASE_RECHNUNG_RECHNUNGSNR_MONATJAHR = new String ("RE_RNMJ");
    public final static String DATABASE_POSITION_BEWOHNER_NAME = new String ("PO_BENA");
    public final static String DATABASE_POSITION_BEWOHNER_NAME_STORNO = new String ("PO_BNST");
    public final static String DATABASE_POSITION_STORNO_BEWOHNER_NAME = new String ("PO_STBN");
    /**
     * Private, unlike its neighbours, so code outside this class reaches this tag only through
     * createBuchungstextSTORNO_RECHNR_MONAT_BEWOHNER_NAME or through getBuchungstext; its display
     * counterpart further down is private as well.
     */
    private final static String DATABASE_POSITION_STORNO_RECHNR_MONAT_BEWOHNER_NAME = new String ("PO_SRMB");
    public final static String DATABASE_POSITION_LEISTUNG = new String ("PO_LEIS");
    public final static String DATABASE_POSITION_LEISTUNG_STORNO = new String ("PO_LEST");
    public final static String DATABASE_POSITION_STORNO_LEISTUNG = new String ("PO_STLE");
    public final static String DATABASE_POSITION_BEWOHNER_NR_LEISTUNG = new String ("PO_BNLS");
    public final static String DATABASE_POSITION_BEWOHNER_NR_NAME = new String ("PO_BNNA");
    public final static String DATABASE_POSITION_BEWOHNER_NAME_RECHEMPF = new String ("PO_BNRE");
    public final static String DATABASE_POSITION_RECHEMPFAENGER = new String ("PO_REMP");
    public final static String DATABASE_POSITION_BEWOHNER_NAME_RECHEMPF_LEISTUNG = new String ("PO_BNRL");
    public final static String DATABASE_POSITION_BEWOHNER_GEB_VER_AKT = new String ("PO_BGVA");
    public final static String DATABASE_POSITION_RECHN_DEB_BEW_EMPF = new String ("PO_RDBK");
    public final static String DATABASE_POSITION_MONATJAHR_EMPF_LEIST = new String ("PO_MJEL");
    public final static String DATABASE_POSITION_DEBNR_MONATJAHR_BEWOHNERNAME = new String ("PO_DMJB");
    public final static String DATABASE_POSITION_MONATJAHR_BEWOHNERNAME = new String ("PO_MJBN");
    public final static String DATABASE_POSITION_NR_MONATJAHR = new String ("PO_NRMJ");
    public final static String DATABASE_POSITION_MONATJAHR_BEWOHNER_LEISTUNG = new String ("PO_MJBL");
    public final static String DATABASE_POSITION_EMPF_LEISTUNG_MONATJAHR = new String ("PO_LEMJ");
    public final static String DATABASE_POSITION_BEWOHNERNAME_DEBNR_MONATJAHR = new String ("PO_BDMJ");
    public final static String DATABASE_POSITION_BEWOHNERNAME_MONATJAHR = new String ("PO_BEMJ");
    public final static String DATABASE_POSITION_BEWOHNERNAME_MONATJAHR_EMPF = new String ("PO_BMJE");
    public final static String DATABASE_POSITION_BEW_VERSICH_BEWOHNER_MONATJAHR = new String ("PO_DVBMJ");
    public final static String DATABASE_POSITION_NACHNAME_VORNAME_VERSICHNR_MONATJAHR = new String ("PO_NVNMJ");
    public final static String DATABASE_POSITION_MONATJAHR_LEISTUNGNR_NACHNAME_VORNAME = new String ("PO_MJNRB");
    public final static String DATABASE_POSITION_MONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG = new String ("PO_MJBRL");

    // Konstanten für das Anzeigen in der GUI Combobox

    public final static String DISPLAY_RECHNUNG_RECHNUNGSNR = resources.getString("comboboxentry.rechnung.rechnungsnr");
    /**
     * Each display string is resolved from the bundle during class load, in declaration order. Its
     * text depends on the bundle loaded above, while the paired DATABASE_ tag stays fixed, so only
     * the tag should ever be persisted or compared.
     */
    public final static String DISPLAY_RECHNUNG_RECHNUNGSEMPFAENGER = resources.getString("comboboxentry.rechnung.rechnungsempfaenger");
    public final static String DISPLAY_RECHNUNG_RECHNUNGSNR_RECHEMPF = resources.getString("comboboxentry.rechnung.rechnungsnr.empfaenger");
    public final static String DISPLAY_RECHNUNG_BEWOHNER_STORNO = resources.getString("comboboxentry.rechnung.bewohnerStorno");
    public final static String DISPLAY_RECHNUNG_BEWOHNER_RECHEMPF = resources.getString("comboboxentry.rechnung.bewohner.rechnungsempfaenger");
    public final static String DISPLAY_POSITION_BEWOHNER_NAME_RECHEMPF_LEISTUNG = resources.getString("comboboxentry.position.bewohner.rechnungsempfaenger.leistung");
    public final static String DISPLAY_RECHNUNG_BEWOHNER = resources.getString("comboboxentry.rechnung.bewohner");
    public final static String DISPLAY_RECHNUNG_RECHNUNGSNR_BEWOHNER = resources.getString("comboboxentry.rechnung.rechnungsnr.bewohner");
    public final static String DISPLAY_RECHNUNG_BEWOHNER_RECHNUNGSNR = resources.getString("comboboxentry.rechnung.bewohner.rechnungsnr");
    public final static String DISPLAY_RECHNUNG_MONATJAHR_BEWOHNER = resources.getString("comboboxentry.rechnung.monatJahr.bewohnername");
    public final static String DISPLAY_RECHNUNGSNR_MONATJAHR = resources.getString("comboboxentry.rechnung.rechnungsnr.monatJahr");

    public final static String DISPLAY_POSITION_BEWOHNER_NAME = resources.getString("comboboxentry.position.bewohnername");
    public final static String DISPLAY_POSITION_BEWOHNER_NAME_STORNO = resources.getString("comboboxentry.position.bewohnername.storno");
    public final static String DISPLAY_POSITION_STORNO_BEWOHNER_NAME = resources.getString("comboboxentry.position.storno.bewohnername");
    /**
     * Read only once, when the private STORNO_RECHNR_MONAT instance is built further down; no
     * other code in this class uses it.
     */
    private final static String DISPLAY_POSITION_STORNO_RECHNR_MONAT_BEWOHNER_NAME = resources.getString("comboboxentry.position.storno.rechNrMonatBewohnername");
    public final static String DISPLAY_POSITION_LEISTUNG = resources.getString("comboboxentry.position.leistung");
    public final static String DISPLAY_POSITION_LEISTUNG_STORNO = resources.getString("comboboxentry.position.leistung.storno");
    public final static String DISPLAY_POSITION_STORNO_LEISTUNG = resources.getString("comboboxentry.position.storno.leistung");
    public final static String DISPLAY_POSITION_BEWOHNER_NR_LEISTUNG = resources.getString("comboboxentry.position.bewohnerNr.leistung");
    public final static String DISPLAY_POSITION_BEWOHNER_NR_NAME = resources.getString("comboboxentry.position.bewohnerNr.bewohnername");
    public final static String DISPLAY_POSITION_BEWOHNER_NAME_RECHEMPF = resources.getString("comboboxentry.position.bewohner.rechnungsempfaenger");
    public final static String DISPLAY_POSITION_RECHEMPFAENGER = resources.getString("comboboxentry.position.rechnungsempfaenger");
    public final static String DISPLAY_POSITION_BEWOHNER_GEB_VER_AKT = resources.getString("comboboxentry.position.bewohnerNr.bewohner.sap");
    public final static String DISPLAY_POSITION_RECHN_DEB_BEW_EMPF = resources.getString("comboboxentry.position.rechnungsnr.debNr.bewohner.empfaenger");
    public final static String DISPLAY_POSITION_MONATJAHR_EMPF_LEISTUNG = resources.getString("comboboxentry.position.monatJahr.empfaenger.leistung");
    public final static String DISPLAY_POSITION_DEBNR_MONATJAHR_BEWOHNERNAME = resources.getString("comboboxentry.position.debNr.monatJahr.bewohnername");
    public final static String DISPLAY_POSITION_MONATJAHR_BEWOHNERNAME = resources.getString("comboboxentry.position.monatJahr.bewohnername");
    public final static String DISPLAY_POSITION_NR_MONATJAHR = resources.getString("comboboxentry.position.nr.monatJahr");
    public final static String DISPLAY_POSITION_MONATJAHR_BEWOHNER_LEISTUNG = resources.getString("comboboxentry.position.monatJahr.bewohnername.leistung");
    public final static String DISPLAY_POSITION_EMPF_LEISTUNG_MONATJAHR = resources.getString("comboboxentry.position.leistung.empfaenger.monatJahr");
    public final static String DISPLAY_POSITION_BEWOHNERNAME_DEBNR_MONATJAHR = resources.getString("comboboxentry.position.bewohnername.debNr.monatJahr");
    public final static String DISPLAY_POSITION_BEWOHNERNAME_MONATJAHR = resources.getString("comboboxentry.position.bewohnername.monatJahr");
    public final static String DISPLAY_POSITION_BEWOHNERNAME_MONATJAHR_EMPF = resources.getString("comboboxentry.rechnung.bewohnername.monatJahr.empfaenger");
    public final static String DISPLAY_POSITION_BEW_VERSICH_BEWOHNER_MONATJAHR = resources.getString("comboboxentry.rechnung.bewNr.versich.bewohnername.monatJahr");
    public final static String DISPLAY_POSITION_NACHNAME_VORNAME_VERSICHNR_MONATJAHR = resources.getString("comboboxentry.rechnung.nachn.vorn.versich.monatJahr");
    public final static String DISPLAY_POSITION_MONATJAHR_LEISTUNGNR_NACHNAME_VORNAME = resources.getString("comboboxentry.position.monatJahr.leistungNr.bewohnername");
    public final static String DISPLAY_POSITION_MONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG = resources.getString("comboboxentry.position.monatJahr.bewohnername.empfaenger.Leistung");

    // Konstanten für den Buchungstexttyp

    public final static String BUCHUNGSTEXT_TYP_RECHNUNG = "R";
    /**
     * Unlike the tags above, these type codes are plain literals and therefore compile-time
     * constants, which callers compile into their own classes; if one of them changes, those
     * callers must be recompiled to see the new value.
     */
    public final static String BUCHUNGSTEXT_TYP_POSITION = "P";
    public final static String BUCHUNGSTEXT_TYP_POSITION_SAP = "PS"; // sap addon

    /**
     * One shared instance per tag and display pair. These declarations must come after both
     * constant groups: a pair declared above its DISPLAY_ field would be built while that field is
     * still null and would keep the null for good.
     */
    private final static Buchungstext RECHNUNG_RECHNUNGSNR =
            new Buchungstext(DATABASE_RECHNUNG_RECHNUNGSNR, DISPLAY_RECHNUNG_RECHNUNGSNR);
    private final static Buchungstext RECHNUNG_RECHNUNGSEMPFAENGER =
            new Buchungstext(DATABASE_RECHNUNG_RECHNUNGSEMPFAENGER, DISPLAY_RECHNUNG_RECHNUNGSEMPFAENGER);
    private final static Buchungstext RECHNUNG_RECHNUNGSNR_RECHEMPF =
            new Buchungstext(DATABASE_RECHNUNG_RECHNUNGSNR_RECHEMPF, DISPLAY_RECHNUNG_RECHNUNGSNR_RECHEMPF);
    private final static Buchungstext RECHNUNG_BEWOHNER =
            new Buchungstext(DATABASE_RECHNUNG_BEWOHNER, DISPLAY_RECHNUNG_BEWOHNER);
    private final static Buchungstext POSITION_BEWOHNER_NAME =
            new Buchungstext(DATABASE_POSITION_BEWOHNER_NAME, DISPLAY_POSITION_BEWOHNER_NAME);
    private final static Buchungstext RECHNUNG_BEWOHNER_STORNO =
            new Buchungstext(DATABASE_RECHNUNG_BEWOHNER_STORNO, DISPLAY_RECHNUNG_BEWOHNER_STORNO);
    private final static Buchungstext RECHNUNG_BEWOHNER_RECHEMPF =
            new Buchungstext(DATABASE_RECHNUNG_BEWOHNER_RECHEMPF, DISPLAY_RECHNUNG_BEWOHNER_RECHEMPF);
    private final static Buchungstext RECHNUNG_RECHNUNGSNR_BEWOHNER =
            new Buchungstext(DATABASE_RECHNUNG_RECHNUNGSNR_BEWOHNER, DISPLAY_RECHNUNG_RECHNUNGSNR_BEWOHNER);
    private final static Buchungstext RECHNUNG_BEWOHNER_RECHNUNGSNR =
            new Buchungstext(DATABASE_RECHNUNG_BEWOHNER_RECHNUNGSNR, DISPLAY_RECHNUNG_BEWOHNER_RECHNUNGSNR);
    private final static Buchungstext RECHNUNG_MONATJAHR_BEWOHNER =
            new Buchungstext(DATABASE_RECHNUNG_MONATJAHR_BEWOHNER, DISPLAY_RECHNUNG_MONATJAHR_BEWOHNER);
    private final static Buchungstext RECHNUNG_RECHNUNGSNR_MONATJAHR =
            new Buchungstext(DATABASE_RECHNUNG_RECHNUNGSNR_MONATJAHR, DISPLAY_RECHNUNGSNR_MONATJAHR);

    private final static Buchungstext POSITION_BEWOHNER_NAME_STORNO =
            new Buchungstext(DATABASE_POSITION_BEWOHNER_NAME_STORNO, DISPLAY_POSITION_BEWOHNER_NAME_STORNO);
    private final static Buchungstext POSITION_STORNO_BEWOHNER_NAME =
            new Buchungstext(DATABASE_POSITION_STORNO_BEWOHNER_NAME, DISPLAY_POSITION_STORNO_BEWOHNER_NAME);
    private final static Buchungstext POSITION_STORNO_RECHNR_MONAT_BEWOHNER_NAME =
            new Buchungstext(DATABASE_POSITION_STORNO_RECHNR_MONAT_BEWOHNER_NAME, DISPLAY_POSITION_STORNO_RECHNR_MONAT_BEWOHNER_NAME);
    private final static Buchungstext POSITION_LEISTUNG =
            new Buchungstext(DATABASE_POSITION_LEISTUNG, DISPLAY_POSITION_LEISTUNG);
    private final static Buchungstext POSITION_LEISTUNG_STORNO =
            new Buchungstext(DATABASE_POSITION_LEISTUNG_STORNO, DISPLAY_POSITION_LEISTUNG_STORNO);
    private final static Buchungstext POSITION_STORNO_LEISTUNG =
            new Buchungstext(DATABASE_POSITION_STORNO_LEISTUNG, DISPLAY_POSITION_STORNO_LEISTUNG);

    private final static Buchungstext POSITION_BEWOHNER_NR_LEISTUNG =
            new Buchungstext(DATABASE_POSITION_BEWOHNER_NR_LEISTUNG, DISPLAY_POSITION_BEWOHNER_NR_LEISTUNG);
    private final static Buchungstext POSITION_BEWOHNER_NR_NAME =
            new Buchungstext(DATABASE_POSITION_BEWOHNER_NR_NAME, DISPLAY_POSITION_BEWOHNER_NR_NAME);
    private final static Buchungstext POSITION_BEWOHNER_NAME_RECHEMPF =
            new Buchungstext(DATABASE_POSITION_BEWOHNER_NAME_RECHEMPF, DISPLAY_POSITION_BEWOHNER_NAME_RECHEMPF);
    private final static Buchungstext POSITION_RECHEMPFAENGER =
            new Buchungstext(DATABASE_POSITION_RECHEMPFAENGER, DISPLAY_POSITION_RECHEMPFAENGER);
    /**
     * The field name drops NAME, but it holds the pair whose tag is PO_BNRL;
     * createBuchungstextBEWOHNER_RECHNUNGSEMPF_LEISTUNG returns it.
     */
    private final static Buchungstext POSITION_BEWOHNER_RECHEMPF_LEISTUNG =
            new Buchungstext(DATABASE_POSITION_BEWOHNER_NAME_RECHEMPF_LEISTUNG, DISPLAY_POSITION_BEWOHNER_NAME_RECHEMPF_LEISTUNG);
    private final static Buchungstext POSITION_BEWOHNER_GEB_VER_AKT =
            new Buchungstext(DATABASE_POSITION_BEWOHNER_GEB_VER_AKT, DISPLAY_POSITION_BEWOHNER_GEB_VER_AKT);

    private final static Buchungstext POSITION_RECHNUNG_DEB_BEW_EMPF =
            new Buchungstext(DATABASE_POSITION_RECHN_DEB_BEW_EMPF, DISPLAY_POSITION_RECHN_DEB_BEW_EMPF);
    private final static Buchungstext POSITION_RECHNUNG_MONATJAHR_EMPF_LEISTUNG =
            new Buchungstext(DATABASE_POSITION_MONATJAHR_EMPF_LEIST, DISPLAY_POSITION_MONATJAHR_EMPF_LEISTUNG);
    private final static Buchungstext POSITION_RECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME =
            new Buchungstext(DATABASE_POSITION_DEBNR_MONATJAHR_BEWOHNERNAME, DISPLAY_POSITION_DEBNR_MONATJAHR_BEWOHNERNAME);
    private final static Buchungstext POSITION_RECHNUNG_MONATJAHR_BEWOHNERNAME =
            new Buchungstext(DATABASE_POSITION_MONATJAHR_BEWOHNERNAME, DISPLAY_POSITION_MONATJAHR_BEWOHNERNAME);
    /**
     * Holds the pair tagged PO_NRMJ. It is a different object from RECHNUNG_RECHNUNGSNR_MONATJAHR
     * (tag RE_RNMJ) even though the names are close.
     */
    private final static Buchungstext POSITION_RECHNUNG_NR_MONATJAHR =
            new Buchungstext(DATABASE_POSITION_NR_MONATJAHR, DISPLAY_POSITION_NR_MONATJAHR);
    private final static Buchungstext POSITION_RECHNUNG_MONATJAHR_BEWOHNER_LEISTUNG =
            new Buchungstext(DATABASE_POSITION_MONATJAHR_BEWOHNER_LEISTUNG, DISPLAY_POSITION_MONATJAHR_BEWOHNER_LEISTUNG);
    private final static Buchungstext POSITION_EMPF_RECHNUNG_LEISTUNG_MONATJAHR =
            new Buchungstext(DATABASE_POSITION_EMPF_LEISTUNG_MONATJAHR, DISPLAY_POSITION_EMPF_LEISTUNG_MONATJAHR);
    private final static Buchungstext POSITION_RECHNUNG_BEWOHNERNAME_DEBNR_MONATJAHR =
            new Buchungstext(DATABASE_POSITION_BEWOHNERNAME_DEBNR_MONATJAHR, DISPLAY_POSITION_BEWOHNERNAME_DEBNR_MONATJAHR);
    private final static Buchungstext POSITION_RECHNUNG_BEWOHNERNAME_MONATJAHR =
            new Buchungstext(DATABASE_POSITION_BEWOHNERNAME_MONATJAHR, DISPLAY_POSITION_BEWOHNERNAME_MONATJAHR);
    private final static Buchungstext POSITION_RECHNUNG_BEWOHNERNAME_MONATJAHR_EMPF =
            new Buchungstext(DATABASE_POSITION_BEWOHNERNAME_MONATJAHR_EMPF, DISPLAY_POSITION_BEWOHNERNAME_MONATJAHR_EMPF);

    private final static Buchungstext POSITION_DEB_BEW_VERSICH_BEWOHNER_MONATJAHR =
            new Buchungstext(DATABASE_POSITION_BEW_VERSICH_BEWOHNER_MONATJAHR, DISPLAY_POSITION_BEW_VERSICH_BEWOHNER_MONATJAHR);
    private final static Buchungstext POSITION_NACHNAME_VORNAME_VERSICHNR_MONATJAHR =
            new Buchungstext(DATABASE_POSITION_NACHNAME_VORNAME_VERSICHNR_MONATJAHR, DISPLAY_POSITION_NACHNAME_VORNAME_VERSICHNR_MONATJAHR);
    private final static Buchungstext POSITION_MONATJAHR_LEISTUNGNR_NACHNAME_VORNAME =
            new Buchungstext(DATABASE_POSITION_MONATJAHR_LEISTUNGNR_NACHNAME_VORNAME, DISPLAY_POSITION_MONATJAHR_LEISTUNGNR_NACHNAME_VORNAME);
    private final static Buchungstext POSITION_MONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG =
            new Buchungstext(DATABASE_POSITION_MONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG, DISPLAY_POSITION_MONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG);

    /**
     * Private, so the instances above and the dummies are the only Buchungstext objects that
     * exist. The tag, the text and this class object are handed on to UtilStringTypAdapter.
     */
    private Buchungstext(String pDatabaseTag, String pDisplayText) {
        super(Buchungstext.class, pDatabaseTag, pDisplayText);
    }

    // Dummy Lieferung mit leerem Datenbankwert und leerem Anzeigetext.

    public static Buchungstext createBuchungstextDummy() {
        // Unlike every other factory here, this builds a new object on each call, so a dummy is
        // never the same object as another dummy or as any named instance. getBuchungstext falls
        // back to it for every tag it does not recognise.
        return new Buchungstext("", "");
    }

    public static Buchungstext createBuchungstextRECHNUNGSNR() {
        // Despite the create prefix, this method and the factories below return the single
        // instance built at class load, so every caller receives the same shared object instead of
        // a new one.
        return RECHNUNG_RECHNUNGSNR;
    }

    public static Buchungstext createBuchungstextRECHNUNGSEMPFAENGER() {
        return RECHNUNG_RECHNUNGSEMPFAENGER;
    }

    public static Buchungstext createBuchungstextRECHNUNGSNR_RECHEMPF() {
        return RECHNUNG_RECHNUNGSNR_RECHEMPF;
    }

    public static Buchungstext createBuchungstextRECHNUNG_BEWOHNER() {
        return RECHNUNG_BEWOHNER;
    }

    public static Buchungstext createBuchungstextRECHNUNG_BEWOHNER_STORNO() {
        return RECHNUNG_BEWOHNER_STORNO;
    }

    public static Buchungstext createBuchungstextRECHNUNG_BEWOHNER_RECHEMPF() {
        return RECHNUNG_BEWOHNER_RECHEMPF;
    }

    public static Buchungstext createBuchungstextRECHNUNG_RECHNUNGSNR_BEWOHNER() {
        return RECHNUNG_RECHNUNGSNR_BEWOHNER;
    }

    public static Buchungstext createBuchungstextBEWOHNER_RECHNUNGSNR() {
        // Returns the pair tagged RE_BERN even though the method name leaves out RECHNUNG;
        // getBuchungstextPositionen and getBuchungstextPositionenSAP both offer it, while
        // getBuchungstextRechnungen offers it too.
        return RECHNUNG_BEWOHNER_RECHNUNGSNR;
    }

    public static Buchungstext createBuchungstextBEWOHNER_RECHNUNGSEMPF_LEISTUNG() {
        // Returns the pair tagged PO_BNRL. The method name says RECHNUNGSEMPF and the field name
        // says RECHEMPF, but both mean the same object.
        return POSITION_BEWOHNER_RECHEMPF_LEISTUNG;
    }

    public static Buchungstext createBuchungstextRECHNUNG_MONATJAHR_BEWOHNER() {
        return RECHNUNG_MONATJAHR_BEWOHNER;
    }

    public static Buchungstext createBuchungstextRECHNUNGNR_MONATJAHR() {
        // Returns the pair tagged RE_RNMJ, which only getBuchungstextRechnungen offers. The
        // similarly named createBuchungstextRECHNUNG_RECHNUNGSNR_MONATJAHR returns the PO_NRMJ
        // pair instead.
        return RECHNUNG_RECHNUNGSNR_MONATJAHR;
    }

    public static Buchungstext createBuchungstextBEWOHNER_NAME() {
        // PO_BENA is the first entry in both getBuchungstextPositionen and
        // getBuchungstextPositionenSAP.
        return POSITION_BEWOHNER_NAME;
    }

    public static Buchungstext createBuchungstextBEWOHNER_NAME_STORNO() {
        return POSITION_BEWOHNER_NAME_STORNO;
    }

    public static Buchungstext createBuchungstextSTORNO_BEWOHNER_NAME() {
        return POSITION_STORNO_BEWOHNER_NAME;
    }

    public static Buchungstext createBuchungstextSTORNO_RECHNR_MONAT_BEWOHNER_NAME() {
        // Gives outside callers their only direct access to the private STORNO_RECHNR_MONAT pair
        // (tag PO_SRMB). getBuchungstextPositionen lists it fourth, and the SAP list does not
        // include it.
        return POSITION_STORNO_RECHNR_MONAT_BEWOHNER_NAME;
    }

    public static Buchungstext createBuchungstextLEISTUNG() {
        return POSITION_LEISTUNG;
    }

    public static Buchungstext createBuchungstextLEISTUNG_STORNO() {
        return POSITION_LEISTUNG_STORNO;
    }

    public static Buchungstext createBuchungstextSTORNO_LEISTUNG() {
        return POSITION_STORNO_LEISTUNG;
    }

    public static Buchungstext createBuchungstextBEWOHNER_NR_LEISTUNG() {
        return POSITION_BEWOHNER_NR_LEISTUNG;
    }

    public static Buchungstext createBuchungstextBEWOHNER_NR_NAME() {
        return POSITION_BEWOHNER_NR_NAME;
    }

    public static Buchungstext createBuchungstextBEWOHNER_NAME_RECHEMPF() {
        return POSITION_BEWOHNER_NAME_RECHEMPF;
    }

    public static Buchungstext createBuchungstextRECHEMPFAENGER() {
        return POSITION_RECHEMPFAENGER;
    }

    /**
     * SAP
     */

    public static Buchungstext createBuchungstextBEWOHNER_GEB_VER_AKT() {
        // Returns the pair tagged PO_BGVA. Of the three lists, only getBuchungstextPositionenSAP
        // offers it, but getBuchungstext still resolves the tag whichever list a stored value came
        // from.
        return POSITION_BEWOHNER_GEB_VER_AKT;
    }

    public static Buchungstext createBuchungstextRECHNUNG_DEB_BEW_EMPFAENGER() {
        return POSITION_RECHNUNG_DEB_BEW_EMPF;
    }

    public static Buchungstext createBuchungstextRECHNUNG_MONATJAHR_EMPF_LEISTUNG() {
        return POSITION_RECHNUNG_MONATJAHR_EMPF_LEISTUNG;
    }

    public static Buchungstext createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME() {
        return POSITION_RECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME;
    }

    public static Buchungstext createBuchungstextRECHNUNG_MONATJAHR_BEWOHNERNAME() {
        return POSITION_RECHNUNG_MONATJAHR_BEWOHNERNAME;
    }

    public static Buchungstext createBuchungstextRECHNUNG_RECHNUNGSNR_MONATJAHR() {
        // Returns the pair tagged PO_NRMJ, not the RE_RNMJ one; only getBuchungstextPositionenSAP
        // offers this entry.
        return POSITION_RECHNUNG_NR_MONATJAHR;
    }

    public static Buchungstext createBuchungstextRECHNUNG_MONATJAHR_BEWOHNER_LEISTUNG() {
        return POSITION_RECHNUNG_MONATJAHR_BEWOHNER_LEISTUNG;
    }

    public static Buchungstext createBuchungstext_EMPF_RECHNUNG_LEISTUNG_MONATJAHR() {
        // Returns the pair tagged PO_LEMJ. getBuchungstextPositionen adds it only while
        // customizing 4254 is active, but this method and getBuchungstext hand it out whatever
        // that setting is.
        return POSITION_EMPF_RECHNUNG_LEISTUNG_MONATJAHR;
    }

    public static Buchungstext createBuchungstextRECHNUNG_BEWOHNERNAME_DEBNR_MONATJAHR() {
        return POSITION_RECHNUNG_BEWOHNERNAME_DEBNR_MONATJAHR;
    }

    public static Buchungstext createBuchungstextRECHNUNG_BEWOHNERNAME_MONATJAHR() {
        return POSITION_RECHNUNG_BEWOHNERNAME_MONATJAHR;
    }

    public static Buchungstext createBuchungstextRECHNUNG_BEWOHNERNAME_MONATJAHR_EMPF() {
        return POSITION_RECHNUNG_BEWOHNERNAME_MONATJAHR_EMPF;
    }

    public static Buchungstext createBuchungstextRECHNUNG_DEBITOR_BEW_VERSICHNR_BEWOHNERNAME_MONATJAHR() {
        // Returns the pair tagged PO_DVBMJ, which is offered by both getBuchungstextRechnungen and
        // getBuchungstextPositionen but not by the SAP list.
        return POSITION_DEB_BEW_VERSICH_BEWOHNER_MONATJAHR;
    }

    public static Buchungstext createBuchungstextNACHNAME_VORNAME_VERSICHNR_MONATJAHR() {
        return POSITION_NACHNAME_VORNAME_VERSICHNR_MONATJAHR;
    }

    public static Buchungstext createBuchungstextMONATJAHR_LEISTUNGNR_NACHNAME_VORNAME() {
        return POSITION_MONATJAHR_LEISTUNGNR_NACHNAME_VORNAME;
    }

    public static Buchungstext createBuchungstextMONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG() {
        // Returns the pair tagged PO_MJBRL, which is the last entry of both
        // getBuchungstextPositionen and getBuchungstextPositionenSAP.
        return POSITION_MONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG;
    }


    /**
     * Builds a new raw ArrayList on every call, so a caller may reorder or trim its copy without
     * affecting later calls; the elements, however, are the shared instances. There are 16 entries
     * in insertion order: the first ten have RE_ tags and the last six, from
     * createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME onward, have PO_ tags.
     */
    public static ArrayList getBuchungstextRechnungen() {
        ArrayList lList = new ArrayList();
        lList.add(createBuchungstextRECHNUNGSNR());
        lList.add(createBuchungstextRECHNUNGSEMPFAENGER());
        lList.add(createBuchungstextRECHNUNGSNR_RECHEMPF());
        lList.add(createBuchungstextRECHNUNG_BEWOHNER());
        lList.add(createBuchungstextRECHNUNG_BEWOHNER_STORNO());
        lList.add(createBuchungstextRECHNUNG_BEWOHNER_RECHEMPF());
        lList.add(createBuchungstextRECHNUNG_RECHNUNGSNR_BEWOHNER());
        lList.add(createBuchungstextBEWOHNER_RECHNUNGSNR());
        lList.add(createBuchungstextRECHNUNG_MONATJAHR_BEWOHNER());
        lList.add(createBuchungstextRECHNUNGNR_MONATJAHR());
        lList.add(createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME());
        lList.add(createBuchungstextRECHNUNG_BEWOHNERNAME_DEBNR_MONATJAHR());
        lList.add(createBuchungstextRECHNUNG_BEWOHNERNAME_MONATJAHR());
        lList.add(createBuchungstextRECHNUNG_BEWOHNERNAME_MONATJAHR_EMPF());
        lList.add(createBuchungstextRECHNUNG_DEBITOR_BEW_VERSICHNR_BEWOHNERNAME_MONATJAHR());
        lList.add(createBuchungstextNACHNAME_VORNAME_VERSICHNR_MONATJAHR());
        return lList;
    }

    /**
     * Puts together 23 entries, or 24 when customizing 4254 is active. The flag is read again on
     * every call, so the list reflects the setting at call time rather than at class load. Every
     * entry has a PO_ tag except one, RE_BERN, which comes from
     * createBuchungstextBEWOHNER_RECHNUNGSNR.
     */
    public static ArrayList getBuchungstextPositionen() {
        ArrayList lList = new ArrayList();
        lList.add(createBuchungstextBEWOHNER_NAME());
        lList.add(createBuchungstextBEWOHNER_NAME_STORNO());
        lList.add(createBuchungstextSTORNO_BEWOHNER_NAME());
        lList.add(createBuchungstextSTORNO_RECHNR_MONAT_BEWOHNER_NAME());
        lList.add(createBuchungstextLEISTUNG());
        lList.add(createBuchungstextLEISTUNG_STORNO());
        lList.add(createBuchungstextSTORNO_LEISTUNG());
        lList.add(createBuchungstextBEWOHNER_NR_NAME());
        lList.add(createBuchungstextBEWOHNER_NR_LEISTUNG());
        lList.add(createBuchungstextBEWOHNER_NAME_RECHEMPF());
        lList.add(createBuchungstextBEWOHNER_RECHNUNGSNR());
        lList.add(createBuchungstextRECHEMPFAENGER());
        lList.add(createBuchungstextBEWOHNER_RECHNUNGSEMPF_LEISTUNG());
        lList.add(createBuchungstextRECHNUNG_DEB_BEW_EMPFAENGER());
        lList.add(createBuchungstextRECHNUNG_MONATJAHR_EMPF_LEISTUNG());
        lList.add(createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME());
        lList.add(createBuchungstextRECHNUNG_MONATJAHR_BEWOHNERNAME());
        lList.add(createBuchungstextRECHNUNG_MONATJAHR_BEWOHNER_LEISTUNG());

        // Nur bei aktivem Customizing 4254
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4254().isAktive()) {
            // Inserted between PO_MJBL and PO_BDMJ. When the flag is active, this entry sits at
            // index 18 and every later entry moves one place back; for example, PO_MJBRL is at
            // index 22 with the flag off and at index 23 with it on. Code that picks entries by
            // position must allow for this.
            lList.add(createBuchungstext_EMPF_RECHNUNG_LEISTUNG_MONATJAHR());
        }
        lList.add(createBuchungstextRECHNUNG_BEWOHNERNAME_DEBNR_MONATJAHR());
        lList.add(createBuchungstextRECHNUNG_BEWOHNERNAME_MONATJAHR_EMPF());
        lList.add(createBuchungstextRECHNUNG_DEBITOR_BEW_VERSICHNR_BEWOHNERNAME_MONATJAHR());
        lList.add(createBuchungstextMONATJAHR_LEISTUNGNR_NACHNAME_VORNAME());
        lList.add(createBuchungstextMONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG());

        // The list is new on each call like the others, so the conditional entry never carries
        // over into a list built earlier or later.
        return lList;
    }

    /**
     * Eigenständige sap Liste.
     */
    public static ArrayList getBuchungstextPositionenSAP() {
        // Has 17 entries and no customizing switch, so its size never changes. It is the only list
        // offering PO_BGVA and PO_NRMJ, and it also includes two RE_ tags, RE_REBE and RE_BERN.
        // Like the other builders, it returns a new list of shared instances.
        ArrayList lList = new ArrayList();
        lList.add(createBuchungstextBEWOHNER_NAME());
        lList.add(createBuchungstextBEWOHNER_GEB_VER_AKT());
        lList.add(createBuchungstextBEWOHNER_NAME_STORNO());
        lList.add(createBuchungstextSTORNO_BEWOHNER_NAME());
        lList.add(createBuchungstextLEISTUNG());
        lList.add(createBuchungstextLEISTUNG_STORNO());
        lList.add(createBuchungstextSTORNO_LEISTUNG());
        lList.add(createBuchungstextRECHNUNG_RECHNUNGSNR_BEWOHNER());
        lList.add(createBuchungstextBEWOHNER_RECHNUNGSNR());
        lList.add(createBuchungstextRECHNUNG_RECHNUNGSNR_MONATJAHR());
        lList.add(createBuchungstextBEWOHNER_NR_NAME());
        lList.add(createBuchungstextBEWOHNER_NR_LEISTUNG());
        lList.add(createBuchungstextRECHNUNG_MONATJAHR_BEWOHNERNAME());
        lList.add(createBuchungstextRECHNUNG_MONATJAHR_BEWOHNER_LEISTUNG());
        lList.add(createBuchungstextNACHNAME_VORNAME_VERSICHNR_MONATJAHR());
        lList.add(createBuchungstextMONATJAHR_LEISTUNGNR_NACHNAME_VORNAME());
        lList.add(createBuchungstextMONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG());
        return lList;
    }


    /**
     * Reverse mapping from a stored tag to its shared instance. Each of the 37 DATABASE_ tags has
     * its own branch, and because the tags are distinct, the order of the branches does not change
     * the result. Every test calls equals on the constant, so a null argument simply matches
     * nothing instead of throwing. Matching is exact and case-sensitive: "PO_NRMJ" returns the
     * same object as createBuchungstextRECHNUNG_RECHNUNGSNR_MONATJAHR(), while "po_nrmj", or
     * "PO_NRMJ " with a trailing space, falls through to the dummy.
     */
    public static Buchungstext getBuchungstext(String pDatabaseTag) {

        // A newly added tag needs a branch here as well as an entry in the list it belongs to;
        // without the branch, stored values carrying that tag come back as dummies.
        if (DATABASE_RECHNUNG_RECHNUNGSNR.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNGSNR();
        } else if (DATABASE_RECHNUNG_RECHNUNGSEMPFAENGER.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNGSEMPFAENGER();
        } else if (DATABASE_RECHNUNG_RECHNUNGSNR_RECHEMPF.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNGSNR_RECHEMPF();
        } else if (DATABASE_RECHNUNG_BEWOHNER.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_BEWOHNER();
        } else if (DATABASE_RECHNUNG_BEWOHNER_STORNO.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_BEWOHNER_STORNO();
        } else if (DATABASE_POSITION_BEWOHNER_NAME.equals(pDatabaseTag)) {
            return createBuchungstextBEWOHNER_NAME();
        } else if (DATABASE_POSITION_BEWOHNER_NAME_STORNO.equals(pDatabaseTag)) {
            return createBuchungstextBEWOHNER_NAME_STORNO();
        } else if (DATABASE_POSITION_STORNO_BEWOHNER_NAME.equals(pDatabaseTag)) {
            return createBuchungstextSTORNO_BEWOHNER_NAME();
        } else if (DATABASE_POSITION_STORNO_RECHNR_MONAT_BEWOHNER_NAME.equals(pDatabaseTag)) {
            // The private tag is matched here like the public ones, so a stored PO_SRMB resolves
            // even though outside code cannot name the constant.
            return createBuchungstextSTORNO_RECHNR_MONAT_BEWOHNER_NAME();
        } else if (DATABASE_POSITION_LEISTUNG.equals(pDatabaseTag)) {
            return createBuchungstextLEISTUNG();
        } else if (DATABASE_POSITION_LEISTUNG_STORNO.equals(pDatabaseTag)) {
            return createBuchungstextLEISTUNG_STORNO();
        } else if (DATABASE_POSITION_STORNO_LEISTUNG.equals(pDatabaseTag)) {
            return createBuchungstextSTORNO_LEISTUNG();
        } else if (DATABASE_POSITION_BEWOHNER_NR_LEISTUNG.equals(pDatabaseTag)) {
            return createBuchungstextBEWOHNER_NR_LEISTUNG();
        } else if (DATABASE_POSITION_BEWOHNER_NR_NAME.equals(pDatabaseTag)) {
            return createBuchungstextBEWOHNER_NR_NAME();
        } else if (DATABASE_RECHNUNG_BEWOHNER_RECHEMPF.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_BEWOHNER_RECHEMPF();
        } else if (DATABASE_RECHNUNG_RECHNUNGSNR_BEWOHNER.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_RECHNUNGSNR_BEWOHNER();
        } else if (DATABASE_RECHNUNG_BEWOHNER_RECHNUNGSNR.equals(pDatabaseTag)) {
            return createBuchungstextBEWOHNER_RECHNUNGSNR();
        } else if (DATABASE_RECHNUNG_MONATJAHR_BEWOHNER.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_MONATJAHR_BEWOHNER();
        } else if (DATABASE_RECHNUNG_RECHNUNGSNR_MONATJAHR.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNGNR_MONATJAHR();
        } else if (DATABASE_POSITION_BEWOHNER_NAME_RECHEMPF.equals(pDatabaseTag)) {
            return createBuchungstextBEWOHNER_NAME_RECHEMPF();
        } else if (DATABASE_POSITION_RECHEMPFAENGER.equals(pDatabaseTag)) {
            return createBuchungstextRECHEMPFAENGER();
        } else if (DATABASE_POSITION_BEWOHNER_NAME_RECHEMPF_LEISTUNG.equals(pDatabaseTag)) {
            // This branch tests the PO_BNRL tag and returns the pair through
            // createBuchungstextBEWOHNER_RECHNUNGSEMPF_LEISTUNG, whose name differs from the tag
            // constant's.
            return createBuchungstextBEWOHNER_RECHNUNGSEMPF_LEISTUNG();
        } else if (DATABASE_POSITION_BEWOHNER_GEB_VER_AKT.equals(pDatabaseTag)) {
            return createBuchungstextBEWOHNER_GEB_VER_AKT();
        } else if (DATABASE_POSITION_RECHN_DEB_BEW_EMPF.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_DEB_BEW_EMPFAENGER();
        } else if (DATABASE_POSITION_MONATJAHR_EMPF_LEIST.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_MONATJAHR_EMPF_LEISTUNG();
        } else if (DATABASE_POSITION_DEBNR_MONATJAHR_BEWOHNERNAME.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME();
        } else if (DATABASE_POSITION_MONATJAHR_BEWOHNERNAME.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_MONATJAHR_BEWOHNERNAME();
        } else if (DATABASE_POSITION_NR_MONATJAHR.equals(pDatabaseTag)) {
            // PO_NRMJ resolves to the position pair returned by
            // createBuchungstextRECHNUNG_RECHNUNGSNR_MONATJAHR, while RE_RNMJ, tested earlier,
            // resolves to the one returned by createBuchungstextRECHNUNGNR_MONATJAHR.
            return createBuchungstextRECHNUNG_RECHNUNGSNR_MONATJAHR();
        } else if (DATABASE_POSITION_MONATJAHR_BEWOHNER_LEISTUNG.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_MONATJAHR_BEWOHNER_LEISTUNG();
        } else if (DATABASE_POSITION_EMPF_LEISTUNG_MONATJAHR.equals(pDatabaseTag)) {
            // Resolved whatever the state of customizing 4254, so a stored PO_LEMJ still maps to
            // its instance even when the flag is off and getBuchungstextPositionen leaves that
            // choice out.
            return createBuchungstext_EMPF_RECHNUNG_LEISTUNG_MONATJAHR();
        } else if (DATABASE_POSITION_BEWOHNERNAME_DEBNR_MONATJAHR.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_BEWOHNERNAME_DEBNR_MONATJAHR();
        } else if (DATABASE_POSITION_BEWOHNERNAME_MONATJAHR.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_BEWOHNERNAME_MONATJAHR();
        } else if (DATABASE_POSITION_BEWOHNERNAME_MONATJAHR_EMPF.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_BEWOHNERNAME_MONATJAHR_EMPF();
        } else if (DATABASE_POSITION_BEW_VERSICH_BEWOHNER_MONATJAHR.equals(pDatabaseTag)) {
            return createBuchungstextRECHNUNG_DEBITOR_BEW_VERSICHNR_BEWOHNERNAME_MONATJAHR();
        } else if (DATABASE_POSITION_NACHNAME_VORNAME_VERSICHNR_MONATJAHR.equals(pDatabaseTag)) {
            return createBuchungstextNACHNAME_VORNAME_VERSICHNR_MONATJAHR();
        } else if (DATABASE_POSITION_MONATJAHR_LEISTUNGNR_NACHNAME_VORNAME.equals(pDatabaseTag)) {
            return createBuchungstextMONATJAHR_LEISTUNGNR_NACHNAME_VORNAME();
        } else if (DATABASE_POSITION_MONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG.equals(pDatabaseTag)) {
            return createBuchungstextMONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG();
        }

        // Reached for null, unknown or differently spelled tags. The result is a fresh dummy each
        // time and not a shared instance, so comparing it by identity with any other result of
        // this class is always false.
        return createBuchungstextDummy();

    }

}
