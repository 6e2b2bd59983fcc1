/*
 * Builds and runs database queries that find Bewohner for a Wohnbereich, Wohngruppe, period or
 * Dauersignal, and returns them as lists of Bewohner or of person ids. Location filters come from
 * Bettenbelegung rows: getWhere and getWhereMitTagespflege turn the Bewohner found for a place and
 * period into a PERS_ID IN condition, which queryBewohnerFuerGruppenarbeit appends to its
 * Aufnahmehistorie query. When a Wohnbereich has a Tagespflege, the Bewohner come from
 * Aufnahmehistorie through queryBewohnerMitTagespflege instead of from bed occupancy. The raw SQL
 * variants share one join chain from BETTENBELEGUNGEN over BETTEN and WOHNEINHEITEN to PERSONEN.
 * They always limit rows to the current Mandant, non-cancelled occupancies and person type
 * Bewohner.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.Validation;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerSammel;
import dan.util.Personentyp;
import dan.util.Uhr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Bewohner is a NatuerlichePerson. All members shown here are static: they create or collect
 * Bewohner instances from query results and never work on this instance.
 */
public class Bewohner
    extends NatuerlichePerson
    implements LongText
  {
    /**
     * Returns current Bewohner for group work in a Wohnbereich or Wohngruppe, sorted by last name
     * and then first name. When pDauersignal is given, only Bewohner with that Dauersignal active
     * right now are returned. Bewohner in pSelectedBewohner or pGeplanteBewohnerList are excluded.
     * pSelectedBewohner must not be null, because contains is called on it for every hit;
     * pGeplanteBewohnerList may be null. Each returned Bewohner gets its Wohneinheit from its
     * current Bettenbelegung when one is found.
     */
    public static ArrayList queryBewohnerFuerGruppenarbeit(Wohnbereich pWohnbereich,
                                                           Wohngruppe pWohngruppe,
                                                           Dauersignal pDauersignal,
                                                           ArrayList pSelectedBewohner,
                                                           List<Bewohner> pGeplanteBewohnerList) throws Exception
      {
        // The query is rooted at Aufnahmehistorie so that admission conditions can be tested.
        // Bewohner is joined on AUHI_PERSCLIENT_ID, and the wanted columns, the alias and the
        // optional Dauersignal table all hang off that joined query.
        QueryDefinition auhiQuery = new QueryDefinition(Aufnahmehistorie.class);
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
        if (pDauersignal != null)
          {
            QueryDefinition cldsQuery = new QueryDefinition(BewohnerDauersignal.class);
            // The BewohnerDauersignal table is added only when a Dauersignal is given. The CLDA_
            // conditions further down refer to this table and are added under the same condition.
            bewoQuery.addExtraTableForFromClause("CLDA_PERSCLIENT_ID", cldsQuery);
          }
        auhiQuery.addJoinQuery("AUHI_PERSCLIENT_ID", bewoQuery);
        // One timestamp serves every date test in this method. The history validity, the location
        // filter, the Dauersignal check and the occupancy lookup therefore all refer to the same
        // instant.
        DanDate    lSystemdate = Uhr.getTime();
        bewoQuery.addWantedColumn("PERS_VORNAME");
        bewoQuery.addWantedColumn("PERS_NACHNAME");
        // The alias qualifies the name columns in ORDER BY, because the statement spans several
        // tables.
        String    alias = bewoQuery.getTableDescription().getAlias();
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        // The combined condition requires the current Mandant, person type Bewohner,
        // AUHI_STORNIERT_KZ and AUHI_BEWERBER_KZ false, and AUHI_GUELTIG_BIS either open or not
        // before now. It also adds the PERS_ID restriction for the place. With neither Wohnbereich
        // nor Wohngruppe, that last part is the always-true ' 1 = 1 '.
        String whereClause = lFormat.formatWhereCurrentMandant(Bewohner.class)
                                                               + " AND "
                                                               + lFormat.formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER.getDatabaseTag())
                                                               + " AND "
                                                               + "AUHI_STORNIERT_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
                                                               + " AND "
                                                               + "AUHI_BEWERBER_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
                                                               + " AND "
                                                               + " (" + "AUHI_GUELTIG_BIS" + " IS NULL "
                                                               + " OR " + "AUHI_GUELTIG_BIS"
                                                               + " >= " + lFormat.formatDate(lSystemdate) + ") "
                                                               + " AND "
                                                               + Bewohner.getWhereMitTagespflege(lSystemdate, lSystemdate, pWohnbereich, pWohngruppe, false);
        if (pDauersignal != null)
          {
            // Seconds are cut so the overlap test compares whole minutes. The same instant is
            // passed as both start and end, so the test asks whether the Dauersignal period
            // overlaps that single moment.
            DanDate lDate = lSystemdate.clone();  // Sekunden abschneiden
            lDate.setSecond(0);
            whereClause = whereClause
                        + " AND " + lFormat.formatWhereLong("CLDA_DAUERSIGN_ID", pDauersignal.getId())
                        + " AND " + Validation.getWhereFuerUeberschneidungsPruefung(BewohnerDauersignal.class, "CLDA_GUELTIG_VON", "CLDA_GUELTIG_BIS",
                                                                                    lDate, lDate, BusinessObjectUtil.getFormat(),
                                                                                    true, true);
          }
        // The where clause goes on the root Aufnahmehistorie query, even though it also tests
        // Bewohner and Dauersignal columns from the joined tables.
        auhiQuery.setWhereClause(whereClause);
        auhiQuery.setOrderByClause(" ORDER BY " + alias + "." + "PERS_NACHNAME"
                                    + ", "    + alias + "." + "PERS_VORNAME");
        // A Bewohner with several matching Aufnahmehistorie rows appears more than once in the
        // result. The loop keeps only the first occurrence, so the name order from the query is
        // preserved.
        ArrayList<Aufnahmehistorie> historien = auhiQuery.executeQuery();
        ArrayList<Bewohner>       bewohnerListe = new ArrayList<Bewohner>(historien.size());
        for (Aufnahmehistorie lAufnahmehistorie : historien)
          {
            Bewohner bewohner = lAufnahmehistorie.getBewohner();
            // contains relies on Bewohner equality. Example: histories for A, A and B, with B
            // already selected by the caller, give [A].
            if (!bewohnerListe.contains(bewohner) && !pSelectedBewohner.contains(bewohner))
              {
                bewohnerListe.add(bewohner);
              }
          }

        // Bereits geplante Bewohner nicht mehr anbieten
        if (pGeplanteBewohnerList != null)
          {
            for (Bewohner lBewohner : pGeplanteBewohnerList)
              {
                // remove drops only the first equal element. That is enough here, because the list
                // holds each Bewohner once at this point.
                bewohnerListe.remove(lBewohner);
              }
          }
        // Occupancies for all remaining Bewohner at the same instant are loaded in one query and
        // matched in memory. The break keeps the first matching Bettenbelegung. A Bewohner without
        // a match is left unchanged.
        ArrayList<Bettenbelegung> lBettenbelegungList = Bettenbelegung.queryBettenbelegungenKomplett(bewohnerListe, lSystemdate, lSystemdate);
        for (Bewohner lBewohner : bewohnerListe)
          {
            for (Bettenbelegung lBettenbelegung : lBettenbelegungList)
              {
                if(lBewohner.equals(lBettenbelegung.getBewohner()))
                  {
                    lBewohner.setWohneinheit(lBettenbelegung.getBett().getWohneinheit());
                    break;
                  }
              }
          }

        return bewohnerListe;
      }

    /**
     * Returns an SQL condition on PERS_ID that selects the Bewohner of a place in the period. A
     * Wohnbereich with a Tagespflege takes the Tagespflege route, which ignores pWohngruppe.
     * Otherwise the ids come from bed occupancy via getWhere. pBewerber is used only on the
     * Tagespflege route.
     */
    public static String getWhereMitTagespflege(DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean pBewerber) throws Exception
      {
        if (pWohnbereich != null && pWohnbereich.getTagespflege() != null)
          {
            // The three false flags switch off pMitBewohner, pNurBezugsPersonen and pNurCareteam
            // for this lookup.
            ArrayList bewohnerIds = queryBewohnerMitTagespflege(pWohnbereich, pVon, pBis, pBewerber, false, false, false);
            return BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", bewohnerIds);
          }
        else
          {
            return getWhere(pVon, pBis, pWohnbereich, pWohngruppe);
          }
      }


    /**
     * Null ids mean no place was given. The tautology ' 1 = 1 ' then lets callers append the
     * result after AND without a special case. When a place is given but nothing is occupied, the
     * empty id list is still passed to formatWhereInLong.
     */
    public static String getWhere(DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich,  Wohngruppe pWohngruppe) throws Exception
      {
        ArrayList bewohnerIds = getBewohnerIds(pVon, pBis, pWohnbereich, pWohngruppe);
        if (bewohnerIds == null)
          {
            return " 1 = 1 ";
          }
        else
          {
            return BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", bewohnerIds);
          }
      }

    /**
     * Collects distinct person ids from the Bettenbelegung rows in the period. pWohngruppe takes
     * precedence over pWohnbereich when both are set. Null is returned when neither is set, and
     * getWhere reads that as no restriction.
     */
    private static ArrayList getBewohnerIds(DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich,  Wohngruppe pWohngruppe) throws Exception
      {
        if (pWohnbereich != null || pWohngruppe != null)
          {
            ArrayList bettenbelegungen = null;
            if (pWohngruppe != null)
              {
               bettenbelegungen = Bettenbelegung.queryBettenbelegungen(pWohngruppe, pVon, pBis);
              }
            else
              {
                bettenbelegungen = Bettenbelegung.queryBettenbelegungen(pWohnbereich, pVon, pBis);
              }
            ArrayList bewohnerIds = new ArrayList(bettenbelegungen.size());
            // Deduplication keeps first-seen order and compares the Long values with equals.
            // Example: two occupancies for Bewohner 7 and one for 9 give [7, 9].
            for (int i = 0; i < bettenbelegungen.size(); i++)
              {
                Long bewohnerId = ((Bettenbelegung)bettenbelegungen.get(i)).getBewohner().getId();
                if (!bewohnerIds.contains(bewohnerId))
                  {
                    bewohnerIds.add(bewohnerId);
                  }
              }
            return bewohnerIds;
          }
        else
          {
            return null;
          }
      }

    /**
     * Returns null when no place is given. When the Wohnbereich has a Tagespflege, it returns the
     * Bewohner from that Tagespflege. Otherwise it returns the result of the private queryBewohner
     * for area and group.
     */
    private static ArrayList queryBewohnerMitTagespflege(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe,
                                                         DanDate     pVon,         DanDate     pBis,
                                                         boolean     pBewerber) throws Exception
      {
        if (pWohnbereich == null && pWohngruppe == null)
          {
            return null;
          }
        else if (pWohnbereich != null && pWohnbereich.getTagespflege() != null)
          {
            return queryBewohnerMitTagespflege(pWohnbereich, pVon, pBis, pBewerber, false, false, false);
          }
        else
          {
            return Bewohner.queryBewohner(pWohnbereich, pWohngruppe, pVon, pBis);
          }
      }

    public static ArrayList<Bewohner> queryBewohnerMitTagespflege(Wohnbereich     pWohnbereich,
                                                                  DanDate         pVon,
                                                                  DanDate         pBis,
                                                                  boolean         pBewerber,
                                                                  boolean         pMitBewohner,
                                                                  boolean         pNurBezugsPersonen,
                                                                  boolean         pNurCareteam) throws Exception
     {
        // pWohnbereich must not be null, because its Tagespflege is read directly. The Pflegeart
        // overload does the actual work.
        return queryBewohnerMitTagespflege(pWohnbereich.getTagespflege(),
                                           pVon,
                                           pBis,
                                           pBewerber,
                                           pMitBewohner,
                                           pNurBezugsPersonen,
                                           pNurCareteam);
     }
    public static ArrayList<Bewohner> queryBewohnerMitTagespflege(Pflegeart   pTagespflegeArt,
                                                                  DanDate     pVon,
                                                                  DanDate     pBis,
                                                                  boolean     pBewerber,
                                                                  boolean     pMitBewohner,
                                                                  boolean     pNurBezugsPersonen,
                                                                  boolean     pNurCareteam) throws Exception
     {
       // Uses the connection returned by Application.getDanConnectionWhenInstance() and passes
       // null for pBewohner.
       return queryBewohnerMitTagespflege(Application.getDanConnectionWhenInstance(),
                                           pTagespflegeArt,
                                           pVon,
                                           pBis,
                                           pBewerber,
                                           pMitBewohner,
                                           pNurBezugsPersonen,
                                           pNurCareteam,
                                           null);
     }

    /**
     * Loads the matching Aufnahmehistorie rows on the given connection through
     * Aufnahmehistorie.queryAufnahmehistorieMitTagespflege, passing every filter flag through
     * unchanged. It then reduces the rows to distinct Bewohner in order of first appearance.
     */
    public static ArrayList<Bewohner> queryBewohnerMitTagespflege(DanConnection pDanConnection,
                                                                                Pflegeart       pTagespflegeArt,
                                                                                DanDate         pVon,
                                                                                DanDate         pBis,
                                                                                boolean         pBewerber,
                                                                                boolean         pMitBewohner,
                                                                                boolean         pNurBezugsPersonen,
                                                                                boolean         pNurCareteam,
                                                                                Bewohner        pBewohner) throws Exception
      {
        ArrayList<Aufnahmehistorie> aufnahmehistorien = Aufnahmehistorie.queryAufnahmehistorieMitTagespflege(pDanConnection,
                                                                                                              pBewerber,
                                                                                                              pVon,
                                                                                                              pBis,
                                                                                                              pTagespflegeArt,
                                                                                                              pMitBewohner,
                                                                                                              pNurBezugsPersonen,
                                                                                                              pNurCareteam,
                                                                                                              pBewohner);
        // Historien auf Bewohner aufsplitten
        ArrayList<Bewohner> bewohnerListe = new ArrayList<Bewohner>(aufnahmehistorien.size());
        for (int i = 0; i < aufnahmehistorien.size(); i++)
          {
            Aufnahmehistorie historie = aufnahmehistorien.get(i);
            Bewohner      bewohner = historie.getBewohner();
            // One Bewohner can have several histories, so contains removes repeats. This is a
            // linear scan per row, so the loop grows quadratically with the number of histories.
            if (!bewohnerListe.contains(bewohner))
              {
                bewohnerListe.add(bewohner);
              }
          }

        return bewohnerListe;
      }

    /**
     * Dispatches on which places are given. Neither gives an empty list, and one alone goes to the
     * matching overload with pNurBezugsPersonen false. When both are given, the SQL below runs and
     * requires the Wohneinheit to belong to pWohngruppe and that group to belong to pWohnbereich.
     * This branch returns the values read with getLongNotNull, not Bewohner objects.
     */
    private static ArrayList queryBewohner(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis) throws Exception
      {
        if (pWohnbereich == null && pWohngruppe == null)
          {
            return new ArrayList();
          }
        if (pWohnbereich == null)
          {
            return queryBewohner(pWohngruppe, pVon, pBis, false);
          }
        if (pWohngruppe == null)
          {
            return queryBewohner(pWohnbereich, pVon, pBis, false);
          }

        // Joins occupancy to bed, Wohneinheit, Wohngruppe and person through their id columns.
        // DISTINCT ensures a resident with several occupancies in the period yields only one row.
        String lQuery = " SELECT  DISTINCT " + "BEBE_PERSCLIENT_ID" + " FROM " + "BETTENBELEGUNGEN" + ", "
                                             + "BETTEN" + ", "
                                             + "WOHNEINHEITEN" + ", "
                                             + "WOHNGRUPPEN" + ", "
                                             + "PERSONEN" + " WHERE "
                           + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)
                        + " AND "
                        + "BEBE_PERSCLIENT_ID" + " = " + "PERS_ID"
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                        + " AND "
                        + "BEBE_BETT_ID" + " = " + "BETT_ID"
                        + " AND "
                        + "BETT_WOEI_ID" + " = " + "WOEI_ID"
                        + " AND "
                        + "WOEI_WOGR_ID" + " = " + "WOGR_ID"
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("WOEI_WOGR_ID", pWohngruppe.getId())
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("WOGR_WOBE_ID", pWohnbereich.getId())
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true);
        ArrayList lReturn = new ArrayList();
        // The result set is opened outside try, so a failing executeQuery leaves nothing to close.
        // Once the set is open, finally closes it whether reading succeeds or not.
        DanConnection lDanConnection = Application.getInstance().getDanConnection();
        DanResultSet danResultSet = lDanConnection.executeQuery(lQuery);
        try
          {
            while (danResultSet.next())
              {
                lReturn.add(danResultSet.getLongNotNull("BEBE_PERSCLIENT_ID"));
              }
          }
        catch (SQLException ex)
          {
            // A SQLException is rethrown as the connection's own exception, built with the query
            // text attached.
            throw lDanConnection.buildDanSqlException(ex, lQuery);
          }
        finally
          {
            danResultSet.close();
          }

        return lReturn;
      }

    /**
     * Uses the same join as the single-place query, but with lists. The area and group filters are
     * appended only for non-empty lists. If both lists are non-null but empty, no place filter
     * applies, and every Bewohner occupied in the period for the current Mandant is returned. If
     * both lists are null, the result is empty.
     */
    public static ArrayList<Bewohner> queryBewohner(ArrayList<Wohnbereich> pWohnbereich, ArrayList<Wohngruppe> pWohngruppe, DanDate pVon, DanDate pBis) throws Exception
      {
        if (pWohnbereich == null && pWohngruppe == null)
          {
            return new ArrayList<Bewohner>();
          }
        StringBuffer lQuery = new StringBuffer( " SELECT  DISTINCT " + "BEBE_PERSCLIENT_ID" + " FROM " + "BETTENBELEGUNGEN" + ", "
                                                + "BETTEN" + ", "
                                                + "WOHNEINHEITEN" + ", "
                                                + "WOHNGRUPPEN" + ", "
                                                + "PERSONEN" + " WHERE "
                          + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
                       + " AND "
                       + BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)
                       + " AND "
                       + "BEBE_PERSCLIENT_ID" + " = " + "PERS_ID"
                       + " AND "
                       + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
                       + " AND "
                       + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                       + " AND "
                       + "BEBE_BETT_ID" + " = " + "BETT_ID"
                       + " AND "
                       + "BETT_WOEI_ID" + " = " + "WOEI_ID"
                       + " AND "
                       + "WOEI_WOGR_ID" + " = " + "WOGR_ID"
                       + " AND "
                       + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true));
        if (DanUtil.isNotEmpty(pWohnbereich))
          {
            lQuery.append(" AND ");

            // formatWhereInLong receives the Wohnbereich objects themselves and builds the IN list
            // on WOGR_WOBE_ID from them.
            lQuery.append(BusinessObjectUtil.getFormat().formatWhereInLong("WOGR_WOBE_ID", pWohnbereich));

          }
        if (DanUtil.isNotEmpty(pWohngruppe))
          {
            lQuery.append(" AND ");

            lQuery.append(BusinessObjectUtil.getFormat().formatWhereInLong("WOEI_WOGR_ID", pWohngruppe));

          }
        ArrayList<Bewohner> lReturn = new ArrayList<Bewohner>();
        DanConnection lDanConnection = Application.getInstance().getDanConnection();
        DanResultSet danResultSet = lDanConnection.executeQuery(lQuery.toString());
        try
          {
            while (danResultSet.next())
              {
                // Each result is a new Bewohner built from the id alone; no other person columns
                // are read.
                lReturn.add(new Bewohner(danResultSet.getLongNotNull("BEBE_PERSCLIENT_ID")));
              }
          }
        catch (SQLException ex)
          {
            throw lDanConnection.buildDanSqlException(ex, lQuery.toString());
          }
        finally
          {
            danResultSet.close();
          }

        return lReturn;
      }

    /**
     * Uses the current time as both start and end, so it returns the Bewohner occupying a bed in
     * pWohngruppe at this moment.
     */
    public static ArrayList queryBewohner(Wohngruppe pWohngruppe, boolean pNurBezugsPersonen) throws Exception
      {
        DanDate lSystemdate = Uhr.getTime();
        return queryBewohner(pWohngruppe, lSystemdate, lSystemdate, pNurBezugsPersonen);
      }

    private static ArrayList queryBewohner(Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis, boolean pNurBezugsPersonen) throws Exception
      {
        // PERS_GEBURTSDATUM is selected so each returned Bewohner carries its birth date. The
        // value comes from the single joined person row, so DISTINCT still yields one row per
        // person. WOHNGRUPPEN is not joined, because the group is tested directly on WOEI_WOGR_ID.
        String lQuery = " SELECT  DISTINCT " + "BEBE_PERSCLIENT_ID" + ", " + "PERS_GEBURTSDATUM" + " FROM " + "BETTENBELEGUNGEN" + ", "
                                             + "BETTEN" + ", "
                                             + "WOHNEINHEITEN" + ", "
                                             + "PERSONEN" + " WHERE "
                           + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)
                        + " AND "
                        + "BEBE_PERSCLIENT_ID" + " = " + "PERS_ID"
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                        + " AND "
                        + "BEBE_BETT_ID" + " = " + "BETT_ID"
                        + " AND "
                        + "BETT_WOEI_ID" + " = " + "WOEI_ID"
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("WOEI_WOGR_ID", pWohngruppe.getId())
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true);
        // Keeps only Bewohner that have a CLIENT_BEZUG_PERS row for the current user. The cast
        // requires the current user to be a Mitarbeiter; otherwise a ClassCastException is thrown
        // while the query is built.
        if (pNurBezugsPersonen)
          {
            lQuery += " AND "
                    + " EXISTS "
                    + " ( "
                    + " SELECT "
                    + " 1 "
                    + " FROM "
                    + "CLIENT_BEZUG_PERS"
                    + " WHERE "
                    + "CLBP_PERSCLIENT_ID"
                    + " = "
                    + "PERS_ID"
                    + " AND "
                    + BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID",
                                                                     (Mitarbeiter) Application.getInstance().getCurrentUser())
                    + " )";
          }
        ArrayList lReturn = new ArrayList();
        DanConnection lDanConnection = Application.getInstance().getDanConnection();
        DanResultSet danResultSet = lDanConnection.executeQuery(lQuery);
        try
          {
            while (danResultSet.next())
              {
                Bewohner bewohner =  new Bewohner(danResultSet.getLongNotNull("BEBE_PERSCLIENT_ID"));
                // getDateNull allows the birth date to be missing.
                bewohner.setGeburtsdatum(danResultSet.getDateNull("PERS_GEBURTSDATUM"));
                lReturn.add(bewohner);
              }
          }
        catch (SQLException ex)
          {
            throw lDanConnection.buildDanSqlException(ex, lQuery);
          }
        finally
          {
            danResultSet.close();
          }

        return lReturn;
      }

    /**
     * Delegates to the overload that takes a Mandant, passing the current Mandant of the
     * application's connection. All other arguments are passed through unchanged.
     */
    public static ArrayList queryBewohnerAbrechnung(ArrayList             pPflegearten,
                                                    DanDate               pAbrechnungVon,
                                                    DanDate               pAbrechnungBis,
                                                    KostentraegerSammel   pKostentraegerSammel,
                                                    Wohnbereich           pWohnbereich,
                                                    Wohngruppe            pWohngruppe,
                                                    boolean               pNurPruefBewohner) throws Exception
      {
        return queryBewohnerAbrechnung(pPflegearten,
                                       pAbrechnungVon,
                                       pAbrechnungBis,
                                       pKostentraegerSammel,
                                       pWohnbereich,
                                       pWohngruppe,
                                       pNurPruefBewohner,
                                       Application.getInstance().getDanConnection().getCurrentMandant());
      }

}
