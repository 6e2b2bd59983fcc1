/*
 * Loads Bewohner business objects, meaning persons of type PTYP_BEWOHNER whose PERS_BEWOHNER_KZ is
 * true, through several static queries. Most methods build a QueryDefinition, optionally narrow it
 * to the columns needed and add a where clause, then execute it against a qualifier column
 * (PERS_ID or PERS_MAND_ID) and a list of values. The day-care and finance queries go the other
 * way: they select Aufnahmehistorie rows joined to their Bewohner, then collect the residents in
 * memory. The ward query builds raw SQL over the bed occupancy tables and turns each result row
 * into a Bewohner carrying only its ID and birth date.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.DanHashtable;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * Resident person; every member shown here is a static factory that reads Bewohner instances from
 * the database, so the class keeps no state of its own.
 */
public class Bewohner extends NatuerlichePerson implements LongText {

    /**
     * Address-oriented reduced query over several Mandanten: each returned Bewohner holds name,
     * birth date, accounting number, address, its Mandant and the joined Staat. The Mandant
     * restriction comes only from the qualifier list passed to executeQuery, not from the where
     * clause, so the caller's selection decides which Mandanten are searched.
     */
    public static ArrayList<Bewohner> queryBewohnerShortMitMandant(ArrayList<Mandant> pSelektierteMandanten) throws Exception {

        QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

        // Da es hier hauptsaechlich darum geht, die Adressdaten zu
        // selektieren, werden die definierenden Spalten nicht explizit
        // angegeben.
        lBewohnerShort.addWantedColumn("PERS_VORNAME");
        lBewohnerShort.addWantedColumn("PERS_NACHNAME");
        lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
        lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
        lBewohnerShort.addWantedColumn("PERS_STRASSE");
        lBewohnerShort.addWantedColumn("PERS_POSTLEITZAHL");
        lBewohnerShort.addWantedColumn("PERS_ORT");
        // The Mandant column has to be named explicitly, because the wanted-column list above
        // would not otherwise include it, and results are grouped by PERS_MAND_ID.
        lBewohnerShort.addWantedColumn(lBewohnerShort.getTableDescription().getMandantColumn());

        // PERS_LAND_ID is the foreign key to Staat; the join loads the country together with the
        // rest of the address instead of leaving it as a bare ID.
        lBewohnerShort.addJoinQuery("PERS_LAND_ID", new QueryDefinition(Staat.class));

        // The where clause here filters only on person type and resident flag; leaving out
        // formatWhereCurrentMandant is what lets the query reach Mandanten other than the
        // connection's current one.
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        // Nur Personen mit PtypId Bewohner sind von Interesse
        lBewohnerShort.setWhereClause(lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND " + lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE));

        // Mandant der Person ist Qualifikatorspalte
        return lBewohnerShort.executeQuery("PERS_MAND_ID", pSelektierteMandanten);
    }

    /**
     * Diese Methode liest alle Bewohner aus der Bewohnerliste komplett nach und
     * liefert sie geordnet zurueck.
     *
     * @param pBewohnerListe Die Liste mit Bewohnerdaten (z. B. Monatsliste)
     *
     * @return Alle Bewohner angeordnet nach Namen
     *
     * @throws Exception wenn etwas schief geht.
     */
    public static ArrayList<Bewohner> queryBewohnerNachladenAusListe(ArrayList<Bewohner> pBewohnerListe) throws Exception {

        // No wanted columns are added, so the definition is not narrowed and the listed residents
        // come back fully loaded. Selection is by PERS_ID, so only the IDs of the passed Bewohner
        // objects matter.
        QueryDefinition lBewohnerQueryDefinition = new QueryDefinition(Bewohner.class);

        // The leading space keeps the clause apart from whatever text the query definition puts
        // before it; the order is last name, then first name, then birth date as the final
        // tie-breaker.
        String lOrderByClause = " ORDER BY " + "PERS_NACHNAME"
                + ", " + "PERS_VORNAME" + ", " + "PERS_GEBURTSDATUM";
        lBewohnerQueryDefinition.setOrderByClause(lOrderByClause);

        // Attribut der Person ist Qualifikatorspalte
        return lBewohnerQueryDefinition.executeQuery("PERS_ID", pBewohnerListe);
    }

    /**
     * Liest die Bewohner mit den angegebenen IDs komplett nach.
     *
     * @param pBewohnerIDListe Liste der Bewohner-IDs
     *
     * @return Liste der nachgeladenen Bewohner
     *
     * @throws Exception wenn etwas schief geht.
     */
    public static ArrayList<Bewohner> queryBewohnerNachladenAusIDListe(ArrayList<Long> pBewohnerIDListe) throws Exception {

        // Same full reload as queryBewohnerNachladenAusListe, but it takes plain Long IDs and sets
        // no ORDER BY, so the result order is whatever executeQuery produces.
        QueryDefinition lBewohnerQueryDefinition = new QueryDefinition(Bewohner.class);

        // Attribut der Person ist Qualifikatorspalte
        return lBewohnerQueryDefinition.executeQuery("PERS_ID", pBewohnerIDListe);
    }

    /**
     * <p>
     * Liest alle Bewohner nach, die als Felder minimal PERS_VORNAME,
     * PERS_NACHNAME, PERS_GEBURTSDATUM, PERS_SGBXI37_3_KZ,
     * PERS_SGBXI37_3_HDZ, PERS_SGBXI37_3_TIMESTAMP haben.
     * </p>
     *
     * @return ArrayList<Bewohner>
     *
     * @throws Exception
     */
    public static ArrayList<Bewohner> queryBewohnerBeratungsEinsaetzeFaelligkeit() throws Exception {

        // The formatter comes from the connection instance; the same object renders the mandant
        // filter, boolean and date literals and the null substitutes below.
        final DatabaseFormatter format = Application.getDanConnectionWhenInstance().getDatabaseFormatter();

        //die Definition aller Bewohner fuer diesen Mandanten
        QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

        // Only names, birth date and the three PERS_SGBXI37_3 fields are loaded; the comparator at
        // the end sorts on the flag, so it must stay in this list.
        lBewohnerShort.addWantedColumn("PERS_VORNAME");
        lBewohnerShort.addWantedColumn("PERS_NACHNAME");
        lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
        lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_KZ");
        lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_HDZ");
        lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_TIMESTAMP");

        // The current time is taken from the active program's clock once and formatted as a
        // literal, so the whole query compares against one fixed instant.
        final String lNow = format.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());

        // Keeps current-Mandant residents whose PERS_SGBXI37_3_KZ is true or null (false excludes
        // them) and who have at least one admission history row that is not cancelled, is not an
        // applicant and is valid now. Null validity bounds are replaced by lNow, so an open bound
        // always passes: with VON set and BIS null the test becomes lNow BETWEEN VON AND lNow,
        // which holds whenever VON is not after now. The subselect links to the outer row through
        // AUHI_PERSCLIENT_ID = PERS_ID.
        final StringBuilder where =
                new StringBuilder(format.formatWhereCurrentMandant(Bewohner.class))
                .append(" AND ")
                .append(format.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER))
                .append(" AND ")
                .append(format.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE))
                .append(" AND ")
                .append(" ( ")
                .append(format.formatWhereBoolean("PERS_SGBXI37_3_KZ", Boolean.TRUE))
                .append(" OR ")
                .append(format.formatWhereBoolean("PERS_SGBXI37_3_KZ", null))
                .append(" ) ")
                .append(" AND ")
                .append(" EXISTS ")
                .append(" ( ")
                .append(" SELECT ")
                .append("AUHI_ID")
                .append(" FROM ")
                .append("AUFNAHMEHISTORIE")
                .append(" WHERE ")
                .append(format.formatWhereCurrentMandant(Aufnahmehistorie.class))
                .append(" AND ")
                .append("AUHI_PERSCLIENT_ID").append(" = ").append("PERS_ID")
                .append(" AND ")
                .append(format.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE))
                .append(" AND ")
            //Bewerber ausfiltern
                .append(format.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE))
                .append(" AND ")
                .append(lNow)
                .append(" BETWEEN ")
                .append(format.ersatzwertFallsNull("AUHI_GUELTIG_VON", lNow))
                .append(" AND ")
                .append(format.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lNow))
                .append(" ) ")
            ;

        lBewohnerShort.setWhereClause(where.toString());

        // The raw list returned here holds Bewohner objects; it is sorted in memory below rather
        // than with an SQL ORDER BY.
        ArrayList lBewohnerListe = lBewohnerShort.executeQuery();


        // Sortieren: Flag, Nachname, Vorname, Geburtsdatum
        ArrayList<BusinessObjectFieldsDefinition> lOrderByFields = new ArrayList<BusinessObjectFieldsDefinition>();
        // The flag is the first sort key, so residents are grouped by their PERS_SGBXI37_3_KZ
        // value before names are compared; how null compares to true is up to
        // BusinessObjectFieldsComparator.
        lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_SGBXI37_3_KZ"));
        // Als 2. Sortierkriterium Nachname
        lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
        // Als 3. Sortierkriterium Vorname
        lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
        // Als 4. Sortierkriterium Geburtsdatum
        lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_GEBURTSDATUM"));

        // Columns are compared in the order they were added, so a later key only decides when all
        // earlier ones are equal.
        BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
        lComparator.addColumns(lOrderByFields);

        // Sorts the query result in place, and that same list object is what the method returns.
        Collections.sort(lBewohnerListe, lComparator);

        return lBewohnerListe;
    }

    /**
     * Diese Methode liest die Bewohner mit den angegebenen IDs aus der
     * Datenbank nach.
     *
     * @param pBewohnerIds Eine Liste von IDs (Element: Long)
     *
     * @return Eine Liste aller Bewohnerobjekte entsprechend der IDs in der Liste
     *
     * @throws Exception wenn etwas schief geht.
     */
    public static ArrayList<Bewohner> queryBewohnerShort(ArrayList pBewohnerIds) throws Exception {
        // A null connection makes the overload below fall back to the single-argument
        // executeQuery, which uses the default connection.
        return queryBewohnerShort(pBewohnerIds, null);
    }

    /**
     * Short form for display: only names, birth date, accounting number and QI pseudonym are
     * loaded, selected by PERS_ID from pBewohnerIds. A non-null pDanConnection runs the query on
     * that connection, for example one the caller already holds.
     */
    public static ArrayList<Bewohner> queryBewohnerShort(ArrayList pBewohnerIds, DanConnection pDanConnection) throws Exception {

        QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

        // Nur die fuer die Kurzanzeige benoetigten Spalten selektieren
        lBewohnerShort.addWantedColumn("PERS_VORNAME");
        lBewohnerShort.addWantedColumn("PERS_NACHNAME");
        lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
        lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
        lBewohnerShort.addWantedColumn("PERS_QI_PSEUDONYM");

        // Attribut der Person ist Qualifikatorspalte
        if (pDanConnection == null) {
            return lBewohnerShort.executeQuery("PERS_ID", pBewohnerIds);
        } else {
            return lBewohnerShort.executeQuery(pDanConnection, "PERS_ID", pBewohnerIds);
        }
    }

    /**
     * Full-column counterpart of queryBewohnerShort with the same connection rule: null means the
     * default connection, anything else is used as given.
     */
    public static ArrayList<Bewohner> queryBewohner(ArrayList pBewohnerIds, DanConnection pDanConnection) throws Exception {
        QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

        // Attribut der Person ist Qualifikatorspalte
        if (pDanConnection == null) {
            return lBewohnerShort.executeQuery("PERS_ID", pBewohnerIds);
        } else {
            return lBewohnerShort.executeQuery(pDanConnection, "PERS_ID", pBewohnerIds);
        }
    }

    /**
     * Liefert alle Bewohner, die im Zeitraum eine Aufnahme mit einer
     * Tagespflegeart haben, und deren jeweilige Aufnahmehistorien gruppiert
     * nach Bewohner in einer Hashtable
     *
     * @param pVon Startdatum
     * @param pBis Enddatum
     *
     * @return Bewohner -> Liste seiner Historieneintraege
     *
     * @throws Exception wenn was schief geht
     */
    public static Hashtable<Bewohner, ArrayList<Aufnahmehistorie>> queryBewohnerTagespflegeMonatsuebersicht(DanDate pVon, DanDate pBis) throws Exception {
        //Abfrage fuer die Aufnahmehistorien
        QueryDefinition auhiQuery = new QueryDefinition(Aufnahmehistorie.class);
        //Abfrage fuer den Bewohner
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
        //Auhi-Bewo verbinden
        auhiQuery.addJoinQuery("AUHI_PERSCLIENT_ID",
                bewoQuery);
        //benötigte Bewohnerfelder hinzufuegen
        bewoQuery.addWantedColumn("PERS_VORNAME");
        // These Bewohner columns arrive through the join on AUHI_PERSCLIENT_ID, so each history's
        // getBewohner() already carries name, address and driver data.
        bewoQuery.addWantedColumn("PERS_NACHNAME");
        bewoQuery.addWantedColumn("PERS_STRASSE");
        bewoQuery.addWantedColumn("PERS_POSTLEITZAHL");
        bewoQuery.addWantedColumn("PERS_ORT");
        bewoQuery.addWantedColumn("PERS_INFO_FAHRER");
        bewoQuery.addWantedColumn("PERS_FAHRT_ENTFERNUNG");
        // The validity bounds are loaded so callers can tell, for each grouped history entry,
        // which part of the month it covers.
        auhiQuery.addWantedColumn("AUHI_GUELTIG_VON");
        auhiQuery.addWantedColumn("AUHI_GUELTIG_BIS");
        // Aliases are needed because the joined query has more than one table, and the PFLEGEARTEN
        // subselect must qualify its own columns.
        String auhiAlias = auhiQuery.getTableDescription().getAlias();
        String pflaAlias = BusinessObject.getTableDescription(Pflegeart.class).getAlias();
        // Both bounds are formatted once and reused as literals in the overlap test.
        String vonString =
                BusinessObjectUtil.getFormat().formatDate(pVon);
        String bisString =
                BusinessObjectUtil.getFormat().formatDate(pBis);
        //verknuepfung von Pflegearten
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(
                Aufnahmehistorie.class)
                + " AND "
                //Bewerber ausfiltern
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "AUHI_BEWERBER_KZ",
                Boolean.FALSE,
                auhiAlias)
                //Keine stornierte Aufnahmen
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "AUHI_STORNIERT_KZ",
                Boolean.FALSE,
                auhiAlias)
                //Bereich selektieren
                + " AND "
                + BusinessObjectUtil.getFormat().ersatzwertFallsNull(
                auhiAlias
                + "."
                + "AUHI_GUELTIG_BIS",
                vonString
                )
                + ">= "
                + vonString
                + " AND "
                + auhiAlias
                + "."
                + "AUHI_GUELTIG_VON"
                + "<= "
                + bisString
                + " AND "
                + auhiAlias
                + "."
                + "AUHI_PFLA_ID"
                + " IN "
                + "("
                + " SELECT "
                + pflaAlias
                + "."
                + "PFLA_ID"
                + " FROM "
                + "PFLEGEARTEN"
                + " "
                + pflaAlias
                + " WHERE "
                + BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Pflegeart.class)
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereLong(
                "PFLA_ART", PflegeartTyp.TAGESPFLEGE.getDatabaseTag(), pflaAlias)
                + ")";
        // The history keeps its place in the month if it overlaps [pVon, pBis]: COALESCE(BIS,
        // pVon) >= pVon and VON <= pBis. An open BIS is replaced by pVon, so any open-ended
        // admission that started by pBis counts. Only histories whose Pflegeart in the current
        // Mandant has PFLA_ART equal to the TAGESPFLEGE tag are kept.
        auhiQuery.setWhereClause(whereClause);
        ArrayList lAufnahmeList = auhiQuery.executeQuery();
        //Hashtable erzeugen
        DanHashtable<Bewohner, ArrayList<Aufnahmehistorie>> lBewohnerMap =
                new DanHashtable<Bewohner, ArrayList<Aufnahmehistorie>>();
        //Nun gruppieren wir die Historien nach Bewohnern
        for (int i = 0; i < lAufnahmeList.size(); i++) {
            // Grouping uses the equals and hashCode of the Bewohner objects returned by
            // getBewohner, so two histories land in one list only if their residents compare
            // equal.
            Aufnahmehistorie lHist = (Aufnahmehistorie) lAufnahmeList.get(i);
            Bewohner lAufnBewohner = lHist.getBewohner();

            //Liste der Aufnahmehistorien dieses bewohners laden
            ArrayList lBewHistList = lBewohnerMap.get(lAufnBewohner);

            // Creates the list on the first history of a resident. For example, histories A1, B1,
            // A2 in query order give A -> [A1, A2] and B -> [B1].
            if (lBewHistList == null) {
                lBewHistList = new ArrayList();
                lBewohnerMap.put(lAufnBewohner, lBewHistList);
            }

            //Historieneintrag hinzufuegen
            lBewHistList.add(lHist);
        }

        return lBewohnerMap;
    }

    /**
     * <p>
     * Hilfsmethode fuer die Tagespflege. Ermittelt die Menge der Bewohner, die
     * im Referenzintervall [pVon, pBis] eine Aufnahme mit einer Tagespflegeart
     * aufweisen.
     * </p>
     *
     * @param pVon Beginn des Referenzintervalls
     * @param pBis Ende des Referenzintervalls
     *
     * @return ArrayList<Bewohner> Liste der Bewohner (Element: Bewohner)
     */
    public static ArrayList queryBewohnerTagespflege(DanDate pVon, DanDate pBis) throws Exception {

        //Abfrage fuer die Aufnahmehistorien
        QueryDefinition auhiQuery = new QueryDefinition(Aufnahmehistorie.class);
        //Abfrage fuer den Bewohner
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
        //Auhi-Bewo verbinden
        auhiQuery.addJoinQuery("AUHI_PERSCLIENT_ID", bewoQuery);
        //benötigte Bewohnerfelder hinzufuegen
        bewoQuery.addWantedColumn("PERS_VORNAME");
        // Same join and column approach as the monthly overview, but with the pseudonym, without
        // distance, and with the bed-required flag from the history.
        bewoQuery.addWantedColumn("PERS_NACHNAME");
        bewoQuery.addWantedColumn("PERS_QI_PSEUDONYM");
        bewoQuery.addWantedColumn("PERS_STRASSE");
        bewoQuery.addWantedColumn("PERS_POSTLEITZAHL");
        bewoQuery.addWantedColumn("PERS_ORT");
        bewoQuery.addWantedColumn("PERS_INFO_FAHRER");

        auhiQuery.addWantedColumn("AUHI_BETT_NOTW_KZ");

        // The where clause below repeats the one in queryBewohnerTagespflegeMonatsuebersicht; the
        // two methods should select the same residents, so a change to one must be made in both.
        String auhiAlias = auhiQuery.getTableDescription().getAlias();
        String pflaAlias = BusinessObject.getTableDescription(Pflegeart.class).getAlias();

        String vonString =
                BusinessObjectUtil.getFormat().formatDate(pVon);
        String bisString =
                BusinessObjectUtil.getFormat().formatDate(pBis);

        //verknuepfung von Pflegearten
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(
                Aufnahmehistorie.class)
                + " AND "
                //Bewerber ausfiltern
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "AUHI_BEWERBER_KZ",
                Boolean.FALSE,
                auhiAlias)
                //Keine stornierte Aufnahmen
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "AUHI_STORNIERT_KZ",
                Boolean.FALSE,
                auhiAlias)
                //Bereich selektieren
                + " AND "
                + BusinessObjectUtil.getFormat().ersatzwertFallsNull(
                auhiAlias
                + "."
                + "AUHI_GUELTIG_BIS",
                vonString
                )
                + ">= "
                + vonString
                + " AND "
                + auhiAlias
                + "."
                + "AUHI_GUELTIG_VON"
                + "<= "
                + bisString
                + " AND "
                + auhiAlias
                + "."
                + "AUHI_PFLA_ID"
                + " IN "
                + "("
                + " SELECT "
                + pflaAlias
                + "."
                + "PFLA_ID"
                + " FROM "
                + "PFLEGEARTEN"
                + " "
                + pflaAlias
                + " WHERE "
                + BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Pflegeart.class)
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereLong(
                "PFLA_ART", PflegeartTyp.TAGESPFLEGE.getDatabaseTag(), pflaAlias)
                + ")";

        // Same overlap and Tagespflege filter as the monthly overview: a history counts if
        // COALESCE(BIS, pVon) >= pVon and VON <= pBis.
        auhiQuery.setWhereClause(whereClause);

        ArrayList lAufnahmeList = auhiQuery.executeQuery();

        //Ergebnisliste der Bewohner vorbereiten
        ArrayList lBewohnerList = new ArrayList();
        //Liste der Bewohner ausfiltern
        for (int i = 0; i < lAufnahmeList.size(); i++) {
            // A resident with several matching histories appears once, at the position of their
            // first history; contains relies on Bewohner.equals and scans the list each time, so
            // cost grows quadratically with the number of histories.
            Aufnahmehistorie lHist = (Aufnahmehistorie) (lAufnahmeList.get(i));

            Bewohner lAufnBewohner = lHist.getBewohner();

            if (!lBewohnerList.contains(lAufnBewohner)) {
                lBewohnerList.add(lAufnBewohner);
            }
        }

        // The list holds the Bewohner objects loaded through the join, with only the wanted
        // columns filled.
        return lBewohnerList;
    }

    /**
     * <p>
     * Ermittelt alle Bewohner eines Wohnbereichs, die heute eine gueltige,
     * nicht stornierte Bettenbelegung haben. Hat der Wohnbereich eine
     * Tagespflege, werden die Tagespflegegaeste mit ermittelt.
     * </p>
     *
     * @param pWohnbereich Bezugswohnbereich
     * @param pNurBezugsPersonen Liste der Bewohner auf Bezugspersonen einschraenken?
     *
     * @return ArrayList<Bewohner>
     *
     * @throws Exception
     */
    public static ArrayList queryBewohner(Wohnbereich pWohnbereich, boolean pNurBezugsPersonen) throws Exception {
        // One reading of the clock is used as both bounds, so the queries below ask for occupancy
        // at this single instant.
        DanDate lSystemdate = Uhr.getTime();
        // Besonderheit: wenn der Wohnbereich eine Tagespflege hat, werden die
        // Tagespflegegaeste beruecksichtigt.
        if (pWohnbereich == null || pWohnbereich.getTagespflege() == null) {
            // Without a Tagespflege the pure bed occupancy query is used; otherwise
            // queryBewohnerMitTagespflege is called with fixed flags and the caller's
            // pNurBezugsPersonen, so day-care guests are included too.
            return queryBewohner(pWohnbereich, lSystemdate, lSystemdate, pNurBezugsPersonen);
        } else {
            // eine der Tagespflegearten
            return Bewohner.queryBewohnerMitTagespflege(pWohnbereich, lSystemdate, lSystemdate,
                    false,
                    true,
                    pNurBezugsPersonen, false);
        }
    }

    /**
     * <p>
     * Ermittelt alle Bewohner eines Wohnbereichs, die im Zeitraum
     * [pVon, pBis] eine nicht stornierte Bettenbelegung haben.
     * </p>
     *
     * @param pWohnbereich Bezugswohnbereich
     * @param pVon Beginn des Zeitraums
     * @param pBis Ende des Zeitraums
     * @param pNurBezugsPersonen Liste der Bewohner auf Bezugspersonen einschraenken?
     *
     * @return ArrayList<Bewohner>
     *
     * @throws Exception
     */
    private static ArrayList queryBewohner(Wohnbereich pWohnbereich,
            DanDate pVon,
            DanDate pBis,
            boolean pNurBezugsPersonen) throws Exception {
        // Joins occupancy to bed, living unit, group and person through equality conditions in the
        // WHERE clause, and keeps non-cancelled occupancies of the current Mandant whose group
        // belongs to the given Wohnbereich and whose BELEGT_VON/BIS range meets [pVon, pBis].
        // DISTINCT collapses several occupancy rows of one resident into one row; the birth date
        // belongs to the person, so it never splits them.
        String lQuery = " SELECT "
                + " DISTINCT "
                + "BEBE_PERSCLIENT_ID"
                + ", "
                + "PERS_GEBURTSDATUM"
                + " FROM "
                + "BETTENBELEGUNGEN"
                + ", "
                + "BETTEN"
                + ", "
                + "WOHNEINHEITEN"
                + ", "
                + "WOHNGRUPPEN"
                + ", "
                + "PERSONEN"
                + " WHERE "
                + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "BEBE_STORNIERT_KZ", Boolean.FALSE)
                + " AND "
                + "BEBE_PERSCLIENT_ID"
                + " = "
                + "PERS_ID"
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "PERS_BEWOHNER_KZ", Boolean.TRUE)
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND "
                + "BEBE_BETT_ID"
                + " = "
                + "BETT_ID"
                + " AND "
                + "BETT_WOEI_ID"
                + " = "
                + "WOEI_ID"
                + " AND "
                + "WOEI_WOGR_ID"
                + " = "
                + "WOGR_ID"
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereLong(
                "WOGR_WOBE_ID", pWohnbereich.getId())
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class,
                "BEBE_BELEGT_VON",
                "BEBE_BELEGT_BIS",
                pVon, pBis, false, true);

        // Narrows to residents for whom CLIENT_BEZUG_PERS links the current user as reference
        // person; the cast throws ClassCastException if the current user is not a Mitarbeiter.
        if (pNurBezugsPersonen) {
            lQuery += " AND " +
                    " EXISTS " +
                    " ( " +
                    " SELECT " +
                    " 1 " +
                    " FROM " +
                    "CLIENT_BEZUG_PERS" +
                    " WHERE " +
                    "CLBP_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " +
                    BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID",
                    (Mitarbeiter) Application.getInstance().getCurrentUser()) + " )";
        }

        // Falls kein Wohnbereich spezifiziert ist, muessen noch alle
        // Bewohner aus den Wohneinheiten beruecksichtigt werden, die
        // keiner Wohngruppe angehoeren.
        if (pWohnbereich.getId() == null) {
            // With no Wohnbereich ID, units outside any group (WOEI_WOGR_ID IS NULL) are added
            // through a second SELECT of the same shape. UNION also removes rows that occur in
            // both parts. The reference-person restriction above belongs to the first SELECT only.
            lQuery += " UNION "
                    + " SELECT "
                    + " DISTINCT "
                    + "BEBE_PERSCLIENT_ID"
                    + ", "
                    + "PERS_GEBURTSDATUM"
                    + " FROM "
                    + "BETTENBELEGUNGEN"
                    + ", "
                    + "BETTEN"
                    + ", "
                    + "WOHNEINHEITEN"
                    + ", "
                    + "PERSONEN"
                    + " WHERE "
                    + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
                    + " AND "
                    + BusinessObjectUtil.getFormat().formatWhereBoolean(
                    "BEBE_STORNIERT_KZ", Boolean.FALSE)
                    + " AND "
                    + "BEBE_PERSCLIENT_ID"
                    + " = "
                    + "PERS_ID"
                    + " AND "
                    + BusinessObjectUtil.getFormat().formatWhereBoolean(
                    "PERS_BEWOHNER_KZ", Boolean.TRUE)
                    + " AND "
                    + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                    + " AND "
                    + "BEBE_BETT_ID"
                    + " = "
                    + "BETT_ID"
                    + " AND "
                    + "BETT_WOEI_ID"
                    + " = "
                    + "WOEI_ID"
                    + " AND "
                    + "WOEI_WOGR_ID"
                    + " IS NULL "
                    + " AND "
                    + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class,
                    "BEBE_BELEGT_VON",
                    "BEBE_BELEGT_BIS",
                    pVon, pBis, false, true);
        }

        // Each row becomes a new Bewohner holding only its ID and birth date, so callers that need
        // more fields must reload it, for example with queryBewohnerNachladenAusListe.
        ArrayList lReturn = new ArrayList();
        DanResultSet danResultSet;
        Bewohner bewohner;
        DanConnection lDanConnection = Application.getInstance().getDanConnection();

        // The query runs outside the try, so a failure here is neither wrapped by
        // buildDanSqlException nor followed by a close, because no result set exists yet.
        danResultSet = lDanConnection.executeQuery(lQuery);
        try {
            while (danResultSet.next()) {
                bewohner = new Bewohner(danResultSet.getLongNotNull(
                        "BEBE_PERSCLIENT_ID"));
                bewohner.setGeburtsdatum(danResultSet.getDateNull(
                        "PERS_GEBURTSDATUM"));
                lReturn.add(bewohner);
            }
        } catch (SQLException ex) {
            // Wraps the SQLException together with the SQL text so the failing statement can be
            // seen in the error.
            throw lDanConnection.buildDanSqlException(ex, lQuery);
        } finally {
            // Closing in finally frees the result set on normal exit, on the wrapped SQLException
            // and on any other exception thrown while reading.
            danResultSet.close();
        }
        return lReturn;
    }

    /**
     * @param pMandant
     * @param pVon
     * @param pBis
     * @param pWohnbereich
     * @param pWohngruppe
     * @param pSelectedBewohner
     *
     * @return ArrayList<Bewohner>
     *
     * @throws Exception
     */
    public static ArrayList<Bewohner> queryBewohner(Mandant pMandant, DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, ArrayList pSelectedBewohner) throws Exception {
        // Residents are taken from the admission histories matching Mandant, period, Wohnbereich
        // and Wohngruppe; the last filter argument is passed as null.
        ArrayList historien = Aufnahmehistorie.queryAufnahmeHistorien(pMandant, pVon, pBis, pWohnbereich, pWohngruppe, null);

        // The capacity is the history count, an upper bound, because each history contributes at
        // most one resident.
        ArrayList<Bewohner> bewohnerListe =
                new ArrayList<Bewohner>(historien.size());

        for (int i = 0; i < historien.size(); i++) {
            Bewohner bewohner = ((Aufnahmehistorie) historien.get(i)).getBewohner();

            // Skips duplicates and the residents in pSelectedBewohner, which therefore must not be
            // null; both checks rely on Bewohner.equals.
            if (!bewohnerListe.contains(bewohner) && !pSelectedBewohner.contains(bewohner)) {
                bewohnerListe.add(bewohner);
            }
        }

        return bewohnerListe;
    }

    /**
     * Queries all residents of the selected ward/ward group (for the
     * finances overview)
     *
     * @param pWohnbereich The ward, if present
     * @param pWohngruppe The ward group, if present
     * @param pSelectedBewohner A list of residents to exclude
     *
     * @return <Bewohner.class> The list of queried residents
     *
     * @throws Exception
     */
    public static ArrayList queryBewohnerFuerOffenePostenUebersicht(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, ArrayList pSelectedBewohner)
            throws Exception {
        // The current Mandant of the connection
        Mandant lMandant = Application.getDanConnectionWhenInstance().getCurrentMandant();
        // With a ward or group given, only residents admitted at the current instant are listed;
        // without either, null dates are passed, and how queryAufnahmeHistorien handles them
        // decides the range.
        if (pWohnbereich != null || pWohngruppe != null) {
            // One clock reading serves as both von and bis, as in queryBewohner(Wohnbereich,
            // boolean).
            DanDate lSystemdate = Uhr.getTime();
            return queryBewohner(lMandant, lSystemdate, lSystemdate, pWohnbereich, pWohngruppe, pSelectedBewohner);

        } else {
            return queryBewohner(lMandant, null, null, pWohnbereich, pWohngruppe, pSelectedBewohner);
        }
    }

}
