/*
 * Loads, checks and derives data for one resident on top of NatuerlichePerson, reading and writing
 * its own row through getValue and setValue. The static queries build SQL where clauses from
 * DatabaseFormatter fragments and run them through QueryDefinition. Each selects rows of person
 * type Bewohner with the resident flag set, then narrows them with EXISTS, NOT EXISTS or IN
 * subqueries on the cost-bearer, relative, carer and admission tables, restricted either by a
 * caller-supplied list or by the current mandant. The instance methods derive the living unit from
 * bed occupancy, the SIS-based debureaucratisation flag, the nursing-documentation tab bitfield
 * stored in two fields, and the zero-padded QI pseudonym. Several results are cached lazily in
 * fields. The measure-sorting map in particular is rebuilt only after
 * rejectMassnahmenTerminSortierungCache, so code that changes a sorting must call it first.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.AnamneseTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Uhr;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementiert einen Bewohner eines Hauses als {@link NatuerlichePerson natürliche Person}.
 */
@SuppressWarnings({"AlibabaServiceOrDaoClassShouldEndWithImpl"})
public class Bewohner extends NatuerlichePerson implements LongText  {

/**
 * Gecachte aktuelle {@link SGBXI_45A_Historie §45a-Historie}.
 */
private SGBXI_45A_Historie iAktuelleSGB45aHistorie;

/**
 * Kennzeichen, ob die aktuelle §45a-Historie bereits geladen wurde.
 */
private boolean iAktuelleSGB45aHistorieGeladen;

/**
 * Gecachtes Ergebnis, ob eine nicht erledigte Angehörigenkommunikation vorliegt. null = noch nicht ermittelt.
 */
private Boolean iNichtErledigteAngehoerigenKommunikation = null;

/**
 * Gecachtes Ergebnis, ob eine nicht erledigte Betreuerkommunikation vorliegt. null = noch nicht ermittelt.
 */
private Boolean iNichtErledigteBetreuerKommunikation = null;

/**
 * Setzt die aktuelle {@link SGBXI_45A_Historie §45a-Historie} zurück. Im Cache wird auf ungeladen gesetzt, so dass
 * ein Nachladen erzwungen erfolgt.
 */
public void resetSGB45aHistorie() {
  // The separate loaded flag exists because a null history can itself be a loaded result; setting
  // the flag back to false is what marks the cache as unloaded.
  iAktuelleSGB45aHistorie = null;
  iAktuelleSGB45aHistorieGeladen = false;
} // public void resetSGB45aHistorie() {

/**
 * Überprüft den BMI Korrekturfaktor, ob er nicht negativ ist, wenn er gesetzt ist.
 * @throws DanRowValidationException
 */
@SuppressWarnings("unused")
private void validateBMIKorrekturFaktor() throws DanRowValidationException {
  // The cast expects the column to hold a Double, and null means the factor is unset and passes.
  // Only values below 0 fail: -0.5 throws, while 0.0 and 1.2 are accepted.
  Double lFaktor = (Double) getValue("PERS_BMI_KORREKTURFAKTOR");
  if (lFaktor != null && lFaktor < 0d) {
    // Error number 128 is created with this row attached, the specific message is added with the
    // flag true, and the exception is then thrown to the caller of the validation.
    DanRowValidationException lDanRowValidationException =
        new DanRowValidationException(128,
        this);
    lDanRowValidationException.setExtraMessageList(new String[] {
        "Der Korrekturfaktor BMI muss größer als 0 sein."},
        true);
    throw lDanRowValidationException;
  }
} // private void validateBMIKorrekturFaktor() throws DanRowValidationException {

/**
 * Überprüft das Feld Zusatzgewicht, das nicht negativ sein darf, wenn es nicht
 * null ist.
 *
 */
@SuppressWarnings("unused")
private void validateZusatzGewicht() throws DanRowValidationException {
  // Same rule as for the BMI factor: a null weight is allowed, 0 passes, and a negative value such
  // as -2.0 raises error 128 with its own message.
  Double lFaktor = (Double) getValue("PERS_ZUSATZ_GEWICHT");
  if (lFaktor != null && lFaktor < 0d) {
    DanRowValidationException lDanRowValidationException =
        new DanRowValidationException(128,
        this);
    lDanRowValidationException.setExtraMessageList(new String[] {
        "Das Zusatzgewicht muss größer als 0 sein."},
        true);
    throw lDanRowValidationException;
  }
} // private void validateZusatzGewicht() throws DanRowValidationException {

/**
 * Überprüft den biographischen BMI, ob er nicht negativ ist, wenn er gesetzt ist.
 * @throws DanRowValidationException
 */
@SuppressWarnings("unused")
private void validateBMIBiographisch() throws DanRowValidationException {
  // Null and non-negative values pass, so 18.5 or 0 are accepted, while -1 raises error 128 with
  // the biographical BMI message.
  Double lFaktor = (Double) getValue("PERS_BMI_BIOGRAPHISCH");
  if (lFaktor != null && lFaktor < 0d) {
    DanRowValidationException lDanRowValidationException =
        new DanRowValidationException(128,
        this);
    lDanRowValidationException.setExtraMessageList(new String[] {
        "Der biographische BMI muss größer als 0 sein."},
        true);
    throw lDanRowValidationException;
  }
} // private void validateBMIBiographisch() throws DanRowValidationException {

/**
 * Statische Methode, die für ein ArrayList mit Bewohnern diejenigen IDs ermittelt, die für einen
 * Lastschrifteinzug vorgesehen sind. Berücksichtigt wird dabei, ob der Bewohner selbst als Lastschriftempfänger konfiguriert wurde, oder ob
 * einer seiner Angehörigen bzw. Betreuer für den Lastschrifteinzug vorgesehen ist.
 *
 * @param pArrayList ArrayList mit Bewohnern, die bereits vorher in den Speicher eingelesen wurden und in denen nach
 *                   Lastschriftempfängern gesucht werden soll.
 * @return Liste der IDs der Bewohner, bei denen der Bewohner selbst, ein Angehöriger oder ein Betreuer für den Lastschrifteinzug
 * vorgesehen ist.
 * @throws Exception z.B. bei Datenbankproblemen
 */
public static ArrayList<Long> queryBewohnerIDsFuerLastschriftEmpfaenger( ArrayList<Bewohner> pArrayList) throws Exception {
  // Only PERS_ID is requested, because nothing but the IDs of the matching residents is returned.
  QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);
  lQueryDefinition.addWantedColumn("PERS_ID");
  DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
  // A resident qualifies if any of three sources carries the direct-debit flag: the resident's own
  // PERS_LASTSCHR_KZ, a CLIENT_ANGEHOERIGE row with CLAN_LASTSCHR_KZ, or a CLIENT_BETREUER row
  // with CLBT_LASTSCHR_KZ. The subqueries are correlated over PERS_ID. The outer parentheses keep
  // the OR group from escaping the person-type and resident-flag conditions. A resident with two
  // flagged relatives still appears only once, because EXISTS does not multiply rows.
  String lWhere =
      lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND " +
      lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND " +
      " ( " +
        // direkt am Bewohner konfiguriert
        lFormat.formatWhereBoolean("PERS_LASTSCHR_KZ", Boolean.TRUE) +
        // andere EP, angehörige
      " OR " +
        " EXISTS " +
          " ( " +
            " SELECT " +
              " 1 " +
            " FROM " +
              "CLIENT_ANGEHOERIGE" +
            " WHERE " +
              "CLAN_PERSCLIENT_ID" +
            " = " +
              "PERS_ID" +
            " AND " +
              lFormat.formatWhereBoolean("CLAN_LASTSCHR_KZ", Boolean.TRUE) +
          " ) " +
        " OR " +
          " EXISTS " +
            " ( " +
            " SELECT " +
              " 1 " +
            " FROM " +
              "CLIENT_BETREUER" +
            " WHERE " +
              "CLBT_PERSCLIENT_ID" +
            " = " +
              "PERS_ID" +
            " AND " +
              lFormat.formatWhereBoolean("CLBT_LASTSCHR_KZ", Boolean.TRUE) +
            " )  " +
      ") ";
  lQueryDefinition.setWhereClause(lWhere);
  // The caller's already loaded list is handed to executeQuery with PERS_ID as key column. The
  // where clause itself contains no mandant condition.
  ArrayList<Bewohner> lBewohnerMitLastschrift = lQueryDefinition.executeQuery("PERS_ID",pArrayList);
  // The result is always a fresh list, empty when no resident qualifies and never null, so callers
  // can test membership with contains directly.
  ArrayList<Long> lArrayList = new ArrayList<Long>();
  // Schleife um IDs der Bewohner zu ermitteln, die das Lastschriftkennzeichen gesetzt haben
  for(Bewohner lLastSchrift : lBewohnerMitLastschrift) {
    lArrayList.add(lLastSchrift.getId());
  } // for(Bewohner lLastSchrift: lBewohnerMitLastschrift) {
  return lArrayList;
} // public static ArrayList<Long> queryBewohnerIDsFuerLastschriftEmpfaenger( ArrayList<Bewohner> pArrayList) throws Exception {


