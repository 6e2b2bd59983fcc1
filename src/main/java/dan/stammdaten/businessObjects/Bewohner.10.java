/*
 * Static query helpers for Bewohner records build SQL WHERE clauses as strings with the formatter
 * from BusinessObjectUtil.getFormat(). The clauses limit results to the current Mandant or to the
 * Mandanten passed in, to the Bewohner person type, and to the flags PERS_BEWOHNER_KZ and
 * PERS_BEWERBER_KZ, then pass them to queryBewohnerShort or queryBewohner. Former and future
 * residents are found with EXISTS and NOT EXISTS subqueries on AUFNAHMEHISTORIE that skip
 * cancelled and applicant entries. getFilterZeitBereich turns report flags into a time-range
 * clause, and single lookups use QueryDefinition with optional joins on Anrede, Staat or Titel.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.util.DanDate;
import dan.util.Personentyp;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Besides the instance type, the class serves as the home of these static finders. Each finder
 * starts its clause with a Mandant condition, so every piece appended later must begin with its
 * own AND or OR.
 */
public  class Bewohner extends NatuerlichePerson implements LongText {

    /**
     * Keeps persons who have a valid admission that started on or before pEhemaligAb and no valid
     * admission that is still open or reaches pEhemaligAb. Example with pEhemaligAb at day 25: an
     * admission from day 10 to day 20 passes the EXISTS check (25 >= 10) and fails the NOT EXISTS
     * check (25 <= 20 is false and the end is set), so the person counts as former. If that
     * admission had a null end, the person would be dropped.
     */
    private static ArrayList queryKlientenShortEhemalige(boolean pWithInteressenten, DanDate pEhemaligAb, Object pExtraWhere,
            ArrayList pOrderBy, Mandant... pMandant) throws Exception {

        // The date is formatted once as a literal and placed on the left side of both comparisons
        // in the subqueries.
        String lEhemaligAb = BusinessObjectUtil.getFormat().formatDate(pEhemaligAb);
        String lWhere = "";
        // Calling with no Mandant gives an empty varargs array, which falls back to the current
        // Mandant just like an explicit null.
        if (pMandant != null && pMandant.length >= 1) {
            // Nur entsprechende Mandanten lesen
            lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
        } else {
            lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
        }
        // Nur Bewohner oder Interessenten lesen
        lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
                + (pWithInteressenten ? " ( " : "") + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND " + " EXISTS " + " ( "
                + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = "
                + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + lEhemaligAb
                + " >= " + "AUHI_GUELTIG_VON" + " ) " + " AND " + " NOT " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID"
                + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + " ( "
                + lEhemaligAb + " <= " + "AUHI_GUELTIG_BIS" + " OR " + "AUHI_GUELTIG_BIS" + " IS NULL " + " )  ) ";
        // Closes the parenthesis that the ternary opened before PERS_BEWOHNER_KZ, so that OR
        // PERS_BEWERBER_KZ only competes with the resident and history conditions and not with the
        // Mandant and type checks. Applicants therefore pass without any admission history at all.
        if (pWithInteressenten) {
            lWhere = lWhere + " OR  ( " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE)
                    + " ) ) ";
        }

        // pExtraWhere is an Object and is appended through string conversion without a separator,
        // so the caller must supply a leading connector such as AND.
        if (pExtraWhere != null) {
            lWhere = lWhere + pExtraWhere;
        }

        // The null third argument is passed unchanged to queryBewohnerShort, the same as in the
        // sibling finders.
        return queryBewohnerShort(lWhere, pOrderBy, null);
    }

