/*
 * Builds and runs the database queries that load Bewohner records and adds lazily cached
 * per-instance lookups on top of NatuerlichePerson. Most static queries assemble a WHERE string
 * from DatabaseFormatter fragments, scoped to the current or a given Mandant and to PERS_PTYP_ID
 * equal to Person.PTYP_BEWOHNER. They hand that string to a QueryDefinition, optionally join other
 * tables or limit the loaded columns, and run it either unrestricted or keyed on a column and a
 * list of values. The instance methods cache results of other business objects in fields and pair
 * each cache with a loaded flag or a reset method, so callers must reset after changing the
 * underlying data.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.basic.BasicBewohnerCache;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.WBBeschraenkteAlltagskompetenzHandler;
import dan.util.CannylineMappeTyp;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import java.util.ArrayList;

public class Bewohner extends NatuerlichePerson implements LongText
{

   /**
    * Loads only name and folder columns for Bewohner of the given Mandant who have an active
    * admission today. An admission counts as active when it is neither cancelled
    * (AUHI_STORNIERT_KZ) nor an applicant entry (AUHI_BEWERBER_KZ), and today lies between its
    * start and end. The result is sorted by surname, then first name, and the folder type list is
    * passed to executeQuery keyed on PERS_MAPPE.
    */
   public static ArrayList<Bewohner> queryAktuelleBewohnerMitMappenTypUndAppVersion(ArrayList<CannylineMappeTyp> pMappeTypen,
         Mandant pMandant) throws Exception
   {
      DatabaseFormatter lFormat = Application.getDanConnectionWhenInstance().getDatabaseFormatter();
      String lSystemDatumString = lFormat.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());
      QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
      DanProgram.getActivatedProgram().getUhrHandler().getTime();
      StringBuilder lWhereBuilder = new StringBuilder();
      lWhereBuilder.append(lFormat.formatWhereMandant(Bewohner.class, pMandant));

      lWhereBuilder.append(" AND ");

      lWhereBuilder.append("PERS_ID");
      lWhereBuilder.append(" IN ");
      lWhereBuilder.append(" (");
      lWhereBuilder.append(" SELECT ");
      lWhereBuilder.append("AUHI_PERSCLIENT_ID");
      lWhereBuilder.append(" FROM ");
      lWhereBuilder.append("AUFNAHMEHISTORIE");
      lWhereBuilder.append(" WHERE ");
      lWhereBuilder.append(lFormat.formatWhereMandant(Aufnahmehistorie.class, pMandant));
      lWhereBuilder.append(" AND ");
      lWhereBuilder.append(lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE));
      lWhereBuilder.append(" AND ");
      lWhereBuilder.append(lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE));
      lWhereBuilder.append(" AND ");
      lWhereBuilder.append(lSystemDatumString);
      lWhereBuilder.append(" BETWEEN ");
      // A missing start or end is replaced by today's date, so an open bound always matches. With
      // AUHI_GUELTIG_VON null and AUHI_GUELTIG_BIS tomorrow, the test becomes today BETWEEN today
      // AND tomorrow, which holds.
      lWhereBuilder.append(lFormat.ersatzwertFallsNull("AUHI_GUELTIG_VON", lSystemDatumString));
      lWhereBuilder.append(" AND ");
      lWhereBuilder.append(lFormat.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lSystemDatumString));
      lWhereBuilder.append(" ) ");
      String lWhere = lWhereBuilder.toString();
      lBewohner.setWhereClause(lWhere);
      String lOrderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME";
      lBewohner.setOrderByClause(lOrderByClause);
      lBewohner.addWantedColumn("PERS_NACHNAME");
      lBewohner.addWantedColumn("PERS_VORNAME");
      lBewohner.addWantedColumn("PERS_MAPPE");
      lBewohner.addWantedColumn("PERS_MAPPE_APP");
      ArrayList<Bewohner> lWantedResidents = lBewohner.executeQuery("PERS_MAPPE", pMappeTypen);

      return (ArrayList<Bewohner>) lWantedResidents;
   }


   /**
    * Prepares an admission query joined to Bewohner for folder types that are licensed for manual
    * or folder-less documentation. It only builds the two QueryDefinitions and returns them
    * together in a QueryForManuelleDok, without executing anything.
    */
   private static QueryForManuelleDok buildQueryForManuelleDokumentation() throws Exception
   {
      DatabaseFormatter format = Application.getDanConnectionWhenInstance().getDatabaseFormatter();
      QueryDefinition lAufnahme = new QueryDefinition(Aufnahmehistorie.class);
      QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
      lAufnahme.addJoinQuery("AUHI_PERSCLIENT_ID", lBewohner);
      ArrayList<Long> lMappeTypen = new ArrayList<Long>();
      // Each licence adds its folder type's database tag independently, so zero, one or both types
      // end up in the PERS_MAPPE filter below.
      if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.MANUELLE_DOKUMENTATION)
            .isValid())
      {
         lMappeTypen.add(UtilTypeHandler.getInstance().getStammdaten().getCannylineMappeTypen().getManuelleDokumentation()
               .getDatabaseTag());
      }
      if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.DOKUMENTATION_OHNE_MAPPE)
            .isValid())
      {
         lMappeTypen.add(UtilTypeHandler.getInstance().getStammdaten().getCannylineMappeTypen().getKeineMappe().getDatabaseTag());
      }

      DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
      StringBuilder lWhereClause = new StringBuilder();
      lWhereClause.append(format.formatWhereCurrentMandant(Aufnahmehistorie.class));
      lWhereClause.append(" AND ");
      lWhereClause.append("AUHI_PERSCLIENT_ID");
      lWhereClause.append(" = ");
      // Links each admission row to its Bewohner row alongside the join registered on
      // AUHI_PERSCLIENT_ID above.
      lWhereClause.append("PERS_ID");
      lWhereClause.append(" AND ");
      lWhereClause.append(format.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE));
      lWhereClause.append(" AND ");
      lWhereClause.append(format.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE));
      lWhereClause.append(" AND ");
      // Keeps only admissions whose validity period overlaps the window from now to 28 days ahead,
      // using the shared overlap check on AUHI_GUELTIG_VON and AUHI_GUELTIG_BIS.
      lWhereClause.append(Validation.getWhereFuerUeberschneidungsPruefung(Aufnahmehistorie.class, "AUHI_GUELTIG_VON",
            "AUHI_GUELTIG_BIS", lNow, lNow.getNextDay(28), format, false, true));
      lWhereClause.append(" AND ");
      lWhereClause.append(format.formatWhereCurrentMandant(Bewohner.class));
      lWhereClause.append(" AND ");
      lWhereClause.append(format.formatWhereInLong("PERS_MAPPE", lMappeTypen));

      lAufnahme.setWhereClause(lWhereClause.toString());

      return new QueryForManuelleDok(lAufnahme, lBewohner);
   }


   /**
    * Loads all Bewohner-type persons of the current Mandant as full objects, sorted by surname,
    * first name and birth date.
    */
   public static ArrayList queryBewohner() throws Exception
   {
      return queryBewohner(BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID"
                  + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER),
            " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM");
   } 


   /**
    * Narrows queryBewohner() to rows flagged with PERS_BEWOHNER_KZ. PERS_ZIPPZAPP_ID is added as a
    * final sort key so that persons with equal names and birth dates still come back in a stable
    * order.
    */
   public static ArrayList queryBewohnerFuerNeueDebitorennummerVergabe() throws Exception
   {
      DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
      return queryBewohner(BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class)
                  + " AND " +
                  lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                  + " AND " +
                  lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE),
            " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM, PERS_ZIPPZAPP_ID");
   } 


   /**
    * Reloads the given Bewohner from the database and swaps each fresh object into the list at the
    * position of its old counterpart. An empty list causes no query at all.
    */
   public static void queryBewohnerRefresh(ArrayList bewohner) throws Exception
   {
      if (bewohner.size() > 0)
      {
         DatabaseFormatter format = BusinessObjectUtil.getFormat();

         String where = format.formatWhereCurrentMandant(Bewohner.class) +
               " AND " +
               "PERS_PTYP_ID" + " = " + format.formatLong(Person.PTYP_BEWOHNER);
         String orderBy = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";

         QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);

         bewohnerQuery.setWhereClause(where);
         bewohnerQuery.setOrderByClause(orderBy);

         ArrayList refreshBewohnerList = bewohnerQuery.executeQuery("PERS_ID", bewohner);
         int index;

         // Replace the entries of the passed list with their freshly loaded counterparts
         for (int i = 0; i < refreshBewohnerList.size(); i++)
         {
            // Matching relies on Bewohner.equals. Entries the query does not return, for example
            // persons of another Mandant or type, keep their old object.
            index = bewohner.indexOf(refreshBewohnerList.get(i));
            if (index != -1)
            {
               bewohner.set(index, refreshBewohnerList.get(i));
            }
         }
      }
   }


   /**
    * Returns Bewohner changed after the given timestamp. The comparison is strict, so a row
    * stamped exactly at the timestamp is skipped, and rows whose PERS_ZZ_TIMESTAMP is NULL never
    * match.
    */
   public static ArrayList queryBewohnerZZExport(DanDate timestamp) throws Exception
   {
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND " + "PERS_ZZ_TIMESTAMP" + " > " +
            BusinessObjectUtil.getFormat().formatTimestamp(timestamp);

      String orderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";

      return queryBewohner(whereClause, orderByClause);
   }


   /**
    * Finds Bewohner whose accounting-relevant data changed since the Mandant's last Fibu export,
    * including rows never stamped at all.
    */
   public static ArrayList<Bewohner> queryBewohnerMitFibuRelevanterAenderung() throws Exception
   {
      DanConnection danConnectionWhenInstance = Application.getDanConnectionWhenInstance();
      DanDate lMandantFibuExport = danConnectionWhenInstance.getCurrentMandant().getLastFibuExport();
      // Without a previous export, the earliest DanDate is used, so every stamped row counts as
      // changed.
      if (lMandantFibuExport == null)
      {
         lMandantFibuExport = DanDate.BEGINN_DER_ZEITRECHNUNG;
      }
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND ( " + "PERS_FIBU_TIMESTP" + " > " +
            BusinessObjectUtil.getFormat().formatTimestamp(lMandantFibuExport) +
            " OR " + "PERS_FIBU_TIMESTP" + " IS NULL " + ")";

      String orderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";

      return queryBewohner(whereClause, orderByClause);
   }


   /**
    * Selects Bewohner that already have a PERS_ZIPPZAPP_ID but have never been exported, meaning
    * their PERS_ZZ_TIMESTAMP is still NULL.
    */
   public static ArrayList queryBewohnerZZExportNochNie() throws Exception
   {
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND " + "PERS_ZIPPZAPP_ID" + " IS NOT NULL " +
            " AND " + "PERS_ZZ_TIMESTAMP" + " IS NULL ";

      String orderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";

      return queryBewohner(whereClause, orderByClause);
   }


   /**
    * Dispatches between the two export queries; the timestamp is ignored when pNochnie is true.
    */
   public static ArrayList queryBewohnerZZExport(DanDate timestamp,
      Boolean pNochnie) throws Exception
   {
      // pNochnie must not be null, since the negation unboxes it and a null would throw a
      // NullPointerException.
      if (!pNochnie)
      {
         return queryBewohnerZZExport(timestamp);
      }

      return queryBewohnerZZExportNochNie();
   }


   /**
    * Finds flagged Bewohner with no non-cancelled admission that has already started. Only PERS_ID
    * is loaded, so the returned objects serve as identifiers.
    */
   public static ArrayList<Bewohner> queryBewohnerOhneAufnahmehistorie(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      DatabaseFormatter format = BusinessObjectUtil.getFormat();
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND " + "PERS_ID" + " NOT " + " IN " + "(" + " SELECT " +
            "AUHI_PERSCLIENT_ID" + " FROM " +
            "AUFNAHMEHISTORIE" + " WHERE " +
            "AUHI_STORNIERT_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.FALSE) + " AND " +
            format.ersatzwertFallsNull("AUHI_GUELTIG_VON", format.formatDate(Uhr.getTime())) + " <= " +
            format.formatDate(Uhr.getTime()) + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.addWantedColumn("PERS_ID");
      bewohnerQuery.setWhereClause(whereClause);

      // A null or empty list means no restriction, so the query then covers every matching
      // Bewohner instead of none.
      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         return bewohnerQuery.executeQuery();
      }

      return bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
   }


   /**
    * Finds flagged Bewohner without any non-cancelled PFLEGESTUFEN_HIST row, whatever its dates.
    * As above, a null or empty list leaves the query unrestricted.
    */
   public static ArrayList<Bewohner> queryBewohnerOhnePflegegrad(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND " + "PERS_ID" + " NOT " + " IN " + "(" + " SELECT " +
            "PFLH_PERSCLIENT_ID" + " FROM " +
            "PFLEGESTUFEN_HIST" + " WHERE " +
            "PFLH_STORNIERT_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.FALSE) + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(whereClause);

      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         return bewohnerQuery.executeQuery();
      }

      return bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
   }


   /**
    * Finds flagged Bewohner where at least one of first name, street, postcode, town, gender or
    * birth date is NULL. A null or empty list again means all of them are checked.
    */
   public static ArrayList<Bewohner> queryBewohnerMitFehlendenStammblattDatenKorian(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND " + "(" + "PERS_VORNAME" + " IS NULL " + " OR " + "PERS_STRASSE" + " IS NULL "
            + " OR " + "PERS_POSTLEITZAHL" + " IS NULL " + " OR " +
            "PERS_ORT" + " IS NULL " + " OR " +
            "PERS_GESCHLECHT" + " IS NULL " + " OR " +
            "PERS_GEBURTSDATUM" + " IS NULL " + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(whereClause);

      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         return bewohnerQuery.executeQuery();
      }

      return bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
   }


   /**
    * Shared helper for the list queries above; it loads full objects with no join and no column
    * restriction.
    */
   private static ArrayList queryBewohner(String whereClause,
      String orderByClause) throws Exception
   {
      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);

      bewohnerQuery.setWhereClause(whereClause);
      bewohnerQuery.setOrderByClause(orderByClause);

      return bewohnerQuery.executeQuery();
   }


   /**
    * Loads title, confession, nationality, language and address fields for the listed Bewohner
    * through the given connection rather than the application's current one. Each reference is
    * resolved to its label through a join.
    */
   public static ArrayList queryBewohnerZusatzdatenWeb(DanConnection pDanConnection, ArrayList<Bewohner> pBewohnerListe)
         throws Exception
   {
      QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
      lBewohnerQuery.addWantedColumn("PERS_ID");
      lBewohnerQuery.addWantedColumn("PERS_TITE_ID");
      lBewohnerQuery.addWantedColumn("PERS_KONF_ID");
      lBewohnerQuery.addWantedColumn("NATIONALITAET_ID");
      lBewohnerQuery.addWantedColumn("PERS_SPRACHE_ID");
      lBewohnerQuery.addWantedColumn("PERS_DURCHWAHL");
      lBewohnerQuery.addWantedColumn("PERS_STRASSE");
      lBewohnerQuery.addWantedColumn("PERS_POSTLEITZAHL");
      lBewohnerQuery.addWantedColumn("PERS_ORT");

      QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
      lTitelQuery.addWantedColumn("TITE_BEZEICHNUNG");
      lBewohnerQuery.addJoinQuery("PERS_TITE_ID", lTitelQuery);

      QueryDefinition lKonfessionQuery = new QueryDefinition(Konfession.class);
      lKonfessionQuery.addWantedColumn("KONF_BEZEICHNUNG");
      lBewohnerQuery.addJoinQuery("PERS_KONF_ID", lKonfessionQuery);

      // Nationality and language both join the state table, so they need distinct aliases
      QueryDefinition lNationalitaetQuery = new QueryDefinition(Nationalitaet.class);
      lNationalitaetQuery.setAlternativeAlias('N');
      lNationalitaetQuery.addWantedColumn("STAA_NATIONALITAET");
      lBewohnerQuery.addJoinQuery("NATIONALITAET_ID", lNationalitaetQuery);

      QueryDefinition lSpracheQuery = new QueryDefinition(Staat.class);
      lSpracheQuery.setAlternativeAlias('S');
      lSpracheQuery.addWantedColumn("STAA_NATIONALITAET");
      lBewohnerQuery.addJoinQuery("PERS_SPRACHE_ID", lSpracheQuery);

      return lBewohnerQuery.executeQuery(pDanConnection, "PERS_ID", pBewohnerListe);
   }


   /**
    * Chooses the party whose address applies. When getRechnungVerbleibtImHeim yields Boolean.TRUE,
    * the current Mandant's address data is returned; for FALSE or null, the Bewohner itself is
    * returned.
    */
   public Person getAdressPerson()
   {
      if (Boolean.TRUE == getRechnungVerbleibtImHeim())
      {
         MandantAdresse mandantAdresse = Application.getInstance()
               .getDanConnection()
               .getCurrentMandant()
               .getAdressdaten();

         return mandantAdresse;
      }

      return this;
   }


   /**
    * Checks the cached copy of this Bewohner from BasicBewohnerCache first, so that copy's cached
    * 45a history is reused rather than this instance's. A match inside the validity period returns
    * true, and the end date is widened to end of day so the last day still counts.
    */
   public boolean isBeschraenkteAlltagskompetenz(DanDate pStichtag) throws Exception
   {
      Bewohner lBewohner = BasicBewohnerCache.getInstance().getBewohner(this);
      SGBXI_45A_Historie lAktuelleSGB45aHistorie = lBewohner.getAktuelleSGB45aHistorie(Application.getInstance().getDanConnection());
      if (lAktuelleSGB45aHistorie != null && DanDate.liegtZwischen(pStichtag, lAktuelleSGB45aHistorie.getGueltigVon(), lAktuelleSGB45aHistorie.getGueltigBis() == null ? null : lAktuelleSGB45aHistorie.getGueltigBis().getEndOfDay()))
      {
         return true;
      }
      // For today's date, a miss on the current history is final. Only other dates fall through to
      // the full handler, which is built for a single-element list containing this Bewohner.
      if (Uhr.getTime().equalsDatumOhneZeit(pStichtag))
      {
         return false;
      }
      ArrayList<Bewohner> lArrayList = new ArrayList<Bewohner>();
      lArrayList.add(this);
      return new WBBeschraenkteAlltagskompetenzHandler(lArrayList, pStichtag).isBeschraenkteAlltagskompetenz(this);
   }


   /**
    * Returns each Bewohner that appears on at least one position of the given invoice, once each,
    * because the match uses an IN subquery.
    */
   public static ArrayList<Bewohner> queryBewohnerFromRechnung(Rechnung pRechnung) throws Exception
   {

      QueryDefinition lQDBewohner = new QueryDefinition(Bewohner.class);
      DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();

      String lWhere = "PERS_ID" + " IN " + " ( "
            + " SELECT " + "REPO_PERSCLIENT_ID" + " FROM " + "RECH_POSITIONEN"
            + " WHERE " + lFormat.formatWhereLong("REPO_RECG_ID", pRechnung)
            + " ) ";

      lQDBewohner.setWhereClause(lWhere);
      lQDBewohner.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM");

      return lQDBewohner.executeQuery();
   }


   /**
    * Cache for getOffeneAntragString; it stays null until a caller with the needed read rights
    * triggers the query.
    */
   private String[] iOffeneAntragString = null;


   public String[] getOffeneAntragString() throws Exception
   {
      // A Bewohner needs the resident application-management read right, and an applicant needs
      // the applicant one. A null flag counts as false.
      if (((isBewohner() != null && isBewohner()) && Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_ANTRAGSMANAGEMENT))
            || (isBewerber() != null && isBewerber()) && Application.hasReadRights(StatPflegeRechte.TAB_BEWERBER_ANTRAGSMANAGEMENT))
      {
         if (iOffeneAntragString == null)
         {
            iOffeneAntragString = Antragsart.queryOffeneAntragString(this);
         }

         return iOffeneAntragString;
      }

      // Without rights, a fresh pair of empty strings is returned and nothing is cached, so a
      // later caller who has the rights still triggers the query.
      return new String[]
      { "", "" };
   }


   public void resetOffeneAntragString()
   {
      iOffeneAntragString = null;
   }

   private Anamnese_Ordnung iAnamneseOrdnung = null;

   /**
    * A separate flag is needed because a null Anamnese_Ordnung is a valid cached answer; without
    * it, a Bewohner with no anamnesis would be queried on every call.
    */
   private boolean iAnamneseOrdnungGeladen = false;


   /**
    * The connection is used only on the first call; later calls return the cached value whatever
    * connection is passed, until resetAnamneseOrdnung clears it.
    */
   public Anamnese_Ordnung getLetzteAnamnese(DanConnection pDanConnection) throws Exception
   {
      if (!iAnamneseOrdnungGeladen)
      {
         iAnamneseOrdnung = Anamnese_Ordnung.getLetztenStand(this, pDanConnection);
         iAnamneseOrdnungGeladen = true;
      }

      return iAnamneseOrdnung;
   }


   public void resetAnamneseOrdnung()
   {
      iAnamneseOrdnung = null;
      iAnamneseOrdnungGeladen = false;
   }

   private Amputation iAmputation = null;

   private boolean iAmputationGeladen = false;


   /**
    * Caches the result of Amputation.queryLastStandBisHeuteReal, including null, on the first
    * call. Because the cached value is kept, a Bewohner object held across midnight keeps
    * yesterday's answer until resetAmputation is called.
    */
   public Amputation getLetzteAmputationBisHeute(DanConnection pDanConnection) throws Exception
   {
      if (!iAmputationGeladen)
      {
         iAmputation = Amputation.queryLastStandBisHeuteReal(this, pDanConnection);
         iAmputationGeladen = true;
      }

      return iAmputation;
   }


   public void resetAmputation()
   {
      iAmputation = null;
      iAmputationGeladen = false;
   }

   /**
    * Cache read by isBeschraenkteAlltagskompetenz through the cached Bewohner copy; no reset
    * method exists for it in this class.
    */
   private SGBXI_45A_Historie iAktuelleSGB45aHistorie;

   private boolean iAktuelleSGB45aHistorieGeladen;


   /**
    * Like the other lookups, this queries once per instance and then returns the stored result,
    * even when it is null, whatever connection is passed.
    */
   public SGBXI_45A_Historie getAktuelleSGB45aHistorie(DanConnection pDanConnection) throws Exception
   {
      if (!iAktuelleSGB45aHistorieGeladen)
      {
         iAktuelleSGB45aHistorie = SGBXI_45A_Historie.queryAktuelle45bHistorie(this, pDanConnection);
         iAktuelleSGB45aHistorieGeladen = true;
      }

      return iAktuelleSGB45aHistorie;
   }
}