/**
 * analog zum Lastschrift Einzug. Ermittelt werden die Bewohner, die im angegebenen Zeitraum eine nicht stornierte
 * Sozialamtbeziehung haben.
 * @param pArrayList     ArrayList mit Bewohnern, die bereits vorher in den Speicher eingelesen wurden und in denen nach
 *                       Sozialhilfeempfängern gesucht werden soll.
 * @param pVon           Beginn des Zeitraums, für den die Bewohner mit Sozialamtbeziehung ermittelt werden sollen
 * @param pBis           Ende des Zeitraums, für den die Bewohner mit Sozialamtbeziehung ermittelt werden sollen
 * @return Liste der IDs der Bewohner mit Sozialamtbeziehung im Zeitraum
 * @throws Exception z.B. bei Datenbankproblemen
 */

public static ArrayList<Long> queryBewohnerIDsFuerSozialhilfeEmpfaenger(
  ArrayList<Bewohner> pArrayList, DanDate pVon, DanDate pBis)
  throws Exception {
  QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);
  lQueryDefinition.addWantedColumn("PERS_ID");
  DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
  // The column description of CLKO_ART is taken from the SozialamtBeziehung table, so that the
  // literal SH is formatted to that column's type in the subquery below.
  TableDescription lTable = BusinessObject.getTableDescription(
      SozialamtBeziehung.class);
  ColumnDescription lKostentraegerArtColumn = lTable.getColumn(
      "CLKO_ART");
  // A resident matches if at least one uncancelled CLIENT_KOSTENTRAEG row of kind SH exists whose
  // validity CLKO_GUELTIG_VON..CLKO_GUELTIG_BIS overlaps the range pVon..pBis. The overlap
  // condition is built by Validation.getWhereFuerUeberschneidungsPruefung. Overlap is tested, not
  // containment, so a relation starting on the 15th of a month counts for a range covering that
  // whole month.
  String lWhere =
      lFormat.formatWhereLong("PERS_PTYP_ID",
                              Person.PTYP_BEWOHNER) + " AND " +
      lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ",
                                 Boolean.TRUE) +
      " AND " +
      " EXISTS " +
      " ( " +
      " SELECT " +
      " 1 " +
      " FROM " +
      "CLIENT_KOSTENTRAEG" +
      " WHERE " +
      "CLKO_PERSCLIENT_ID" + " = " +
      "PERS_ID" + " AND " +
      "CLKO_ART" + " = " +
      BusinessObjectUtil.getFormat().formatString(
          "SH", lKostentraegerArtColumn) +
      " AND " +
      lFormat.formatWhereBoolean(
          "CLKO_STORNIERT_KZ", Boolean.FALSE) +
      " AND " +
      Validation.getWhereFuerUeberschneidungsPruefung(
          SozialamtBeziehung.class,
          "CLKO_GUELTIG_VON",
          "CLKO_GUELTIG_BIS",
          pVon, pBis, lFormat, false, true) +
      " ) ";
  lQueryDefinition.setWhereClause(lWhere);
  // As in the direct-debit query, the caller's list is passed with PERS_ID, and only the IDs of
  // the returned residents are copied into a new list.
  ArrayList<Bewohner> lBewohnerMitSozialamt = lQueryDefinition.
      executeQuery("PERS_ID", pArrayList);
  ArrayList<Long> lArrayList = new ArrayList<Long> ();
  // Schleife um IDs der Bewohner zu ermitteln, die eine Sozialamtbeziehung haben
  for (Bewohner lLastSchrift : lBewohnerMitSozialamt) {
    lArrayList.add(lLastSchrift.getId());
  } // for(Bewohner lLastSchrift: lBewohnerMitSozialamt) {
  return lArrayList;
} // public static ArrayList<Long> queryBewohnerIDsFuerSozialhilfeEmpfaenger