    /**
     * Keeps persons who have a valid admission starting strictly after pZukuenftigeAb and none
     * that covers pZukuenftigeAb itself. The second check calls formatWhereDateTimeBetween with
     * the same start and end. Example at day 25: an admission starting on day 30 qualifies. If
     * another admission runs from day 20 with an open end, it covers day 25, so the person counts
     * as current and is excluded.
     */
    private static ArrayList queryKlientenShortZukuenftige(boolean pWithInteressenten,
            DanDate pZukuenftigeAb, Object pExtraWhere, ArrayList pOrderBy, Mandant... pMandant) throws Exception {

        String lZukuenftigAb = BusinessObjectUtil.getFormat().formatDate(pZukuenftigeAb);

        String lWhere;
        if (pMandant != null && pMandant.length >= 1) {
            // Nur entsprechende Mandanten lesen
            lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
        } else {
            lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
        }

        // Nur Bewohner oder Interessenten lesen
        lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND " + (pWithInteressenten ? " ( " : "") + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "
                + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE"
                + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
                + " AND " + "AUHI_GUELTIG_VON" + " > " + lZukuenftigAb + " ) " + " AND " + " NOT "
                + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE"
                + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
                + " AND " + " ( " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Aufnahmehistorie.class,
                        "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pZukuenftigeAb, pZukuenftigeAb, false, true)
                + " )  ) ";
        // This gives the same grouping as in the former-residents query: applicants are added by
        // OR and skip both admission subqueries.
        if (pWithInteressenten) {
            lWhere = lWhere + " OR  ( " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE)
                    + " ) ) ";
        }

        if (pExtraWhere != null) {
            lWhere = lWhere + pExtraWhere;
        }

        return queryBewohnerShort(lWhere, pOrderBy, null);
    }

    /**
     * Has no time condition at all. Without applicants it requires PERS_BEWOHNER_KZ. With
     * applicants the condition becomes (PERS_BEWOHNER_KZ OR PERS_BEWERBER_KZ), and the closing
     * parenthesis is added below.
     */
    private static ArrayList queryKlientenShort(boolean pWithInteressenten, String pExtraWhere, ArrayList pOrderBy, Mandant... pMandant) throws Exception {

        String lWhere;
        if (pMandant != null && pMandant.length >= 1) {
            // Nur entsprechende Mandanten lesen
            lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
        } else {
            lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
        }

        // Nur Bewohner oder Interessenten lesen
        lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND " + (pWithInteressenten ? " ( " : "") + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
        if (pWithInteressenten) {
            lWhere = lWhere + " OR " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE)
                    + " ) ";
        }

        // As in the other finders, pExtraWhere is appended raw and needs its own leading
        // connector.
        if (pExtraWhere != null) {
            lWhere = lWhere + pExtraWhere;
        }

        return queryBewohnerShort(lWhere, pOrderBy, null);
    }

    /**
     * Selects only persons flagged as applicants of the Bewohner type. The time history is not
     * checked here.
     */
    private static ArrayList queryInteressentenShort(String pExtraWhere, ArrayList pOrderBy, boolean pEhemaligenKlientenOnly, Mandant... pMandant)
            throws Exception {

        String lWhere;

        if (pMandant != null && pMandant.length >= 1) {
            // Nur entsprechende Mandanten lesen
            lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
        } else {
            lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
        }

        // Nur Interessenten lesen
        lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE);

        // Adding PERS_BEWOHNER_KZ limits the result to applicants who are also flagged as
        // residents.
        if (pEhemaligenKlientenOnly) {
            // Nur ehemalige Klienten, die zugleich Interessenten sind
            lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
        }

        if (pExtraWhere != null) {
            lWhere = lWhere + pExtraWhere;
        }

