package dan.database.implementation;

import dan.application.Application;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.DanConnectionInterface;
import dan.database.DanPersistentEnum;
import dan.database.DanPersistentObject;
import dan.database.DatenbankSystem;
import dan.database.TableNames;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnInterface;
import dan.database.metaData.TableDescription;
import dan.database.metaData.databaseCreation.DatabaseManipulator;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.SimulateBusinessObject;
import dan.stammdaten.businessObjects.transmandant.MandantenCache;
import dan.stammdaten.businessObjects.util.DanLocalDataObject;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanBit;
import dan.util.DanByteArray;
import dan.util.DanColor;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.UtilLongTyp;
import dan.util.UtilLongTypAdapter;
import dan.util.UtilStringTyp;
import dan.util.UtilStringTypAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstrakte Klasse fuer Database-Formatter verschiedener Hersteller<br>
 */
public abstract class DatabaseFormatter implements TableNames
                                                 , ColumnNames
                                                 , SQLKeyWords
                                                 , DatabaseFormatterInterface {

  /** Platzhalter fuer Update-Statements */
  public static final String   PLATZHALTER       = " ? ";
  /** Where-Bedigung, die immer zu true ausgewertet wird */
  public static final String   WHERE_TRUE        = " 1=1 ";
  /** Where-Bedigung, die immer zu false ausgewertet wird */
  @Deprecated
  public static final String   WHERE_FALSE       = " 1=0 ";
  
  /**
   * Statische Konstante. Max. bei einem WHERE .. IN<br>
   * Sicherheitswert fuer alle Datenbanken<br>
   * Fuer einzelne Datenbanken kann der Wert anders sein.<br>
   */
  private static final int       MAX_WHERE_IN       = 7;

  private final AtomicInteger iMaxWhereIn         = new AtomicInteger(MAX_WHERE_IN);
  
  /**
   * DanConnection
   */
  private AtomicReference<DanConnection> iDanConnectionRef = new AtomicReference<>();
  
  /**
   * Konstruktor von dan.database.implementation.DatabaseFormatter
   */
  public DatabaseFormatter(DanConnection pDanConnection) {
    setDanConnectionInternal(pDanConnection);
  }
  
  /**
   * DanConnection setzen.<br>
   * Muss unmittelbar zum Start gesetzt werden.<br>
   * Eine nachtraegliche Aenderung fuehrt zu sehr schweren Seiteneffekten!<br>
   * @param pDanConnection
   */
  public void setDanConnection(DanConnection pDanConnection) {
    ApplicationServerDBConnectionMode.getInstance().check();
    setDanConnectionInternal(pDanConnection);
  }
  
  /**
   * DanConnection setzen und die max. Anzahl fuer WHERE .. IN aus dem Datenbanksystem uebernehmen.<br>
   * @param pDanConnection
   */
  private void setDanConnectionInternal(DanConnection pDanConnection) {
    iDanConnectionRef.set(pDanConnection);
    int lWhereIn = MAX_WHERE_IN;
    if (pDanConnection!=null) {
      DatenbankSystem lDatabaseSystem = pDanConnection.getDatabaseSystem();
      if (lDatabaseSystem!=null) {
        lWhereIn = lDatabaseSystem.getWhereIn();
      }
    }
    iMaxWhereIn.set(lWhereIn);
  }
  
  /**
   * Liefert die Struktur des Datenbanksystems. Abhaengig vom Hersteller!
   * @return
   */
  public abstract DatenbankSystem getDatabaseSystem();

  /**
   * Liefert einen Where-Ausdruck, damit der aktuelle Mandant gefiltert werden.<br>
   * Alias.Alias_MAND_ID = Mandant aus Verbindungsobjekt DanConnection.<br>
   * Ohne Vorkommazeichen!
   * @param pBOData
   * @return
   * @throws Exception
   */
  public String formatWhereCurrentMandantWithAlias(Class pBOData) throws Exception {
    return formatWhereCurrentMandantWithAlias(pBOData, Application.getInstance().getDanConnection());
  }

  /**
   * Liefert einen Where-Ausdruck, damit der aktuelle Mandant gefiltert werden.<br>
   * Alias.Alias_MAND_ID = Mandant aus Verbindungsobjekt DanConnection.<br>
   * Ohne Vorkommazeichen!
   * @param pBOData
   * @param pDanConnection an Stelle der Application.getInstance().getDanConnection()
   * @return
   * @throws Exception
   */
  public String formatWhereCurrentMandantWithAlias( final Class pBOData
                                                  , DanConnection pDanConnection
                                                  ) throws Exception {
    String lTableAlias = BusinessObject.getTableDescription(pBOData).getAlias();
    return (lTableAlias + "." + formatWhereCurrentMandant(pBOData, pDanConnection));
  }

  /**
   * Liefert einen Where-Ausdruck, damit der aktuelle Mandant gefiltert wird.<br>
   * Alias_MAND_ID = Mandant aus Verbindungsobjekt DanConnection.<br>
   * @param pBOData
   * @return
   * @throws Exception
   */
  public String formatWhereCurrentMandant(final Class<? extends BusinessObject> pBOData) throws Exception {
    return formatWhereCurrentMandant(pBOData, Application.getDanConnectionWhenInstance());
  }

  /**
   * Liefert einen Where-Ausdruck, damit der aktuelle Mandant gefiltert wird.<br>
   * Alias_MAND_ID = Mandant aus Verbindungsobjekt DanConnection.<br>
   * @param pBOData
   * @param pDanConnection
   * @return
   * @throws Exception
   */
  public String formatWhereCurrentMandant( final Class<? extends BusinessObject> pBOData
                                         , DanConnectionInterface pDanConnection
                                         ) throws Exception {
    DanConnection lDanConnection = (DanConnection)pDanConnection;
    TableDescription lTableDescription = BusinessObject.getTableDescription(pBOData);
    String lTableAlias = lTableDescription.getAlias();
    Mandant lMandant = lDanConnection.getCurrentMandant();
    Long pWhereMandantId = null;
    int lBitNrMasterMandant = lTableDescription.getMasterMandantBitNrByClass();
    if ((lBitNrMasterMandant>-1) && (lBitNrMasterMandant<=14)) {
      MandantenCache lMandantenCache = lDanConnection.getMandantenCache();
      lMandant = lMandantenCache.findMandant(lMandant, lDanConnection);
      if (   (lMandant.getMasterTabellen()!=null) 
          && (lMandant.getMasterTabellen().getBit(lBitNrMasterMandant)==true) ) {
        /*
         * Wenn die Tabelle aktuell nicht bearbeitet wird (true)
         * dann ist es eine Masterdatentabelle, die muessen im "Mastermandanten" stehen.
         */
        if (DatabaseManipulator.isUpdate()==false) {
          Mandant lMandant1 = lMandantenCache.getMastermandant(lDanConnection);
          if (lMandant1!=null) {
            pWhereMandantId = lMandant1.getId();
          }
        }
      }
    }
    if (pWhereMandantId==null) {
      // Normale Bearbeitung, immer die Vorgangsdaten des jeweiligen Mandanten 
      pWhereMandantId = lMandant.getId();
    }
    return   (lTableAlias + "_MAND_ID" + " = " + formatLong(pWhereMandantId)); 
  }
  
  /**
   * Liefert einen Where-Ausdruck, damit der uebergebene Mandant gefiltert wird.<br>
   * @param pBOData
   * @param pMandant
   * @return
   * @throws Exception
   */
  public String formatWhereMandant( final Class<? extends BusinessObject> pBOData
                                  , Mandant pMandant
                                  ) throws Exception {
    return formatWhereMandant(pBOData, pMandant, Application.getInstance().getDanConnection()); 
  }
  
  /**
   * Liefert einen Where-Ausdruck, damit der uebergebene Mandant gefiltert wird.<br>
   * Ohne Mandant (oder ohne dessen Id) wird der aktuelle Mandant gefiltert.
   * @param pBOData
   * @param pMandant
   * @param pDanConnection
   * @return
   * @throws Exception
   */
  public String formatWhereMandant( final Class<? extends BusinessObject> pBOData
                                  , Mandant pMandant
                                  , DanConnectionInterface pDanConnection
                                  ) throws Exception {
    if (pMandant==null || pMandant.getId()==null) {
      return formatWhereCurrentMandant(pBOData, pDanConnection);
    }
    return    BusinessObject.getTableDescription(pBOData).getAlias() + "_MAND_ID" 
            + " = " + formatLong(pMandant.getId());
  }


  /**
   * Liefert einen Boolean-Where-Ausdruck<br>
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]
   * @param columnName Spaltenname
   * @param value Wert
   * @return 
   */
  public String formatWhereBoolean(String columnName, Boolean value) {
    return formatWhereBoolean(columnName, value, "");
  }

  /**
   * Liefert einen Boolean-Where-Ausdruck<br>
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]
   * @param columnName Spaltenname
   * @param value Wert
   * @param alias, wenn leer wird das Praefix nicht angehaengt
   * @return 
   */
  public String formatWhereBoolean(String columnName, Boolean value, String alias) {
    if (alias != null && !alias.isEmpty()) {
      alias = alias + ".";
    }
    if (value == null) {
      return alias + columnName + " IS NULL ";
    } else {
      return alias + columnName + " = " + formatBoolean(value); 
    }
  }

  
  /**
   * Liefert einen Date-Where-Ausdruck<br>
   * abh. vom Datenbanksystem<br>
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]
   * @param columnName Spaltenname
   * @param datum Wert
   */
  public String formatWhereDate(String columnName, DanDate datum) {
    return formatWhereDate(columnName, datum, "");
  }
  
  /**
   * Liefert einen Date-Where-Ausdruck<br>
   * abh. vom Datenbanksystem<br>
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]
   * @param columnName Spaltenname
   * @param datum Wert
   * @param alias, wenn "" wird das Praefix nicht angehaengt
   */
  public String formatWhereDate(String columnName, DanDate datum, String alias) {
    if (alias != null && !alias.isEmpty()) {
      alias = alias + ".";
    }
    if (datum == null) {
      return alias + columnName + " IS NULL ";
    } else {
      return alias + columnName + " = " + formatDate(datum); 
    }
  }
  
  /**
   * Liefert einen timestamp-Where-Ausdruck<br>
   * abh. vom Datenbanksystem<br>
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]
   * @param columnName Spaltenname
   * @param datum Wert
   */
  public String formatWhereDateTime(String columnName, DanDate datum) {
    if (datum == null) {
      return columnName + " IS NULL ";
    } else {
      return columnName + " = " + formatTimestamp(datum); 
    }
  }
  
  /**
   * Liefert einen Long-Where-Ausdruck<br>
   * = Wert
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]
   * @param columnName Spaltenname 
   * @param pUtilTyp PRIMARY KEY im Typobjekt ueber Methode getDatabaseTag()!
   */
  public String formatWhereLong(String columnName, UtilLongTyp pUtilTyp) {
    if (pUtilTyp!=null) {
      return formatWhereLong(columnName, (Long)pUtilTyp.getDatabaseTag(), "");
    }
    return formatWhereLong(columnName, (Long)null, "");
  }

  public String formatWhereLong(String columnName, DanPersistentEnum<?> pEnumTyp) {
    if (pEnumTyp!=null) {
      return formatWhereLong(columnName, pEnumTyp.getDatabaseTag(), "");
    }
    return formatWhereLong(columnName, (Long)null, "");
  }
   

  public String formatWhereDanBoolBit(String columnName, ColumnDescription.DanBoolBit pDanBoolBit) {
    if (pDanBoolBit!=null) {
      return formatWhereLong(columnName, pDanBoolBit.getLong(), "");
    }
    return formatWhereLong(columnName, (Long)null, "");
  }

  public String formatWhereLong(String columnName, de.danprodukte.amboff.database.types.DanPersistentEnum<?> pEnumTyp) {
    if (pEnumTyp!=null) {
      return formatWhereLong(columnName, pEnumTyp.getDatabaseTag(), "");
    }
    return formatWhereLong(columnName, (Long)null, "");
  }
  
  /**
   * Liefert einen Long-Where-Ausdruck<br>
   * = Wert
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]
   * @param columnName Spaltenname 
   * @param pTyp Type PRIMARY KEY im Typobjekt ueber Methode getInterimId()!
   */
  public String formatWhereLong(String columnName, DanLocalDataObject pTyp) {
    if (pTyp!=null) {
      return formatWhereLong(columnName, pTyp.getInterimId(), "");
    }
    return formatWhereLong(columnName, (Long)null, "");
  }

  /**
   * Liefert einen Long-Where-Ausdruck<br>
   * = Wert
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]
   * @param columnName Spaltenname 
   * @param zahl Wert
   */
  public String formatWhereLong(String columnName, Long zahl) {
    return formatWhereLong(columnName, zahl, "");
  }

  /**
   * Liefert einen Long-Where-Ausdruck<br>
   * = Wert
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]<br>
   * @param columnName Spaltenname
   * @param zahl Wert
   * @param alias, wenn "" wird das Praefix nicht angehaengt
   */
  public String formatWhereLong(String columnName, Long zahl, String alias) {
    if (alias != null && !alias.isEmpty()) {
      alias = alias + ".";
    } else if (alias == null) {
      alias = "";
    }
    if (zahl == null) {
      return alias + columnName + " IS NULL ";
    } else {
      return alias + columnName + " = " + formatLong(zahl);
    }
  }

  /**
   * Liefert einen Long-Where-Ausdruck<br>
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]
   * @param columnName Spaltenname 
   * @param pBO BusinessObject
   */
  public String formatWhereLong(String columnName, BusinessObject pBO) {
    return formatWhereLong(columnName, pBO, "");
  }

  /**
   * Liefert einen Long-Where-Ausdruck<br>
   * ohne Vorkommazeichen!<br>
   * column [= ... oder IS NULL]<br>
   * @param columnName Spaltenname
   * @param pBO Businessobjekt
   * @param alias, wenn "" wird das Praefix nicht angehaengt
   */
  public String formatWhereLong(String columnName, BusinessObject pBO, String alias) {
    if (alias != null && !alias.isEmpty()) {
      alias = alias + ".";
    }
    if (pBO == null) {
      return alias + columnName + " IS NULL ";
    } else {
      return alias + columnName + " = " + formatLong(pBO.getId());
    }
  }

  /**
   * Liefert einen Long-Where-Ausdruck<br>
   * ohne Vorkommazeichen!<br>
   * column [!= ... oder IS NOT NULL]
   * @param columnName Spaltenname 
   * @param zahl Wert
   */
  public String formatWhereNotLong(String columnName, Long zahl) {
    return formatWhereNotLong(columnName, zahl, "");
  }

  /**
   * Liefert einen Long-Where-Ausdruck<br>
   * ohne Vorkommazeichen!<br>
   * column [!= ... oder IS NOT NULL]<br>
   * @param columnName Spaltenname
   * @param zahl Wert
   * @param alias, wenn "" wird das Praefix nicht angehaengt
   */
  public String formatWhereNotLong(String columnName, Long zahl, String alias) {
    if (alias != null && !alias.isEmpty()) {
      alias = alias + ".";
    } else if (alias == null) {
      alias = "";
    }
    if (zahl == null) {
      return alias + columnName + " IS NOT NULL ";
    } else {
      return alias + columnName + " != " + formatLong(zahl);
    }
  }
  
  /**
   * Liefert den where-Ausdruck, um Objekte im Zeitraum von bis zu selektieren.<br>
   * <br>
   * Hinter der where-klausel muss "noch mehr" verknuepft werden!
   * @param pBOKlasse Klasse des BO. Um Tabellenbeschreibung zu holen.
   * @param pFromColumn Von-Column, ohne Alias!
   * @param pToColumn Bis-Column, ohne Alias!
   * @param pFromDate Von-Wert
   * @param pToDate Bis-Wert
   * @param pMitZeit true: Datum/Zeit, sonst nur Datum
   * @param pBisNullIsOffenePeriode true, wenn das Bis = null heisst, dass die Periode offen ist!
   * @return Den where-Abschnitt ohne führendes WHERE!
   * @throws Exception
   */
  public String formatWhereDateTimeBetween( Class pBOKlasse
                                          , String pFromColumn
                                          , String pToColumn
                                          , DanDate pFromDate
                                          , DanDate pToDate
                                          , boolean pMitZeit
                                          , boolean pBisNullIsOffenePeriode) throws Exception {
    
    return Validation.getWhereFuerUeberschneidungsPruefung( pBOKlasse
                                                          , pFromColumn
                                                          , pToColumn
                                                          , pFromDate
                                                          , pToDate
                                                          , this
                                                          , pMitZeit
                                                          , pBisNullIsOffenePeriode);
  }

  
  /**
   * Liefert den where-Ausdruck, um Objekte im Zeitraum von bis zu selektieren.<br>
   * Hinter der where-klausel muss "noch mehr" verknuepft werden!<br>
   * Ohne Von und Bis wird eine immer wahre Bedingung geliefert.
   * @param pColumn Spalte
   * @param pVon Von-Wert
   * @param pBis Bis-Wert
   * @param pMitZeit true: Datum/Zeit, sonst nur Datum
   * @param pGleichzeitZulassig true: Bis-Wert inklusive
   * @return 
   * @throws Exception
   */
  public String formatWhereDateTimeBetween( String pColumn
                                          , DanDate pVon
                                          , DanDate pBis
                                          , boolean pMitZeit
                                          , boolean pGleichzeitZulassig) throws Exception {
    String lSmaller;
    if (pGleichzeitZulassig) {
      lSmaller = " <= ";
    } else {
      lSmaller = " < ";
    }
    String lWhere = "";
    if (pVon!=null) {
      if (lWhere.equals("")==false) lWhere = lWhere + " AND ";
      if (pMitZeit) {
        lWhere = lWhere + pColumn + " >= " + formatTimestamp(pVon);
      } else {
        lWhere = lWhere + pColumn + " >= " + formatDate(pVon);
      }
    }
    if (pBis!=null) {
      if (lWhere.equals("")==false) lWhere = lWhere + " AND ";
      if (pMitZeit) {
        lWhere = lWhere + pColumn + lSmaller + formatTimestamp(pBis);
      } else {
        lWhere = lWhere + pColumn + lSmaller + formatDate(pBis);
      }
    }
    if (pVon==null) {
      if (pBis==null) {
        lWhere = WHERE_TRUE;
      }
    }
    return lWhere;
  }


  @Deprecated
  public String formatWhereInLong(String pColumnName, ArrayList pZahlen) {
    return formatWhereInLong(pColumnName, pZahlen, "");
  }

  @Deprecated
  public String formatWhereInLong(String pColumnName, ArrayList pZahlen, String pAlias) {
    return formatWhereInLong(pColumnName, pZahlen, pAlias, false, null);
  }

  @Deprecated
  public String formatWhereNotInLong(String pColumnName, ArrayList pZahlen, String pAlias) {
    return formatWhereInLong(pColumnName, pZahlen, pAlias, true, null);
  }
  
  /**
   * Liefert einen Long-Where-Ausdruck<br>
   * ohne Vorkommazeichen!<br>
   * column ... NOT IN Alle Zahlen, bei nullbaren Spalten auch IS NULL
   * 
   * @param pColumn Spalte 
   * @param pZahlen Werte
   * @param pAlias für die Spalte
   */
  public String formatWhereNotInLong(ColumnDescription pColumn, ArrayList pZahlen, String pAlias) {
    return formatWhereInLong(pColumn.getName(), pZahlen, pAlias, true, pColumn.canBeNull());
  }
  
  /**
   * Liefert einen Long-Where-Ausdruck column [NOT] IN ( ... )
   * @param pColumnName Name der Spalte
   * @param pZahlen Liste der Werte
   * @param pAlias fuer die Spalte
   * @param pNotIn true, wenn nicht enthalten, sonst false
   * @param pCanBeNull true, wenn bei NOT IN auch NULL-Werte eingeschlossen werden
   */
  private String formatWhereInLong(String pColumnName, ArrayList pZahlen, String pAlias, boolean pNotIn, Boolean pCanBeNull) {
    if (pZahlen==null || pZahlen.size()==0) {
      if (pNotIn==true) return WHERE_TRUE;
      else              return WHERE_FALSE;
    } else if (pZahlen.size()==1 && !(pNotIn && Boolean.TRUE.equals(pCanBeNull))) {
      if (pZahlen.get(0) instanceof BusinessObject) {
        if (pNotIn) return formatWhereNotLong(pColumnName, ((BusinessObject)pZahlen.get(0)).getId(), pAlias);
        else return formatWhereLong(pColumnName, ((BusinessObject)pZahlen.get(0)).getId(), pAlias);
      } else if (pZahlen.get(0) instanceof Long) {
        if (pNotIn) return formatWhereNotLong(pColumnName, ((Long)pZahlen.get(0)), pAlias);
        else return formatWhereLong(pColumnName, ((Long)pZahlen.get(0)), pAlias);
      } else if (pZahlen.get(0) instanceof UtilLongTypAdapter) {
        if (pNotIn) return formatWhereNotLong(pColumnName, ((UtilLongTypAdapter)pZahlen.get(0)).getDatabaseTag(), pAlias);
        else return formatWhereLong(pColumnName, ((UtilLongTypAdapter)pZahlen.get(0)).getDatabaseTag(), pAlias);
      } else if (pZahlen.get(0) instanceof SimulateBusinessObject) {
        BusinessObject lBO = ((SimulateBusinessObject)pZahlen.get(0)).getBusinessObject();
        if (pNotIn) return formatWhereNotLong(pColumnName, lBO.getId(), pAlias);
        else return formatWhereLong(pColumnName, lBO.getId(), pAlias);
      } else if (pZahlen.get(0) instanceof DanPersistentEnum) {
        DanPersistentEnum lBO = (DanPersistentEnum)pZahlen.get(0);
        if (pNotIn) return formatWhereNotLong(pColumnName, lBO.getDatabaseTag(), pAlias);
        else return formatWhereLong(pColumnName, lBO.getDatabaseTag(), pAlias);
      } else if (pZahlen.get(0) instanceof de.danprodukte.amboff.database.types.DanPersistentEnum) {
        de.danprodukte.amboff.database.types.DanPersistentEnum lBO = (de.danprodukte.amboff.database.types.DanPersistentEnum)pZahlen.get(0);
        if (pNotIn) return formatWhereNotLong(pColumnName, lBO.getDatabaseTag(), pAlias);
        else return formatWhereLong(pColumnName, lBO.getDatabaseTag(), pAlias);
      } else {
        /*
         * Eine nicht zu erwartende Konstellation - array wie erwartet, aber das Element nicht!
         */
        return WHERE_FALSE;
      }
    }
    for (int i=0; i<pZahlen.size(); i++) {
      if (   (pZahlen.get(i) instanceof BusinessObject)==false
          && (pZahlen.get(i) instanceof Long)==false
          && (pZahlen.get(i) instanceof UtilLongTypAdapter)==false
          && (pZahlen.get(i) instanceof SimulateBusinessObject)==false
          && (pZahlen.get(i) instanceof DanPersistentEnum)==false
          && (pZahlen.get(i) instanceof de.danprodukte.amboff.database.types.DanPersistentEnum)==false ) {
        return WHERE_FALSE;
      }
    }
    String lAlias = pAlias;
    if (lAlias != null && !lAlias.isEmpty()) {
      lAlias = lAlias + ".";
    } else if (lAlias == null) {
      lAlias = "";
    }
    String pWhere = (lAlias + pColumnName);
    if (pNotIn) {
      pWhere += " NOT ";
    }
    pWhere += (" IN " + "( ");
    if (pZahlen.get(0) instanceof BusinessObject) {
      pWhere += formatLong(((BusinessObject)pZahlen.get(0)).getId());
    } else if (pZahlen.get(0) instanceof Long) {
      pWhere += formatLong((Long)pZahlen.get(0));
    } else if (pZahlen.get(0) instanceof UtilLongTypAdapter) {
      pWhere += formatLong(((UtilLongTypAdapter)pZahlen.get(0)).getDatabaseTag());
    } else if (pZahlen.get(0) instanceof SimulateBusinessObject) {
      BusinessObject lBO = ((SimulateBusinessObject)pZahlen.get(0)).getBusinessObject();
      pWhere += formatLong(lBO.getId());
    } else if (pZahlen.get(0) instanceof DanPersistentEnum) {
      pWhere += formatLong(((DanPersistentEnum)pZahlen.get(0)).getDatabaseTag());
    } else if (pZahlen.get(0) instanceof de.danprodukte.amboff.database.types.DanPersistentEnum) {
      pWhere += formatLong(((de.danprodukte.amboff.database.types.DanPersistentEnum)pZahlen.get(0)).getDatabaseTag());
    }
    for (int i=1; i<pZahlen.size(); i++) {
      if (pZahlen.get(i) instanceof BusinessObject) {
        pWhere += (", " + formatLong(((BusinessObject)pZahlen.get(i)).getId()));
      } else if (pZahlen.get(i) instanceof Long) {
        pWhere += (", " + formatLong((Long)pZahlen.get(i)));
      } else if (pZahlen.get(i) instanceof UtilLongTypAdapter) {
        pWhere += (", " + formatLong(((UtilLongTypAdapter)pZahlen.get(i)).getDatabaseTag()));
      } else if (pZahlen.get(i) instanceof SimulateBusinessObject) {
        BusinessObject lBO = ((SimulateBusinessObject)pZahlen.get(i)).getBusinessObject();
        pWhere += (", " + formatLong(lBO.getId()));
      } else if (pZahlen.get(i) instanceof DanPersistentEnum) {
        pWhere += (", " + formatLong(((DanPersistentEnum)pZahlen.get(i)).getDatabaseTag()));
      } else if (pZahlen.get(i) instanceof de.danprodukte.amboff.database.types.DanPersistentEnum) {
        pWhere += (", " + formatLong(((de.danprodukte.amboff.database.types.DanPersistentEnum)pZahlen.get(i)).getDatabaseTag()));
      }
    }
    pWhere += (" ) ");
    if (pNotIn) {
      /*
       * Eine Notin-Abfrage funktioniert nutzerfreundlich nur, wenn es auch null-werte einschliesst.
       */
      if (pCanBeNull !=null) {
        if (pCanBeNull) {
          pWhere = (" ( " + pWhere + " OR " + formatWhereLong(pColumnName, (Long)null, pAlias) + " ) ");
        }
      }
    }
    return (pWhere);
  }
  
  /**
   * Liefert einen String-Where-Ausdruck<br>
   * column IN ( Alle Daten, ... )<br>
   * @param pColumn Spalte, muss eine ColumnDescription sein
   * @param pStrings Liste mit Strings
   * @return
   */
  public String formatWhereInString(ColumnInterface pColumn, ArrayList pStrings) {
    return formatWhereInString((ColumnDescription)pColumn, pStrings);
  }
  
  /**
   * Liefert einen String-Where-Ausdruck<br>
   * column IN ( Alle Daten, ... )<br>
   * @param pColumn Spalte 
   * @param pStrings Liste mit Strings
   * @return
   */
  @Deprecated
  public String formatWhereInString(ColumnDescription pColumn, ArrayList pStrings) {
    return formatWhereInString(pColumn, pStrings, "", false);
  }

  @Deprecated
  public String formatWhereInString(ColumnDescription pColumn, ArrayList pStrings, String pAlias) {
    return formatWhereInString(pColumn, pStrings, pAlias, false);
  }

  /**
   * Liefert einen String-Where-Ausdruck<br>
   * column NOT IN ( Alle Daten, ... )<br>
   * @param pColumn Spalte 
   * @param pStrings Liste mit Strings
   * @param pAlias fuer die Spalte
   * @return
   */
  public String formatWhereNotInString(ColumnDescription pColumn, ArrayList pStrings, String pAlias) {
    return formatWhereInString(pColumn, pStrings, pAlias, true);
  }

  /**
   * Liefert einen String-Where-Ausdruck<br>
   * column [NOT] IN ( Alle Daten, ... )<br>
   * @param pColumn Spalte 
   * @param pStrings Liste mit Strings
   * @param pAlias fuer die Spalte
   * @param pNotIn ist nicht in Abfrage true
   * @return
   */
  private String formatWhereInString(ColumnDescription pColumn, ArrayList pStrings, String pAlias, boolean pNotIn) {
    if (pStrings==null || pStrings.size()==0) {
      if (pNotIn==true) return WHERE_TRUE;
      else              return WHERE_FALSE;
    } else if (pStrings.size()==1 && !pNotIn) {
      if (pStrings.get(0) instanceof java.lang.String) {
        return formatWhereString(pColumn, ((String)pStrings.get(0)), pAlias);
      } else if (pStrings.get(0) instanceof UtilStringTypAdapter) {
        return formatWhereString(pColumn, ((String)((UtilStringTypAdapter)pStrings.get(0)).getDatabaseTag()), pAlias);
      } else {
        /*
         * Eine nicht zu erwartende Konstellation - array wie erwartet, aber das Element nicht!
         */
        return WHERE_FALSE;
      }
    }
    for (int i=0; i<pStrings.size(); i++) {
      if (   (pStrings.get(i) instanceof java.lang.String) == false
          && (pStrings.get(i) instanceof UtilStringTypAdapter) == false) {
        return WHERE_FALSE;
      }
    }
    String lAlias = pAlias;
    if (lAlias != null && !lAlias.isEmpty()) {
      lAlias = lAlias + ".";
    } else if (lAlias == null) {
      lAlias = "";
    }
    String pWhere = (lAlias + pColumn.getName());
    if (pNotIn) {
      pWhere += " NOT ";
    }
    pWhere += (" IN " + "( ");
    if (pStrings.get(0) instanceof java.lang.String) {
      pWhere += formatString(((String)pStrings.get(0)), pColumn);
    }
    if (pStrings.get(0) instanceof UtilStringTypAdapter) {
      pWhere += formatString(((String)((UtilStringTypAdapter)pStrings.get(0)).getDatabaseTag()), pColumn);
    }
    for (int i=1; i<pStrings.size(); i++) {
      if (pStrings.get(i) instanceof java.lang.String) {
        pWhere += (", " + formatString((String)pStrings.get(i), pColumn));
      }
      if (pStrings.get(i) instanceof UtilStringTypAdapter) {
        pWhere += (", " + formatString(((String)((UtilStringTypAdapter)pStrings.get(i)).getDatabaseTag()), pColumn));
      }
    }
    pWhere += (" ) ");
    if (pNotIn && pColumn.canBeNull()) {
      /*
       * Eine Notin-Abfrage funktioniert nutzerfreundlich nur, wenn es auch null-werte einschliesst.
       */
      pWhere = (" ( " + pWhere + " OR " + formatWhereString(pColumn, (String)null, pAlias) + " ) ");
    }
    return (pWhere);
  }
  
  public abstract String formatDate(DanDate pDatum);
  public abstract String formatTimestamp(DanDate pDatum);

  /**
   * Liefert einen String-Where-Ausdruck<br>
   * column [= ... oder IS NULL]
   * @param column Spalte 
   * @param string Wert
   */
  public String formatWhereString(ColumnDescription column, String string) {
    return formatWhereString(column, string, "");
  }

  /**
   * Liefert einen String-Where-Ausdruck<br>
   * column [= ... oder IS NULL]
   * @param column Spalte 
   * @param string Wert
   * @param alias fuer die Tabellenspalte
   */
  public String formatWhereString(ColumnDescription column, String string, String alias) {
    String columnName = column.getName();
    if (alias != null && !alias.isEmpty()) {
      alias = alias + ".";
    } else if (alias == null) {
      alias = "";
    }
    if (string == null || string.equals("")) {
      return alias + columnName + " IS NULL "; 
    } else {
      return alias + columnName + " = " + formatString(string, column);
    }
  }
  
  /**
   * Versucht, die Daten passend zu formatieren.<br>
   * Das geht nur bei den Standard-ENUM/Strings!<br>
   * @param pColumn
   * @param pValue
   * @return
   * @throws Exception
   */
  public String formatWhereAuto(ColumnDescription pColumn, Object pValue) throws Exception {
    if (pValue==null) {
      return pColumn.getName() + " IS NULL ";
    } else if (pValue instanceof Boolean) {
      return formatWhereBoolean(pColumn.getName(), (Boolean)pValue);
    } else if (pValue instanceof DanDate) {
      return formatWhereDate(pColumn.getName(), (DanDate)pValue);
    } else if (pValue instanceof Long) {
      return formatWhereLong(pColumn.getName(), (Long)pValue);
    } else if (pValue instanceof String) {
      return formatWhereString(pColumn, (String)pValue);
    } else if (pValue instanceof KostentraegerArt) {
      return formatWhereKostentraegerArt((KostentraegerArt)pValue, pColumn);
    } else if (pValue instanceof BusinessObject) {
      return formatWhereLong(pColumn.getName(), ((BusinessObject)pValue).getId());
    } else if (pValue instanceof UtilLongTypAdapter) {
      return formatWhereLong(pColumn.getName(), ((UtilLongTypAdapter)pValue).getDatabaseTag());
    } else if (pValue instanceof UtilStringTypAdapter) {
      return formatWhereString(pColumn, (String)((UtilStringTypAdapter)pValue).getDatabaseTag());
    } else {
      throw new Exception("Unbekannte Klasse: " + pValue.getClass().getSimpleName());
    }
  }
  
  /**
   * Ruft die zur Spalte hinterlegte Formatierungsmethode per Reflection auf.<br>
   * Die Spalte wird nur mitgegeben, wenn die Formatierungsmethode sie benoetigt.
   * @param value
   * @param column
   * @return
   * @throws Exception
   */
  public String formatObject(Object value, ColumnInterface column) throws Exception {
    Object[] arguments;
    if (column.databaseFormatterNeedsColumnDescription()) {
      Object[] argument1 = {value, column};
      arguments = argument1;
    } else {
      Object[] argument1 = {value};
      arguments = argument1;
    }
    return (String)column.getDatabaseFormatter().invoke(this, arguments);
  }

  public String formatString(UtilStringTyp pUtilType, ColumnDescription pColumn) {
    return formatString((String)pUtilType.getDatabaseTag(), pColumn);
  }

  /**
   * Liefert den String formatiert in Apostrophe, Hochkommas werden verdoppelt.<br>
   * @param string String in Apostrophe/Hochkomma
   * @param column um Unicode-Konvertierung, Grossschreibung und Trimmen anzupassen.
   * @return String formatiert
   */
  public String formatString(String string, ColumnDescription column) {
    if (string == null || string.equals("")) {
      return " NULL ";
    } else {
      if (column.isUnicode()) {
        string = convertToUnicode(column, string);
      }
      char hochkomma = '\'';
      int length = string.length();
      int pointer = length;
      while (pointer > -1) {
        pointer = string.lastIndexOf (hochkomma, pointer-1);
        if (pointer > -1) {
          string = string.substring (0, pointer+1) + hochkomma + string.substring (pointer + 1);
        }
      }
      if (column.isUpperCase()) {
        string = string.toUpperCase();
      }
      if (column.isTrimStrings()) {
        if ("".equals(string.trim())) {
          return " NULL ";
        }
        return "'" + string.trim() + "'";
      }
      return "'" + string + "'";
    }
  }
  
  /**
   * Liefert den String formatiert in Apostrophe.<br>
   * @param pString String
   * @param column um Unicode-Konvertierung anzupassen.
   * @return
   */
  public String formatDanNVarChar(String pString, ColumnDescription column) {
    return formatString(pString, column);
  }
  
  public String formatDanBoolBit(ColumnDescription.DanBoolBit pDanBoolBit) {
    return formatInteger(pDanBoolBit.getBit());
  }
  
  public String formatDanUUID(ColumnDescription.DanUUID pDanUUID) {
    if (pDanUUID == null) {
      return null;
    }
    return "'" + pDanUUID.toString() + "'";
  }
  
  /**
   * Liefert den Ausdruck Feld = Id des BusinessObjects.
   * @param pFieldName [TABELLE].[SPALTENNAME]
   * @return
   */
  public String formatId(String pFieldName, BusinessObject pBusinessObject) {
    return pFieldName + " = " + formatLong(pBusinessObject.getId());
  }
  
  /** Liefert den formatierten String
   * @param long
   * @return String
   */
  public String formatLong(Long longValue) {
    if (longValue == null) {
      return " NULL ";
    } else {
      return longValue.toString();
    }
  }
  
  public String formatDanBitLongNr(int pBitNr) {
    long lLong = 2;
    for (int i = 1; i<pBitNr; i++) {
      lLong = lLong * 2;
    }
    return formatLong(new Long(lLong));
  }

  /** Liefert den formatierten String
   * @param int
   * @return String
   */
  public String formatInteger(Integer value) {
    if (value == null) {
      return " NULL ";
    } else {
      return value.toString();
    }
  }

  /** Liefert den formatierten String
   * @param DanBit
   * @return String
   */
  public String formatDanBit(DanBit value) {
    if (value == null) {
      return " NULL ";
    } else {
      return value.getBitsInteger().toString();
    }
  }

  /** Liefert den formatierten String
   * @param double
   * @return String
   */
  public String formatDouble(Double zahl, ColumnDescription pDesc) {
    if (zahl == null) {
      return " NULL ";
    }
    int stellenHintermKomma = pDesc.getNumberOfDecimals();
    if (stellenHintermKomma > 0) {
      return String.valueOf(DanNumberFormat.round(zahl.doubleValue(), stellenHintermKomma));
    } else {
      return zahl.toString();
    }
  }
  
  public String formatBigDecimalForMoney(BigDecimal zahl, ColumnDescription pDesc) {
    return formatBigDecimal(zahl, pDesc);
  }

  /** Liefert den formatierten String
   * @param BigDecimal
   * @return String
   */
  public String formatBigDecimal(BigDecimal zahl, ColumnDescription pDesc) {
    if (zahl == null) {
      return " NULL ";
    }
    int stellenHintermKomma = pDesc.getNumberOfDecimals();
    if (stellenHintermKomma > 0) {
      return String.valueOf(DanNumberFormat.round(zahl, stellenHintermKomma));
    } else {
      return zahl.toString();
    }
  }

  /** Liefert den formatierten String für einen Fremdschlüssel
   * @param BusinessObject
   * @return String
   */
  public String formatForeignKeyId(BusinessObject businessObject) {
    if (businessObject == null) {
      return " NULL ";
    } else {
      return businessObject.getId().toString();
    }
  }
  
  public String formatWhereColumnsMatch(
    String pFirstColumn
    , String pSecondColumn
  ) {
    return formatWhereColumnsMatch(pFirstColumn, pSecondColumn, null, null);
  }

  public String formatWhereColumnsMatch(
    String pFirstColumn
    , String pSecondColumn
    , String pFirstColumnAlias
    , String pSecondColumnAlias
  ) {
    String lFormatted = "";
    if (pFirstColumnAlias!=null && pFirstColumnAlias.isEmpty()==false) {
      lFormatted += pFirstColumnAlias + ".";
    }
    lFormatted += pFirstColumn + " = ";
    if (pSecondColumnAlias!=null && pSecondColumnAlias.isEmpty()==false) {
      lFormatted += pSecondColumnAlias + ".";
    }
    lFormatted += pSecondColumn;
    return lFormatted;
  }
  
  /**
   * Liefert einen Exists-Ausdruck für eine Uebergebene Query
   * @param pSubQuery
   * @param pExists
   * @return
   */
  public String formatWhereExists(String pSubQuery, boolean pExists) {
    String lFormatted = "";
    if (pExists==false)
      lFormatted += " NOT ";
    lFormatted += " EXISTS (" + pSubQuery + ")";
    return lFormatted;
  }
  
  public String getWithAlias(String alias, String columnName) {
    return getWithAlias(alias, "", columnName);
  }
  
  public String getWithAlias(String alias, String alternativeAlias, String columnName) {
    return (alias + "." + columnName + " AS " + alternativeAlias + columnName);
  }
  

  public String getWithAlias(String alias, String alternativeAlias, ColumnDescription column) {
    return (alias + "." + column.getName() + " AS " + alternativeAlias + column.getAliasName());
  }

  /**
   * Liefert abhängig vom DatenbankSystem einen String zurueck, wo der Wert eingesetzt wird
   * @param pWert
   * @param pErsatzwert
   * @return
   */
  public abstract String ersatzwertFallsNull(String pWert, String pErsatzwert);
  
  /**
   * Liefert abhängig vom DatenbankSystem einen String zurueck.
   * @param String
   * @return String
   */
  public abstract String round2(String wert);

  /**
   * Liefert abhängig vom DatenbankSystem einen String zurueck, wo das Datum ohne Zeit formatiert wird.
   * @param pWert
   * @return
   */
  public abstract String getDatumOhneZeit(String pWert);

  public String formatMoney(Money money, ColumnDescription pDesc) {
    if (money == null) {
      return formatBigDecimalForMoney(null, pDesc);
    }
    return formatBigDecimalForMoney(money.getWert(), pDesc); 
  }

  public String formatProzentsatz(Prozentsatz satz, ColumnDescription pDesc) {
    if (satz == null) {
      return formatDouble(null, pDesc);
    }
    return formatDouble(satz.getSatz(), pDesc); 
  }
  
  /**
   * Liefert den SQL-Wert fuer TRUE bzw. FALSE aus den Datenbankwerten der DanConnection.
   * @param flag
   * @return
   */
  public String formatBoolean(Boolean flag) {
    if (flag==null) {
      return " NULL ";
    }
    if (flag) {
      return iDanConnectionRef.get().getDBValues().getSQL_TRUE();
    } else {
      return iDanConnectionRef.get().getDBValues().getSQL_FALSE();
    }
  }
  
  /**
   * Ersatz in einem Statement: " ? " 
   * @param pBytes
   * @return
   */
  public String formatDanByteArray(DanByteArray pBytes) {
    return PLATZHALTER;
  }
  
  /**
   * Liefert abhängig vom DatenbankSystem einen String zurueck.
   * @param pObject
   * @return String
   */
  public String formatPersistentObject(DanPersistentObject pObject) {
    if (pObject == null) {
      return formatLong(null);
    }
    return formatLong((Long)pObject.getInterimId());
  }
  
  /**
   * Liefert abhängig vom DatenbankSystem einen String zurueck.
   * @param pObject
   * @return String
   */
  public String formatEnumTypCL(de.danprodukte.amboff.database.types.DanPersistentEnum pObject) {
    if (pObject == null) {
      return formatLong(null);
    }
    return formatLong(pObject.getDatabaseTag());
  }
  
  public String formatUtilLongTyp(UtilLongTyp pTyp) {
    if (pTyp == null) {
      return formatLong(null);
    }
    return formatLong((Long)pTyp.getDatabaseTag());
  }

  public String formatUtilStringTyp(UtilStringTyp pTyp, ColumnDescription pColumn) {
    if (pTyp == null) {
      return formatString((String)null, pColumn);
    }
    return formatString((String)pTyp.getDatabaseTag(), pColumn);
  }

  public String formatKostentraegerArt(KostentraegerArt pArt, ColumnDescription pColumn) {
    if (pArt == null) {
      return formatString((String)null, pColumn);
    }
    return formatString((String)pArt.getDatabaseTag(), pColumn);
  }

  public String formatWhereKostentraegerArt(KostentraegerArt pArt, ColumnDescription pColumn) {
    return pColumn.getName() + " = " + formatKostentraegerArt(pArt, pColumn);
  }
  
  /**
   * Formatiert eine Farbe als Hex-String.
   * @param pColor
   * @param pColumn
   * @return
   */
  public String formatDanColor(DanColor pColor, ColumnDescription pColumn) {
    if (pColor == null) {
      return formatString((String)null, pColumn);
    }
    return formatString(pColor.getHex(), pColumn);
  }

  public String formatPersistenceField(Object pValue, ColumnDescription pColumn) {
    return pColumn.getFieldPersistenceHandler().formatValue(this, pValue, pColumn);
  }
  
  public String formatLeistungstyp(Leistungstyp pTyp, ColumnDescription pColumn) {
    if (pTyp == null) {
      return formatString((String)null, pColumn);
    }
    return formatString((String)pTyp.getDatabaseTag(), pColumn);
  }
  
  /**
   * Formatiert ein Businessobjekt als ID-Nummer.
   * @param pBusinessObject
   * @return
   */
  public String formatBusinessObject(BusinessObject pBusinessObject) {
    if (pBusinessObject == null) {
      return null;
    }
    return formatLong(pBusinessObject.getId());
  }

  /**
   * Der String zum speichern wird nur bei Unicode columns angepasst.
   * Ueber column.isUnicode(); der Original-String wird gekuerzt, bis das Ergebnis in die Feldbreite passt.
   * @param pColumn
   * @param pValue
   * @return
   */
  public String convertToUnicode(ColumnDescription pColumn, String pValue) {
    try {
      if (pValue==null) {
        return null;
      }
      String lOrgUniString = pValue;
      String lReturnUniString = lOrgUniString;
      if (pColumn!=null) {
        if (pColumn.isUnicode()) {
          lOrgUniString = lOrgUniString.trim();
          lReturnUniString = convertToUnicodeReal(lOrgUniString, false);
          while (lReturnUniString.length()>pColumn.getFieldWidth()) {
            lOrgUniString = lOrgUniString.substring(0, lOrgUniString.length()-1);
            lReturnUniString = convertToUnicodeReal(lOrgUniString, false);
          }
        }
      }
      return lReturnUniString;
    }
    catch (Exception lEx) {
      throw new DanWrappedRunTimeException(lEx);
    }
  }

  /**
   * Converts a regular string to a Unicode string using either the HTML or
   * Java Unicode notation as follows:
   *
   * 1: Iterate through the characters -> Retrieve a character<br>
   * 2: If the character code of this character is > 255:<br>
   * 3:    -> Convert the character to a 4 digit Hex string<br>
   * 4:    -> Store this string as a placeholder<br>
   * 5:    -> Replace the character with the contents of this placeholder<br>
   * 6: If there are more characters to process continue from step 1
   * @param uString the string to be converted to Unicode.
   * @param pHTMLNotation true for HTML notation, false for Java notation.
   * @return Unicode string.
   */
  public static String convertToUnicodeReal(String uString, boolean pHTMLNotation) {
    /*
     * We need to keep track of the latest test string, and the latest counter
     * so that we know where we are up to in a particular check.
     */
    String unicodeString = uString;
    char[] test = new char[unicodeString.length()];
    char[] extendedTest = new char[unicodeString.length()];

    unicodeString.getChars(0, unicodeString.length(), test, 0);

    /* Process the string. */
    for (int i = 0; i < test.length; i++) {
      if ((int)test[i] > 255) {
        /*
         * The character is an int > 255, so get the corresponding Unicode
         * identifier.
         */
        if (test[i]=='?') {
          /*
           * '?' wird nicht ge-Unicoded.
           */
          continue;
        }
        String unicodeCharacter = getUnicodeString(Integer.toHexString(test[i]), pHTMLNotation);
        unicodeString = new String(unicodeString.substring(0, i)
            + unicodeCharacter + unicodeString.substring(i + 1, unicodeString
                .length()));

        /*
         * The next part of the method extends the previous test array and then
         * copies the next chunk of already checked characters into it to make
         * the next test array.
         */
        extendedTest = new char[unicodeString.length()];
        System.arraycopy(test, 0, extendedTest, 0, test.length);
        unicodeString.getChars(i, unicodeString.length(), extendedTest, i);

        test = extendedTest;
        i = (i + unicodeCharacter.length() - 1);
      }
    }
    return new String(test);
  }
  
  /**
   * Je nach Datenbanksystem muss das passende Format ermittelt werden.<br>
   * @param pPraefix
   * @param pVon
   * @param pBis
   * @return
   */
  public abstract String formatTimeBetween(String pPraefix, DanDate pVon, DanDate pBis) throws Exception;
  
  /**
   * @param unicodeValue - the Unicode value to get the Unicode string
   * representation for.
   * @return String - the Unicode string representation in either the Java or
   * HTML format depending upon the setting.
   */
  private static String getUnicodeString(String unicodeValue, boolean pHTMLNotation) {
    if (pHTMLNotation) {
      return "&#x" + unicodeValue + ";";
    } else {
      if (unicodeValue.length() == 4) {
        return "\\u" + unicodeValue;
      } else if (unicodeValue.length() == 3) {
        return "\\u0" + unicodeValue;
      } else if (unicodeValue.length() == 2) {
        return "\\u00" + unicodeValue;
      } else {
        return "\\u000" + unicodeValue;
      }
    }
  }  
  
  /**
   * Teilt eine Liste in mehrere Listen ohne doppelte Elemente auf. Jede Liste enthaelt je nach Datenbanksystem
   * hoechstens eine bestimmte Anzahl Elemente (fuer WHERE .. IN)!<br>
   * 
   * @param pListe
   * @return
   */
  public ArrayList makeTokens(ArrayList pListe) {
    
    if (pListe==null || pListe.isEmpty()) {
      return new ArrayList(0);
    }

    ArrayList<ArrayList> gesamtListe = new ArrayList<ArrayList>();
    HashSet lAddedObjectsSet = new HashSet();
    int lMaxWhereIn = iMaxWhereIn.get();
    int anzahlElemente = 1;
    ArrayList token = new ArrayList();
    for (int i=0; i<pListe.size(); i++) {
      Object lValue = pListe.get(i); 
      if (lAddedObjectsSet.contains(lValue)==false) {
        token.add(lValue);
        lAddedObjectsSet.add(lValue);
        anzahlElemente++;
        if (anzahlElemente > lMaxWhereIn)  {
          gesamtListe.add(token);
          token = new ArrayList();
          anzahlElemente = 1;
        }
      }
    }
    if (anzahlElemente > 1) {
      gesamtListe.add(token);
    }
    return gesamtListe;
  }
  
  /**
   * Formatiert nach pColumnName >= formatTimestamp(pZeit) AND pColumnName < formatTimestamp(pZeit + 1's)
   * @param pColumnName mit Alias
   * @param pZeit
   * @return
   */
  public String formatWhereGleichSekunden(String pColumnName, DanDate pZeit) {
    return (pColumnName + " >= " + formatTimestamp(pZeit) + " AND " + pColumnName + " <  " + formatTimestamp(pZeit.getNextSecond()));
  }

  /**
   * Macht eben einen String zusammen.
   * @param pErster
   * @param pZweiter
   * @return
   */
  public abstract String concat(String pErster, String pZweiter);
  
  /**
   * Liefert abhängig vom DatenbankSystem einen String zurueck.
   * @param pWert
   * @return
   */
  public abstract String getUpper(String pWert);
  
  /**
   * Wandelt den Wert in Grossbuchstaben um, ein 'ß' bleibt dabei erhalten.
   * @param pValue
   * @return
   */
  public String getUpperValue(String pValue) {
    return pValue.replace("ß", "[ß]").toUpperCase().replace("[SS]", "ß");
  }

  /**
   * Liefert abhängig vom DatenbankSystem einen String zurueck.
   * Liefert u.a. "'%suchtext%' ESCAPE '\'"
   * @param pSuchbegriff
   * @param pEscapeChar
   * @return
   */
  public String formatLikeEscapeWildcard(String pSuchbegriff, char pEscapeChar) {
    String lSuchbegriff = (pSuchbegriff == null) ? null : pSuchbegriff.replace("'", "''");
    String lEscapeChar = String.valueOf(pEscapeChar).replace("'", "''");
    return "'%" + lSuchbegriff + "%' ESCAPE '" + lEscapeChar + "'";
  }

  /**
   * Liefert abhängig vom DatenbankSystem einen String zurueck.
   * @param pColumnName
   * @param pMin
   * @param pMax
   * @return
   */
  public String formatWhereLengthBetween(String pColumnName, int pMin, int pMax) {
    return "LENGTH(" + pColumnName + ") >= " + pMin + " AND " + "LENGTH(" + pColumnName + ") <= " + pMax;
  }

  /**
   * Liefert abhängig vom DatenbankSystem einen String zurueck.
   * @param pWert
   * @return
   */
  public String formatQueryString(String pWert) {
    return pWert;
  }
  
  public String getPrepareStatemantQuestionMark(ColumnDescription pColumnDescription) {
    return ", ?";
  }
  
}