/**
 * Ermittelt die Bewohner des aktuellen Mandanten, die zum Stichtag keine gültige Sozialamtbeziehung haben, laut
 * Aufnahmehistorie aber im Haus sind.
 *
 * @param pStichtag aktuelles Druckdatum
 * @return Bewohner, die keine Bezüge auf diesen Stichtag besitzen, aber dennoch im Haus sind.
 * @throws Exception z.B. bei Datenbankproblemen
 */
public static ArrayList<Bewohner> queryAktuelleBewohnerOhneSozialamt(DanDate pStichtag) throws Exception {
  // Unlike the two ID queries, this one returns full Bewohner objects and restricts them by the
  // current mandant rather than by a caller list.
  QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
  DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
  // Entwurfszeit variable von ColumnDescription abfragen
  TableDescription lTable = BusinessObject.getTableDescription(SozialamtBeziehung.class);
  ColumnDescription lKostentraegerArtColumn = lTable.getColumn("CLKO_ART");
  // NOT EXISTS drops residents that have an uncancelled SH cost-bearer row with a non-null start
  // covering the key date. The IN subquery keeps only residents with an uncancelled, non-applicant
  // admission history of the current mandant valid on that date. Both date checks use pStichtag as
  // start and end, so only that single day counts. A welfare relation that ended the day before no
  // longer excludes the resident, and an SH row without CLKO_GUELTIG_VON never counts at all.
  String lWhere
      = // nur für Bewohner
        lFormat.formatWhereLong(
            "PERS_PTYP_ID", Person.PTYP_BEWOHNER) +
        " AND " +
        // nur auf Bewohner
        lFormat.formatWhereBoolean(
        "PERS_BEWOHNER_KZ", Boolean.TRUE) +
        " AND " +
        // mandantgefilete
        lFormat.formatWhereCurrentMandant(Bewohner.class) +
        " AND " +
        // keine gültige Sozialamtbeziehung zum Stichtag
        " NOT " +
          " EXISTS " +
          " ( " +
          " SELECT " +
          " 1 " +
          " FROM " +
          "CLIENT_KOSTENTRAEG" +
          " WHERE " +
          "CLKO_PERSCLIENT_ID" + " = " +
          "PERS_ID" + " AND " +
          "CLKO_ART" + " = " +
          BusinessObjectUtil.getFormat().formatString(
              "SH", lKostentraegerArtColumn) +
             " AND " +
          lFormat.formatWhereBoolean(
              "CLKO_STORNIERT_KZ", Boolean.FALSE) +
              " AND " +
              "CLKO_GUELTIG_VON" + " IS NOT NULL " +
              " AND " +
              lFormat.formatWhereDateTimeBetween(
                  SozialamtBeziehung.class,
                  "CLKO_GUELTIG_VON", "CLKO_GUELTIG_BIS",
                  pStichtag, pStichtag, false, true) +
          " ) " +
      " AND " +
      "PERS_ID" + " IN " +
      " (" +
      " SELECT " +
      "AUHI_PERSCLIENT_ID" +
      " FROM " +
      "AUFNAHMEHISTORIE" +
      " WHERE " +
      lFormat.formatWhereCurrentMandant(Aufnahmehistorie.class) +
      " AND " +
      lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) +
      " AND " +
      lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) +
      " AND " +
      lFormat.formatWhereDateTimeBetween(
          Aufnahmehistorie.class,
          "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS",
          pStichtag, pStichtag, false, true) +
      " ) "
      ;

  lQueryBewohner.setWhereClause(lWhere);
  // Sorting by surname and then first name gives the printed list a stable alphabetical order.
  lQueryBewohner.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
  return lQueryBewohner.executeQuery();
} // public static ArrayList<Bewohner> queryAktuelleBewohnerOhneSozialamt(pStichtag) throws Exception {