        return queryBewohnerShort(lWhere, pOrderBy, null);
    }

    /**
     * Liefert Filterstring für aktuelle und/oder ehemalige Bewohner
     * 
     * @param pFilter Von Liste angereichertes BO
     * @param pBusinessObject Klasse des Gesamtobjekts, auf das der Zeitbereich angewendet werden soll
     * @param pGueltigVon Feld "gültig von" des Zeitbereichs
     * @param pGueltigBis Feld "gültig bis" des Zeitbereichs
     * @return Die Zeitbereichsklausel, beginnend mit AND, oder ein leerer String
     */
    private static String getFilterZeitBereich(Liste pFilter, Class pBusinessObject, String pGueltigVon,
            String pGueltigBis, DanDate pAktuellVon, DanDate pAktuellBis) throws Exception {
        // Report flags on the Liste may be null. getBoolean treats null as false, so an unset flag
        // excludes its group.
        boolean lAktuell = getBoolean(pFilter.getAktuelleBewohnerReport());
        boolean lEhemalig = getBoolean(pFilter.getEhemaligeBewohnerReport());
        boolean lAlle = getBoolean(pFilter.getAlleBewohnerReport());
        boolean lZukuenftige = getBoolean(pFilter.getZukuenftigeBewohnerReport());
        boolean lTagespflege = getBoolean(pFilter.getTagespflegeBewohnerReport());
        return getFilterZeitBereich(lAktuell, lEhemalig, lAlle, lZukuenftige, lTagespflege, pBusinessObject, pGueltigVon,
                pGueltigBis, pAktuellVon, pAktuellBis);
    }

    /**
     * Turns a nullable Boolean into a primitive, mapping null to false.
     */
    private static boolean getBoolean(Boolean pBoolean) {
        if (pBoolean != null) {
            return pBoolean.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Liefert Filterstring für aktuelle und/oder ehemalige Bewohner
     * 
     * @param pAktuelle Aktuelle mit anzeigen
     * @param pEhemalige Ehemalige mit anzeigen
     * @param pAlle Alle anzeigen
     * @param pZukuenftige Zukünftige mit anzeigen
     * @param pTagespflege Nur den Tageszeitraum ab pAktuellVon filtern
     * @param pBusinessObject Klasse des Gesamtobjekts, auf das der Zeitbereich angewendet werden soll
     * @param pGueltigVon Feld "gültig von" des Zeitbereichs
     * @param pGueltigBis Feld "gültig bis" des Zeitbereichs
     * @return Die Zeitbereichsklausel, beginnend mit AND, oder ein leerer String
     */
    private static String getFilterZeitBereich(boolean pAktuelle, boolean pEhemalige, boolean pAlle, boolean pZukuenftige, boolean pTagespflege,
            Class pBusinessObject, String pGueltigVon, String pGueltigBis, DanDate pAktuellVon, DanDate pAktuellBis) throws Exception {
        DatabaseFormatter format;
        String lWhere;
        // Showing every group means no restriction, so the clause stays empty. pTagespflege below
        // can still replace it.
        if (pAlle || (pAktuelle && pEhemalige && pZukuenftige)) {
            // Egal
            lWhere = "";
        } else {
            // Auf Zeitbereich Filtern
            format = BusinessObjectUtil.getFormat();
            // Pairs are tested before single flags, so the order of the branches matters. Current
            // plus future covers ranges that overlap the period or start after the day of
            // pAktuellVon. Former plus future covers ranges that start after that day or that
            // ended before pAktuellVon. Single flags use one range test each. If no flag is set,
            // the condition is never true and the result is empty. In the former test, a null end
            // is replaced by pAktuellVon so that the strict < rejects open ranges. Example at day
            // 10: a range from day 3 to day 5 passes (5 < 10, 3 < 10), but an open range from day
            // 3 compares 10 < 10 and fails.
            if (pAktuelle && pEhemalige) {
                // Aktuelle und ehemalige, zukuenftige nicht
                lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis,
                        pAktuellVon, pAktuellBis, false, true) + " ) " + " OR " + " ( "
                        + format.ersatzwertFallsNull(pGueltigBis, format.formatDate(pAktuellVon))
                        + " < " + format.formatDate(pAktuellVon) + " AND " + pGueltigVon + " < "
                        + format.formatDate(pAktuellVon) + " )  ) ";
            } else if (pAktuelle && pZukuenftige) {
                // Aktuelle und zukuenftige, ehemalige nicht
                lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis,
                        pAktuellVon, pAktuellBis, false, true) + " ) " + " OR " + " ( "
                        + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true) + " )  ) ";
            } else if (pEhemalige && pZukuenftige) {
                // Egal, nur aktuelle nicht
                lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true)
                        + " ) " + " OR " + " ( "
                        + format.ersatzwertFallsNull(pGueltigBis, format.formatDate(pAktuellVon))
                        + " < " + format.formatDate(pAktuellVon) + " AND " + pGueltigVon + " < "
                        + format.formatDate(pAktuellVon) + " )  ) ";
            } else if (pAktuelle) {
                // Nur aktuelle
                lWhere = " AND "
                        + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, pAktuellVon,
                                pAktuellBis, false, true);
            } else  if (pEhemalige) {
                // Nur ehemalige
                lWhere = " AND "
                        + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, null,
                                pAktuellVon, false, true);
            } else if (pZukuenftige) {
                // Nur zukuenftige
                lWhere = " AND "
                        + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true);
            }  else {
                // Gar nicht
                lWhere = " AND + 1 = 0 ";
            }

        }

        // Day care overrides the clause built above, including the empty one for all residents,
        // and keeps only the overlap with a single day's window.
        if (pTagespflege) {
            // Bei Tagespflege gilt nur der Tageszeitraum als Filter
            DanDate lAktuellVon = pAktuellVon;
            // Without a start, the current time from Uhr is used.
            if (lAktuellVon == null) {
                lAktuellVon = Uhr.getTime(); 
            }
            // Cutting back to the start of the day widens the window to the full day. Example: a
            // call during the afternoon with no bounds gives the span from midnight to the end of
            // that same day.
            lAktuellVon = lAktuellVon.getStartOfDay();
            DanDate lAktuellBis = pAktuellBis;
            // The end defaults to the end of the start's day only when the caller gives none. An
            // explicit end is kept even if it lies on a later day.
            if (lAktuellBis == null) {
                lAktuellBis = lAktuellVon.getEndOfDay();
            }
            lWhere = " AND "
                + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, lAktuellVon,
                        lAktuellBis, false, true);
        }
        // The result is empty or begins with AND, so callers can append it directly after an
        // existing condition.
        return lWhere;
    }

    /**
     * Liefert die Bewohner des aktuellen Mandanten, die noch keine ZippZapp-ID haben.
     * @return Die Bewohner, sortiert nach Nachname, Vorname und Geburtsdatum
     */
    public static ArrayList queryBewohnerOhneZippZappId() throws Exception {
        // Only flagged residents of the current Mandant whose ZippZapp ID is still null are
        // selected.
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(
                Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(
                Person.PTYP_BEWOHNER) + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(
                Boolean.TRUE) + " AND " + "PERS_ZIPPZAPP_ID" + " IS NULL ";
        // Sorting by birth date as the third key keeps people with the same name in a fixed order.
        String orderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
        return queryBewohner(whereClause, orderByClause);
    }

    /**
     * Liefert den Bewohner des aktuellen Mandanten mit der angegebenen ZippZapp-ID.
     * @return Der Bewohner oder null, wenn keiner gefunden wurde
     */
    public static Bewohner getBewohnerPerZippZappId(Long zippZappId) throws Exception {
        // The clause matches residents of the current Mandant with the given ZippZapp ID.
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(
                Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(
                Person.PTYP_BEWOHNER) + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(
                Boolean.TRUE) + " AND " + "PERS_ZIPPZAPP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(
                        zippZappId);
        // No ORDER BY is given, so if several residents share the ID, which one comes first is up
        // to the database. Only that first row is returned.
        ArrayList liste = queryBewohner(whereClause, "");
        if (liste.isEmpty()) {
            return null;
        } else {
            return (Bewohner) liste.get(0);
        }
    }

    /**
     * Liefert den Bewohner des aktuellen Mandanten mit Nachname, Vorname und Geburtsdatum.
     * @return Der Bewohner oder null, wenn keiner gefunden wurde
     */
    public static Bewohner getBewohner(String nachname, String vorname, DanDate geburtsdatum) throws Exception {
        return getBewohner(nachname, vorname, geburtsdatum, false);
    }

    /**
     * pNoGeburtsdatum drops the birth date condition, so name alone then decides the match. Unlike
     * the ZippZapp lookup, this one does not require PERS_BEWOHNER_KZ.
     */
    public static Bewohner getBewohner(String nachname, String vorname, DanDate geburtsdatum, boolean pNoGeburtsdatum) throws Exception {
        // The column descriptions are looked up because formatWhereString takes the column
        // metadata rather than just a column name.
        TableDescription bewohnerTable = BusinessObject.getTableDescription(Bewohner.class);
        ColumnDescription nachnameColumn = bewohnerTable.getColumn("PERS_NACHNAME");
        ColumnDescription vornameColumn = bewohnerTable.getColumn("PERS_VORNAME");

        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(
                Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(
                Person.PTYP_BEWOHNER) + " AND " +

                BusinessObjectUtil.getFormat().formatWhereString(nachnameColumn, nachname) + " AND " + BusinessObjectUtil.getFormat().formatWhereString(
                vornameColumn, vorname) + (pNoGeburtsdatum ? "" : " AND " + BusinessObjectUtil.getFormat().formatWhereDate("PERS_GEBURTSDATUM", geburtsdatum));
        // With no sort order, the first of several matching people is chosen by the database. An
        // empty result gives null.
        ArrayList liste = queryBewohner(whereClause, "");
        if (liste.isEmpty()) {
            return null;
        } else {
            return (Bewohner) liste.get(0);
        }
    }

    /**
     * Liefert den Bewohner zur ID
     * @param pId ID des Bewohners
     * @return Bewohner
     * @throws Exception
     */
    public static Bewohner getBewohner(Long pId) throws Exception {
        // Uses the application's default connection.
        return getBewohner(pId, Application.getInstance().getDanConnection());
    }

    public static Bewohner getBewohner(Long pId, DanConnection pDanConnection) throws Exception {
        return getBewohner(pId, false, pDanConnection);
    }

    /**
     * Unlike the other single lookups here, a missing row raises DanRowValidationException with
     * code 2 and a Bewohner built from the ID instead of returning null.
     */
    public static Bewohner getBewohner(Long pId, boolean pWithAnrede, DanConnection pDanConnection) throws Exception {
        QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
        if (pWithAnrede) {
            bewohnerQuery.addJoinQuery("PERS_ANRE_ID", new QueryDefinition(Anrede.class));
        }
        // The ID literal comes from the formatter of the given connection, so it matches the
        // database that runs the query.
        bewohnerQuery.setWhereClause("PERS_ID = " + pDanConnection.getDatabaseFormatter().formatLong(pId));
        ArrayList liste = bewohnerQuery.executeQuery(pDanConnection);
        if (liste.isEmpty()) {
            throw new DanRowValidationException(2, new Bewohner(pId));
        } else {
            return (Bewohner) liste.get(0);
        }
    }

    /**
     * Liefert denn Bewohner und gleich noch das Land des Bewohners mit
     */
    public static Bewohner getBewohnerMitLand(Long id) throws Exception {
        // Joins Staat over PERS_LAND_ID so the country comes back with the resident in one query
        // on the default connection. Returns null if the ID does not exist.
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
        QueryDefinition staatQuery = new QueryDefinition(Staat.class);
        bewoQuery.addJoinQuery("PERS_LAND_ID", staatQuery);
        bewoQuery.setWhereClause("PERS_ID = " + BusinessObjectUtil.getFormat().formatLong(id));
        ArrayList liste = bewoQuery.executeQuery();
        if (liste.isEmpty()) {
            return null;
        } else {
            return (Bewohner) liste.get(0);
        }
    }

    /**
     * Liefert Bewohner inkl. Anrede
     */
    public static Bewohner getBewohnerMitAnrede(DanConnection pDanConnection, Bewohner pBewohner) throws Exception {
        // Only the ID of pBewohner is used. The result is a freshly loaded object with Anrede
        // joined, or null if the row is gone.
        QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
        QueryDefinition lAnredeQuery = new QueryDefinition(Anrede.class);
        lBewohnerQuery.addJoinQuery("PERS_ANRE_ID", lAnredeQuery);

        lBewohnerQuery.setWhereClause("PERS_ID = " + pDanConnection.getDatabaseFormatter().formatLong(pBewohner.getId()));
        ArrayList liste = lBewohnerQuery.executeQuery(pDanConnection);
        if (liste.isEmpty()) {
            return null;
        } else {
            return (Bewohner) liste.get(0);
        }
    }

    /**
     * Liefert Bewohner inkl. Titel
     */
    public static Bewohner getBewohnerMitTitel(Bewohner pBewohner) throws Exception {
        // Works like the Anrede variant but joins Titel over PERS_TITE_ID and uses the default
        // connection and its formatter.
        QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
        QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
        lBewohnerQuery.addJoinQuery("PERS_TITE_ID", lTitelQuery);

        lBewohnerQuery.setWhereClause("PERS_ID = " + BusinessObjectUtil.getFormat().formatLong(pBewohner.getId()));
        ArrayList liste = lBewohnerQuery.executeQuery();
        if (liste.isEmpty()) {
            return null;
        } else {
            return (Bewohner) liste.get(0);
        }
    }


    /**
     * Liefert die Anzahl Bewohner im angegebenen Mandanten.
     * @param pMandant Mandant, in dem gezählt wird
     * @return Anzahl Bewohner zum angegebenen Mandanten
     */
    public static Long getAnzahlBewohner(Mandant pMandant) throws Exception {
        // Counts every person of the Bewohner type in the Mandant, whatever the resident and
        // applicant flags say. It uses Personentyp.BEWOHNER instead of Person.PTYP_BEWOHNER.
        QueryDefinition query = new QueryDefinition(Bewohner.class);
        query.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("PERS_MAND_ID", pMandant)
                + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER));
        return query.executeQueryCount();
    }

    /**
     * Liefert die Bewohner für die manuelle Dokumentation, sortiert nach Nachname und Vorname
     * @return Gefundene Bewohner
     */
    public static ArrayList<Bewohner> queryBewohnerManuelleDokumentation() throws Exception {
        // The helper returns a holder with linked Bewohner and admission queries. The sorting
        // below relies on PERS_NACHNAME and PERS_VORNAME being among the wanted columns.
        QueryForManuelleDok lQuery = buildQueryForManuelleDokumentation();
        lQuery.bewohnerQuery.addWantedColumn("PERS_NACHNAME");
        lQuery.bewohnerQuery.addWantedColumn("PERS_VORNAME");
        lQuery.bewohnerQuery.addWantedColumn("PERS_MAPPE");
        lQuery.bewohnerQuery.addWantedColumn("PERS_GEBURTSDATUM");
        
        // The query runs on admission histories, so a resident with several histories shows up
        // several times.
        ArrayList<Aufnahmehistorie> lAufnahmeList = lQuery.aufnahmeQuery.executeQuery();
        // Jetzt von den Aufnahmehistorien noch zu den Bewohnern gehen
        ArrayList<Bewohner> lList = new ArrayList<Bewohner>();

        for (Aufnahmehistorie lHistorie : lAufnahmeList) {
            Bewohner lBewohner = lHistorie.getBewohner();
            // contains relies on equals and scans the list each time, removing duplicates while
            // keeping the first occurrence of each resident.
            if (!lList.contains(lBewohner)) {
                lList.add(lBewohner);
            }
        }

        BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
        lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
        lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
        // Collections.sort is stable, so residents with the same surname and first name keep the
        // order in which their histories arrived.
        Collections.sort(lList, lComparator);
        return lList;
    }
}
