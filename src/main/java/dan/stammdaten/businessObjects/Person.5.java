/*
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
import dan.controlling.systemproperties.customids.CustomID87361;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.UpdateDefinition;
import dan.database.batch.zippzappinterface.schnittstelleID87361.SchnittstelleID87361_ZippZapp;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.privileges.UserImpl;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanLicence;
import dan.shared.DanProgram;
import dan.touch.TCache;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Personentyp;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Most instance accessors read columns through getValue, so a column not loaded by a narrow query
 * (one using addWantedColumn) gives null rather than an error.
 */
public class Person extends BusinessObject {
  /**
   * The person-type tags are read once from Personentyp. queryPersonenMitIK writes them into SQL
   * and isBewohnerBewerber compares against them.
   */
  public static final Long PTYP_MITARBEITER     = Personentyp.MITARBEITER.getDatabaseTag();

  
  public static final Long PTYP_BEWOHNER        = Personentyp.BEWOHNER.getDatabaseTag();

  
  public static final Long PTYP_ARZT            = Personentyp.ARZT.getDatabaseTag();

  
  public static final Long PTYP_AUFENTHALTSORT  = Personentyp.AUFENTHALTSORT.getDatabaseTag();
    
  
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
   * Returns the loaded mandant id when present. Otherwise it reads PERS_MAND_ID for this person's
   * id directly over the given connection. The result is null when no row matches or the column is
   * null.
   */
  public Long getMandId( final DanConnection pDanConnection ) throws Exception
  {
    if( getValue( "PERS_MAND_ID" ) != null )
    {
      return (Long) getValue( "PERS_MAND_ID" );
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
   * Loads only first and last names for the given person ids, for example for lists of recipients.
   */
  public static ArrayList<Person> queryPersonenShort( ArrayList<Long> pEmpfaengerList ) throws Exception
  {
    QueryDefinition     lPersonQuery = new QueryDefinition( Person.class );
    
    
    lPersonQuery.addWantedColumn( "PERS_VORNAME" );
    lPersonQuery.addWantedColumn( "PERS_NACHNAME" );
    return (ArrayList<Person>) lPersonQuery.executeQuery( "PERS_ID", pEmpfaengerList );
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
}