/**
 * Sucht Bewohner anhand von Nachname, Vorname, Geburtsdatum bzw. Versichertennummer.
 *
 * @param pNachname      String
 * @param pVorname       String
 * @param pGeburtsdatum  DanDate
 * @param pVersichertenNr String
 * @param pDanConnection DanConnection
 * @return ArrayList von Bewohnern
 * @throws Exception z.B. bei Datenbankproblemen
 */
public static ArrayList<Bewohner> queryBewohner(String pNachname
                                                , String pVorname
                                                , DanDate pGeburtsdatum
                                                , String pVersichertenNr
                                                , DanConnection pDanConnection) throws Exception {
  // lWhere collects OR-ed alternatives. It stays empty if the given values complete none of the
  // allowed combinations, which ends the method before any query runs.
  String lWhere = "";

  DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
  TableDescription lBewohnerTable = BusinessObject.getTableDescription(Bewohner.class);
  ColumnDescription lColNachname = lBewohnerTable.getColumn("PERS_NACHNAME");
  ColumnDescription lColVorname = lBewohnerTable.getColumn("PERS_VORNAME");

  // An empty or null name part, or a null birth date, yields a null fragment, and every
  // combination below needs all of its fragments to be non-null.
  String lWhereNachname = (DanUtil.isNotEmpty(pNachname)?lFormatter.formatWhereString(lColNachname, pNachname):null);
  String lWhereVorname = (DanUtil.isNotEmpty(pVorname)?lFormatter.formatWhereString(lColVorname, pVorname):null);
  String lWhereGebdatum
   = (pGeburtsdatum != null?lFormatter.formatWhereDate("PERS_GEBURTSDATUM", pGeburtsdatum):null);
  // Basis ist Name, Vorname, Geburtsdatum
  if (lWhereNachname != null && lWhereVorname != null && lWhereGebdatum != null) {
    // Without an insurance number, only the full triple of surname, first name and birth date can
    // select a resident.
    lWhere = "(" + lWhereNachname + " AND " + lWhereVorname + " AND " + lWhereGebdatum + ")";
  } // if (lWhereNachname != null && lWhereVorname != null && lWhereGebdatum != null) {
  // Bei Versichertennummer noch setzten  KostentraegerArt.KK
  if (DanUtil.isNotEmpty(pVersichertenNr)) {
    // With an insurance number, any two of the three personal values suffice. Each pair is
    // combined with an EXISTS on an uncancelled health-insurance cost-bearer row of the current
    // resident holding exactly that number.
    TableDescription lKrankenkasseTable = BusinessObject.getTableDescription(KrankenkassenBeziehung.class);
    ColumnDescription lColumnKostentraegerArt = lKrankenkasseTable.getColumn("CLKO_ART");
    ColumnDescription lColumnVersichertenNr
        = lKrankenkasseTable.getColumn("CLKO_VERSICH_NR_AZ");
    String lWhereNr =
      " EXISTS " +
      " ( " +
      " SELECT " +
      " 1 " +
        " FROM " +
        "CLIENT_KOSTENTRAEG" +
        " WHERE " +
      "CLKO_PERSCLIENT_ID" + " = " +
      "PERS_ID" + " AND " +
      lFormatter.formatWhereKostentraegerArt(KostentraegerArt.createKrankenkasseKostentraegerArt(),
                                             lColumnKostentraegerArt) +
      " AND " +
      lFormatter.formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE) +
      " AND " +
        lFormatter.formatWhereString(lColumnVersichertenNr,pVersichertenNr) +
      " ) ";

    // Jetzt Mix bilden
    if (lWhereNachname != null && lWhereVorname != null) {
      // The OR separator is added only when an alternative already exists, so lWhere never begins
      // with OR. Example: surname and first name with a number but no birth date give the single
      // alternative (number AND surname AND first name). All three values plus a number give four
      // alternatives.
      if (!lWhere.isEmpty()) {
        lWhere += " OR ";
      }
      lWhere += "(" + lWhereNr + " AND " + lWhereNachname + " AND " + lWhereVorname + ")";
    } // if (lWhereNachname != null && lWhereVorname != null) {
    if (lWhereNachname != null && lWhereGebdatum != null) {
      if (!lWhere.isEmpty()) {
        lWhere += " OR ";
      }
      lWhere += "(" + lWhereNr + " AND " + lWhereNachname + " AND " + lWhereGebdatum + ")";
    } // if (lWhereNachname != null && lWhereGebdatum != null) {
    if (lWhereVorname != null && lWhereGebdatum != null) {
      if (!lWhere.isEmpty()) {
        lWhere += " OR ";
      }
      lWhere += "(" + lWhereNr + " AND " + lWhereVorname + " AND " + lWhereGebdatum + ")";
    } // if (lWhereVorname != null && lWhereGebdatum != null) {
  } // if (DanUtil.isNotEmpty(pVersichertenNr)) {
  // Example: only a surname and an insurance number are passed. No combination is complete, so an
  // empty list is returned without touching the database.
  if (lWhere.isEmpty()) { // Nix passendes gefunden
    return new ArrayList<Bewohner> ();
  }


  // The alternatives are parenthesised before being AND-ed with the mandant, person-type and
  // resident-flag filters; without the parentheses the OR parts would escape those filters. The
  // mandant filter is built for the passed connection, the same one that runs the query.
  lWhere = lFormatter.formatWhereCurrentMandant(Bewohner.class, pDanConnection) +
      " AND " +
      lFormatter.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) +
      " AND " +
      lFormatter.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) +
      " AND " +
      "(" + lWhere + ")";
  QueryDefinition lQueryBewohner= new QueryDefinition(Bewohner.class);
  lQueryBewohner.setWhereClause(lWhere);

  return lQueryBewohner.executeQuery(pDanConnection);
} // public static ArrayList<Bewohner> queryBewohner(pNachname,pVorname,pGeburtsdatum,pVersichertenNr, pDanConnection) throws Exception {

/**
 * ermittelt die Wohneinheit eines Bewohners zu einem Stichtag. Mittels Bettenbelegung wird die Wohneinheit ermittelt.
 * Wird kein Stichtag angegeben, wird das aktuelle Datum verwendet.
 *
 * @param pDate                 DanDate der Stichtag
 * @param pBeachteGanzenMonat   boolean true=berücksichtigt alle Belegungen im Monat des Stichtags
 * @return                      Wohneinheit  null wenn der Bewohner keine Wohneinheit hat.
 * @throws Exception z.B. bei Datenbankproblemen
 */
public Wohneinheit queryWohneinheitZumStichtag(DanDate pDate,boolean pBeachteGanzenMonat)throws Exception {
  // A missing key date falls back to the current time from Uhr.
  DanDate lDate = pDate;
  if(lDate == null) {
    lDate  = Uhr.getTime();
  }
  DanConnection lCon = Application.getDanConnectionWhenInstance();
  DatabaseFormatter lFormat = lCon.getDatabaseFormatter();
  // The false literal is read from the connection's database values, so the cancellation-flag
  // comparison matches the database in use.
  String lFalse =lCon.getDBValues().getSQL_FALSE();
  QueryDefinition lBettenBelegung = new QueryDefinition(Bettenbelegung.class);
  QueryDefinition lBett = new QueryDefinition(Bett.class);
  QueryDefinition lWohneinheit = new QueryDefinition(Wohneinheit.class);
  QueryDefinition lWohngruppe = new QueryDefinition(Wohngruppe.class);
  QueryDefinition lWohnbereich = new QueryDefinition(Wohnbereich.class);
  // The joins link the occupancy query through bed and living unit up to living group and living
  // area, using their foreign-key columns.
  lBettenBelegung.addJoinQuery("BEBE_BETT_ID", lBett);
  lBett.addJoinQuery("BETT_WOEI_ID", lWohneinheit);
  lWohneinheit.addJoinQuery("WOEI_WOGR_ID",lWohngruppe);
  lWohngruppe.addJoinQuery("WOGR_WOBE_ID", lWohnbereich);
  // Only uncancelled occupancies of this resident count. The table alias prefix ties both columns
  // to the occupancy table inside the joined query.
  String whereClause =lBettenBelegung.getTableDescription().getAlias()+ "."+"BEBE_PERSCLIENT_ID"+" = "
      + lFormat.formatLong(this.getId())+" AND "+
      lBettenBelegung.getTableDescription().getAlias()+ "."+"BEBE_STORNIERT_KZ"+" = "+lFalse;
  // In month mode, every occupancy overlapping the month of the key date counts. For a key date in
  // mid-March, an occupancy that ended on 3 March still qualifies.
  if (pBeachteGanzenMonat) {
    whereClause += " AND "+
      Validation.getWhereFuerUeberschneidungsPruefung(
          Bettenbelegung.class,
          "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS",
          lDate.getMonatsanfang(), lDate.getMonatsende(), lFormat, false, true);
  } else {
  // Otherwise the key date must lie between the occupancy start and its end. A missing end is
  // replaced by the key date itself, so an open occupancy counts as ongoing: start 1 March, no
  // end, key date 10 March matches.
  whereClause   += " AND "+
      lFormat.formatDate(lDate)+" BETWEEN "
                 +"BEBE_BELEGT_VON"+
      " AND "+ lFormat.ersatzwertFallsNull("BEBE_BELEGT_BIS",lFormat.formatDate(lDate));
  }
  lBettenBelegung.setWhereClause(whereClause);
  // Descending start order puts the most recently begun occupancy first. When several qualify, as
  // after a room change within the month, that one decides the living unit.
  lBettenBelegung.setOrderByClause(" ORDER BY BEBE_BELEGT_VON DESC ");
  final ArrayList lList = lBettenBelegung.executeQuery();
  // The living unit of the first row's bed is returned, or null when no occupancy qualifies.
  if (lList != null && lList.size() > 0) {
     return ((Bettenbelegung)lList.get(0)).getBett().getWohneinheit();
  }
  return null;
}  // public Wohneinheit queryWohneinheitZumStichtag(DanDate pDate,boolean pBeachteGanzenMonat)throws Exception



/**
 * ermittelt, ob der Bewohner für die Entbürokratisierung zugelassen wurde. Bestimmend ist
 * die letzte Anamnese. Sollte die letzte Anamnese vom Typ SIS sein, so ist die Entbürokratisierung aktiv.
 * Ist das Programm TulZZ2 aktiv, wird immer false geliefert.
 * @param pDanConnection DanConnection
 * @return  boolean true = der Bewohner ist entbürokratisiert. In dem Fall muss er auf SIS Angaben
 *          zurückgreifen.
 * @throws Exception z.B. bei Datenbankproblemen
 */
public boolean isEntbuerokratisierung(DanConnection pDanConnection) throws Exception {
  // While the program TulZZ2 is active, false is returned before any database access.
  if (DanProgram.TulZZ2.isActive()) {
    return false ;
  }
  // Only the type of the most recent anamnesis decides. Any other type yields false, and so does a
  // null type, because equals is called on the SIS constant.
  AnamneseTyp lAnamnesetyp = Anamnese_Ordnung.getLastAnamneseTyp(this, pDanConnection);
  return (AnamneseTyp.SIS.equals(lAnamnesetyp));
} // public boolean isEntbuerokratisierung(DanConnection pDanConnection) throws Exception {

/**
 * ermittelt, ob der Bewohner für die Entbürokratisierung zugelassen wurde. Siehe
 * {@link #isEntbuerokratisierung(DanConnection)}; Ausnahmen werden in einer {@link DanWrappedRunTimeException} weitergereicht.
 *
 * @param pDanConnection DanConnection
 * @return  boolean true = der Bewohner ist entbürokratisiert. In dem Fall muss er auf SIS Angaben
 *          zurückgreifen.
 */
public boolean isEntbuerokratisierungWrappedException(DanConnection pDanConnection) {
  try {
    // Checked exceptions are wrapped in DanWrappedRunTimeException, so the check can be used where
    // no checked exception may be declared.
    return isEntbuerokratisierung(pDanConnection);
  } catch (Exception pEx) {
    throw new DanWrappedRunTimeException(pEx);
  }
} // public boolean isEntbuerokratisierungWrappedException(DanConnection pDanConnection) {

/**
 * Speicher, um die Masnahmen und deren Sortierung im Speicher zu halten, damit man nicht dauernd in der DB rumsuchen muss. ACHTUNG, wenn man
 * eine Sortierung änder muss der Cache mit reject wieder zurückgesetzt werden
 */
private Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> iMassnahmenTerminSortierungCache;

/**
 * Liefert den Sortierungscache für die MassnahmenTermine. Dieser wir bei Bedarf geladen.
 *
 * @param pDanConnection Verbindung
 * @return Sortierungscache
 * @throws Exception z.B. bei Datenbankproblemen
 */
public Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> getMassnahmenTerminSortierungCache(DanConnection pDanConnection) throws
    Exception {
  // The map is loaded once per resident object and then reused until
  // rejectMassnahmenTerminSortierungCache sets the field back to null. The connection passed on
  // later calls is not used while the map is cached.
  if (iMassnahmenTerminSortierungCache == null) {
    iMassnahmenTerminSortierungCache = MassnahmenTerminSortierHistorie.queryMassnahmenTermine(this, pDanConnection);
  }
  return iMassnahmenTerminSortierungCache;
} // public Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> getMassnahmenTerminSortierungCache(

/**
 * Löscht den Cache für die MassnahmenTermin Sortierung aus dem Speicher. Nachzuladen verursacht ein Neuladen aus der DB
 */
public void rejectMassnahmenTerminSortierungCache() {
  // Must be called after a sorting was changed; otherwise both getMassnahmenTerminOffset variants
  // keep answering from the old map.
  iMassnahmenTerminSortierungCache = null;
} // public void rejectMassnahmenTerminSortierungCache() {

/**
 * liefert den Offset der Maßnahme für den Bewohner, der sich auf die übergebene Uhrzeit bezieht. Diese Uhrzeit wird gegen die
 * Gültigkeiten der bewohnerabhängigen Sortierungen geprüft. Bei überschneidenden Gültigkeiten wird der erste gefundene zurückgeliefert.
 *
 * @param pTermin Termin für den der Offset ermittelt warden soll
 * @param pSchichtTime Uhrzeitstempel aus der Schicht
 * @param pDanConnection Verbindung, deren Cache verwendet wird
 *
 * @return Sortierungsobjekt des Offsets
 *
 * @throws Exception     z.B. bei Datenbankproblemen
 */
public MassnahmenTerminSortierHistorie getMassnahmenTerminOffset(
    MassnahmenTermin pTermin,
    DanDate pSchichtTime,
    DanConnection pDanConnection) throws Exception {
  // A measure term without an entry in the map gives null here, and the method then returns null.
  List<MassnahmenTerminSortierHistorie> lList = getMassnahmenTerminSortierungCache(pDanConnection).get(pTermin);
  if (lList != null) {
    for (MassnahmenTerminSortierHistorie lSort : lList) {
      // Validity is checked up to the end of the last valid day, so a late shift time on that day
      // still matches. When validities overlap, the first entry in list order wins.
      if (DanDate.liegtZwischen(pSchichtTime, lSort.getGueltigVon(), lSort.getGueltigBisEndOfDay())) {
        return lSort;
      } // if (DanDate.liegtZwischen(pSchichtTime, lSort.getGueltigVon(), lSort.getGueltigBisEndOfDay())) {
    } // for (MassnahmenTerminSortierHistorie lSort : lList) {
  } // if (lList != null) {
  // Null means that no resident-specific sorting applies to this term at the given time.
  return null;
} // public MassnahmenTerminSortierHistorie getMassnahmenTerminOffset( MassnahmenTermin pTermin,DanDate pSchichtTime, DanConnection pDanConnection)

/**
 * Liefert alle Offsets der übergebenen Massnahme zurück. Diese Methode kümmert sich nicht um das Zeitfenster, sondern liefert alle direkt zum
 * Bewohner ermittelten Offsets
 *
 * @param pTermin Termin für den der Offset ermittelt warden soll
 * @param pDanConnection Verbindung, deren Cache verwendet wird
 *
 * @return Sortierungsobjekte des Offsets
 *
 * @throws Exception     z.B. bei Datenbankproblemen
 */
public List<MassnahmenTerminSortierHistorie> getMassnahmenTerminOffset(MassnahmenTermin pTermin,
                                                                       DanConnection pDanConnection) throws Exception {
  // No time window is applied: the full list held in the cache for the term is returned, or null
  // if the term has no entry.
  return getMassnahmenTerminSortierungCache(pDanConnection).get(pTermin);
} // public List<MassnahmenTerminSortierHistorie> getMassnahmenTerminOffset(MassnahmenTermin pTermin,DanConnection pDanConnection)

/**
 * liefert das dem Bewohner zugeordnete Gerät
 *
 * @return Geraet
 */
public Geraet getGeraet() {
  // The value is cast straight to Geraet, so the row holds the referenced object rather than a raw
  // ID. A null value passes the cast unchanged.
  return (Geraet) getValue("PERS_GERA_ID");
}


/**
 * Hier wird ermittelt ob mindestens eine nicht erledigte Angehörigenkommunikation vorliegt. Das Ergebnis wird gecacht.
 *
 * @return Boolean true : min 1 nicht erledigte Angehörigenkommunikation vorhanden
 * @throws Exception f.e.B. DB Fehler.
 */
public boolean isNichtErledigteAngehoerigenKommunikation() throws Exception {
  // Null in the Boolean field means not yet determined. After the first query the answer is kept,
  // so later changes to the communications are not seen by this object.
  if (iNichtErledigteAngehoerigenKommunikation == null){
    iNichtErledigteAngehoerigenKommunikation = BezugspersonKommunikation.isNichtErledigteAngehoerigenKommunikation(this);
  }
  return iNichtErledigteAngehoerigenKommunikation;
} // public boolean isNichtErledigteAngehoerigenKommunikation() throws Exception {

/**
 * Hier wird ermittelt ob mindestens eine nicht erledigte Betreuerkommunikation vorliegt. Das Ergebnis wird gecacht.
 *
 * @return Boolean true : min 1 nicht erledigte Betreuerkommunikation vorhanden
 * @throws Exception f.e.B. DB Fehler.
 */

public boolean isNichtErledigteBetreuerKommunikation() throws Exception {
  // Same lazy pattern as for relatives but with its own field, so each of the two flags costs at
  // most one query per object.
  if (iNichtErledigteBetreuerKommunikation == null) {
    iNichtErledigteBetreuerKommunikation = BezugspersonKommunikation.
        isNichtErledigteBetreuerKommunikation(this);
  }
  return iNichtErledigteBetreuerKommunikation;
} // public boolean isNichtErledigteBetreuerKommunikation() throws Exception {


/**
 * Liefert den strukturierten Pflegedokumentationsregisteranteil eines Bewohners, ergänzt um die Pflichtregister
 * des aktuellen Mandanten.
 *
 * @param pDanConnection notwendig für Prüfung ob Registerpflichttab
 *
 * @return Bitfeld das die Registertabs enthält
 *
 * @throws Exception z.B. Verbindungsprobleme
 */
public DanBit getPflegeDokuRegisterBit(DanConnection pDanConnection) throws Exception {
  // Starts from the resident's own tabs, or from the default register when none are stored.
  DanBit lBit = getPflegedokuRegisterBitOhnePflicht();

  Pflegedoku_Tabs lPflegedokuTabs = pDanConnection.getCurrentMandant().getPflegedokuTabs(pDanConnection);
  // The mandatory tabs of the current mandant are OR-ed in, so a tab the mandant requires is set
  // even if the resident's own bits lack it. Without mandant tabs or mandatory bits, the personal
  // bits are returned unchanged.
  if (lPflegedokuTabs != null && lPflegedokuTabs.getPflegeDokuRegisterPflichtBit() != null) {
    return lBit.OR(lPflegedokuTabs.getPflegeDokuRegisterPflichtBit());
  }
  return lBit;
} // public DanBit getPflegeDokuRegisterBit(DanConnection pDanConnection) throws Exception {


/**
 * Liefert den strukturierten Pflegedokumentationsregisteranteil eines Bewohners ohne die Pflichtregister des Mandanten.
 * Sind keine eigenen Registereinstellungen gespeichert, wird das Standardregister geliefert.
 *
 * @return Bitfeld das die Registertabs enthält
 *
 */
public DanBit getPflegedokuRegisterBitOhnePflicht() {
  DanBit lBit = null;

  // Both halves must be present. If only one field is stored, the default register is used instead
  // of a half-filled bitfield.
  if (getValue("PERS_TABS_DOKU_1") != null
      && getValue("PERS_TABS_DOKU_2") != null) {
    // Beide Hälften des Registers sind gespeichert
    lBit = new DanBit(62); // Anzahl der Bits
    // The 62-bit register is assembled from two 31-bit parts placed at offsets 0 and 31, so bit 0
    // of the second stored field becomes register bit 31.
    lBit.setBits((DanBit) getValue("PERS_TABS_DOKU_1"), 0);
    lBit.setBits((DanBit) getValue("PERS_TABS_DOKU_2"),
                 31);
  } else {
    // Standardregister, falls keine eigenen Registereinstellungen gespeichert sind
    return PflegedokuRegister.getDefault();
  }

  return lBit;
} // public DanBit getPflegedokuRegisterBitOhnePflicht() {


/**
 * Setzt den strukturierten Pflegedokumentationsregisteranteil eines Bewohners. Das Register wird auf zwei Felder
 * zu je 31 Bits aufgeteilt; Datum und Handzeichen der Änderung werden gesetzt.
 *
 * @param pRegister  DanBit das das Registerfeld beinhaltet
 * @param pHandzeichen String Handzeichen des Benutzers der das Update durchführt
 */
public void setPflegeDokuRegisterBit(DanBit pRegister, String pHandzeichen) {
  // erste Hälfte des Registers
  DanBit lBits = new DanBit(31);
  // The first half copies the register bits from offset 0 into a fresh 31-bit field stored as
  // PERS_TABS_DOKU_1.
  lBits.setBits(pRegister, 0);
  setValue("PERS_TABS_DOKU_1", lBits);

  // zweite Hälfte des Registers
  lBits = new DanBit(31);
  // The second half is read from offset 31, the same offset used when reading back. Register bit
  // 40, for example, ends up as bit 9 of PERS_TABS_DOKU_2.
  pRegister.getBits(lBits, 31);
  setValue("PERS_TABS_DOKU_2", lBits);

  // The change timestamp and the user's initials are set on every call, even when the bits are
  // unchanged.
  setValue("PERS_TABS_DOKU_DATUM", Uhr.getTime());
  setValue("PERS_TABS_DOKU_HDZ", pHandzeichen);
} // public void setPflegeDokuRegisterBit(DanBit pRegister, String pHandzeichen) {


/**
 * Liefert Datum der letzten Änderung des strukturierten Pflegedokumentationsregisteranteils
 *
 * @return DanDate
 */
public DanDate getPflegeDokuRegisterDatum() {
  return (DanDate) getValue("PERS_TABS_DOKU_DATUM");
}

/**
 * Liefert das Handzeichen des Benutzers der als letzter im strukturierten Pflegedokumentationsregisteranteil geändert hat
 *
 * @return String
 */
public String getPflegeDokuRegisterHdz() {
  return (String) getValue("PERS_TABS_DOKU_HDZ");
}

// Reads the custodial-money recipient from PERS_VERWAHRGELD_EMPF_ID, cast to Bezugsperson; a null
// value passes the cast unchanged.
public Bezugsperson getVerwahrgeldEmpfaenger() {
  return (Bezugsperson) getValue("PERS_VERWAHRGELD_EMPF_ID");
}

// Stores the given recipient object in PERS_VERWAHRGELD_EMPF_ID, passing null on to setValue as
// given.
public void setVerwahrgeldEmpfaenger(Bezugsperson pVerwahrgeldEmpfaenger) {
  setValue("PERS_VERWAHRGELD_EMPF_ID", pVerwahrgeldEmpfaenger);
}





/**
 * Liefert das vollständige Pseudonym, bestehend aus Einrichtungskennung und Pseudonym des Bewohners. Ist eine
 * Einrichtungskennung übergeben, wird diese verwendet, sonst die QI-EinrichtungsID des Mandanten zum Stichtag.
 *
 * @param pMandant    Mandant-Objekt
 * @param pKennung    Einrichtungskennung des Vertrages
 * @param pStichtag   Stichtag
 * @return Einrichtungskennung + Pseudonym des Bewohners (6stellig), null wenn der Bewohner kein Pseudonym hat
 */
public String getPseudonymKomplett(Mandant pMandant, Einrichtungskennung pKennung, final DanDate pStichtag) {
  try {

    // Without a pseudonym the method returns null before any facility lookup.
    String lPseudonymBewohner = getPseudonymBewohner();
    if (DanUtil.isEmpty(lPseudonymBewohner)) {
      return null;
    }


    String lEinrichtungsID;
    // An explicit facility identifier takes precedence. Only without one is the mandant's QI
    // facility ID for this resident and key date looked up, so pMandant is needed only in that
    // case.
    if (pKennung != null) {
      lEinrichtungsID = pKennung.getKennung();
    } else {
      lEinrichtungsID = pMandant.getQIEinrichtungsID(this, pStichtag);
    }

    // A null or empty facility ID becomes an empty string, so the text null never prefixes the
    // pseudonym. Facility ID ABC with pseudonym 000042 gives ABC000042; no ID gives 000042.
    if (DanUtil.isEmpty(lEinrichtungsID)) {
      lEinrichtungsID = "";
    }
    return lEinrichtungsID + lPseudonymBewohner;
  } catch (Exception pEx) {
    // Any checked exception, for example from the QI facility lookup, is rethrown unchecked inside
    // DanWrappedRunTimeException.
    throw new DanWrappedRunTimeException(pEx);
  }

} // public String getPseudonymKomplett(Mandant pMandant, Einrichtungskennung pKennung, final DanDate pStichtag) {

/**
 * Liefert das Pseudonym des Bewohners, mit Führungsnullen auf 6 Stellen aufgefüllt. Wenn keines existiert, wird
 * null geliefert.
 *
 * @return Pseudonym des Bewohners oder null
 */
public String getPseudonymBewohner() {
  // The pseudonym is stored as a number, and leading zeros are added only when it is returned as
  // text.
  Long lValue = (Long) getValue("PERS_QI_PSEUDONYM");
  if (lValue != null) {
    // Pads with zeros on the left to six characters, so a stored 42 becomes 000042.
    return DanString.konstantString(lValue.toString(), '0', 6, true);
  }
  return null;
} // public String getPseudonymBewohner() {



}
