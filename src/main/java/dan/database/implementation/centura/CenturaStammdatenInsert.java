/*
 * Inserts business objects into database tables in two ways. insertTable builds one INSERT with
 * formatted literal values, led by the ID, timestamp and last-user columns and, for mandant-preset
 * tables, the mandant id, and runs it through the connection wrapper. insertWithPreparedStatement
 * prepares one parameterised INSERT from the first row's table, gives each row an id and time,
 * binds it through setValuesToPSInsert and executes it row by row before copying to dependent
 * mandants. setValuesToPSInsert converts column values to JDBC objects and getDBDataType picks the
 * java.sql.Types code. On SQL errors both paths run foreign-key and unique-key checks before
 * throwing a wrapped exception.
 */
package dan.database.implementation.centura;

import dan.application.Application;
import dan.controlling.DanFactory;
import dan.database.DanConnection;
import dan.database.DanPersistentEnum;
import dan.database.PreparedStatementWrapper;
import dan.database.StammdatenQueryHandler;
import dan.database.User;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;
import dan.database.implementation.TransactionSammelHandler;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.PreTransactionZustandCache;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DanBit;
import dan.util.DanByteArray;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.UtilLongTyp;
import dan.util.UtilStringTyp;
import dan.util.logging.DanLogger;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

public class CenturaStammdatenInsert extends StammdatenInsert
{
   PreparedStatement ps = null;

   public CenturaStammdatenInsert(DanConnection danConnection) throws Exception
   {
      super(danConnection);
   }
   /**
    * Hauptziel der Methode: Eintragen Infos, wann Datensaz ersteltl, bearbeitet wurde.
    * Liest Id aus versorgt Transaktionsdaten.
    *
    * @throws Exception
    */
   private TransactionIdentification getTransactionIdentification(DanConnection pDanCon) throws Exception
   {
      // The id is drawn from the query handler of the given connection, and the time is read from
      // Uhr at the moment of the call.
      StammdatenQueryHandler query = DanFactory.getStammdatenQueryHandler(pDanCon);
      String lHandzeichen = null;
      User lCurrentUser = pDanCon.getCurrentUser();
      // Without a logged-in user the handzeichen stays null and goes into the returned
      // identification as null.
      if(lCurrentUser != null)
      {
         lHandzeichen = lCurrentUser.getHandzeichen();
      }

      return new TransactionIdentification(query.getId(), Uhr.getTime(), lHandzeichen);
   }

   /*
    * (non-Javadoc)
    * @see dan.database.implementation.StammdatenInsert#insertTable(java.lang.String[][], dan.database.metaData.TableDescription, dan.stammdaten.businessObjects.BusinessObject, dan.stammdaten.businessObjects.TransactionParameter)
    */
   protected TransactionIdentification insertTable(String[][] columnValuePairs, TableDescription table, BusinessObject businessObject, TransactionParameter transPara) throws Exception
   {
      //Deklarationen
      String insertString = null;
      // Stays null only when both KEEP flags are set; it is then built from the business object
      // further down.
      TransactionIdentification transId = null;
      String tableAlias = table.getAlias();
      ArrayList longVarcharColumns = null;

      //Variablen initialisieren
      //Neue TransaktionsId, sofern nicht ID und LastUser/Timestamp beibehalten werden
      if(transPara == null ||
         transPara.get("KEEP_ID_AND_MANDANT")   == null ||
         transPara.get("KEEP_LAST_USER_TIMESTAMP") == null)
      {
         transId = getTransactionIdentification(danConnection);
      }
      // Filled by buildInsertString and later handed to setValuesToPreparedStatement to bind the
      // statement's parameters.
      longVarcharColumns = new ArrayList(1);
      StringBuffer columnsString = new StringBuffer(200);
      StringBuffer valuesString = new StringBuffer(200);

      //Spaltennamen und die zu setzenden SpaltenWerte für Insert als String vorbereiten
      buildInsertString(columnValuePairs, table, businessObject, columnsString, valuesString, longVarcharColumns);

      //Mandant nur bei Tabellen mit Mandantvorbelegung eintragen
      if(table.isMandantVorbelegt())
      {
         // Every prefix is inserted at position 0, so later insertions land in front: the final
         // value order is ID, timestamp, last user, mandant id, then the other columns, matching
         // the fixed column list built below. The ID goes in last and so carries no leading comma.
         columnsString.insert(0, " ," + tableAlias + "_MAND_ID");
         valuesString.insert(0, " ," + format.formatLong(danConnection.getCurrentMandant().getId()));
      }


      //ggf. Timestamp und LastUser ergänzen
      if(transPara != null && transPara.get("KEEP_LAST_USER_TIMESTAMP") != null)
      {
         // Timestamp and last user both come from the business object; if a new transId was drawn
         // because the ID flag is absent, only its timestamp is replaced so the returned
         // identification reports the stored time.
         valuesString.insert(0, " ," + format.formatTimestamp(businessObject.getTimestamp()) +
                             " ," + format.formatString(businessObject.getLastUser(), userColumn));
         if(transId == null) transId = new TransactionIdentification(businessObject.getId(),
                                                                     businessObject.getTimestamp(), businessObject.getLastUser());
         else transId.setTimestamp(businessObject.getTimestamp());
      }
      else
      {
         // transId cannot be null here because KEEP_LAST_USER_TIMESTAMP is absent; keep-last-user
         // keeps the object's last user but still stamps the new transaction time.
         if(TransactionParameter.isKeepLastUser(transPara))
         {
            valuesString.insert(0, " ," + format.formatTimestamp(transId.getTimestamp()) +
                                " ," + format.formatString(businessObject.getLastUser(), userColumn));
         }
         else
         {
            // Default case: the current user's handzeichen, or null when the connection has no
            // user.
            valuesString.insert(0, " ," + format.formatTimestamp(transId.getTimestamp()) +
                                " ," + format.formatString(danConnection.getCurrentUser() == null ? null : danConnection.getCurrentUser().getHandzeichen(), userColumn));
         }
      }
      //ggf ID ergänzen
      if(transPara != null && transPara.get("KEEP_ID_AND_MANDANT") != null)
      {
         // The object's own id is written; a drawn transId takes over this id so the returned
         // identification matches the stored row.
         valuesString.insert(0, format.formatLong(businessObject.getId()));
         if(transId == null) transId = new TransactionIdentification(businessObject.getId(),
                                                                     businessObject.getTimestamp(), businessObject.getLastUser());
         else transId.setId(businessObject.getId());
      }
      else
      {
         // transId is non-null here, since a missing KEEP_ID_AND_MANDANT flag always leads to a
         // drawn identification.
         valuesString.insert(0, format.formatLong(transId.getId()));
      }

      //Insert String erstellen
      insertString = " INSERT  INTO " + table.getTableName() +
                     " ( " + tableAlias + "_ID" +
                     " ," + tableAlias + "_TIMESTAMP" +
                     " ," + tableAlias + "_LAST_USER" + columnsString.toString() + " ) values ( " + valuesString.toString() +
                     ")";

      PreparedStatementWrapper statementWrapper = danConnection.prepareStatement(insertString);
      try
      {
         //Belegung der Parameter, falls Statement mit PreparedStatement erzeugt wurde.
         try
         {
            // Parameters for the collected long varchar columns are bound before the update runs
            // on the same wrapper.
            setValuesToPreparedStatement(statementWrapper, longVarcharColumns);

            //Insert durchführen
            danConnection.executeUpdate(statementWrapper);
         }
         catch(SQLException ex)
         {
            //Fehleraufbereiten...
            validateGgfForeignKeys(ex, danConnection, table, businessObject, format);
            // The foreign-key and unique-key checks get the chance to throw a more specific
            // exception; if neither throws, the raw SQL error is wrapped together with the
            // statement text.
            Validation.validateTableUniqueKeys(true, danConnection, table, businessObject, format);
            throw danConnection.buildDanSqlException(ex, insertString);
         }
      }
      finally
      {
         try
         {
            // Runs after success and failure alike; a close error is wrapped and thrown from
            // finally, which replaces any exception still leaving the try block.
            statementWrapper.getStatement().close();
         }
         catch(SQLException ex)
         {
            throw danConnection.buildDanSqlException(ex);
         }
      }

      // Returns the id, time and user that were written, as combined by the branches above.
      return transId;
   }
   /**
    * Runs the full foreign-key validation only when the SQL error text contains the code 00382;
    * for other errors it returns, and the caller goes on with its own checks.
    */
   protected static void validateGgfForeignKeys(SQLException pEx, DanConnection pDanConnection, TableDescription pTable, BusinessObject pBO, DatabaseFormatter pFormat)
   throws Exception
   {
      //bei Fehlercode 00382 die Fremdschlüssel prüfen
      if(pEx.getMessage().indexOf("00382") >= 0)
      {
         Validation.validateForeignKeys(pDanConnection, pTable, pBO, pFormat);
      }
   }
   /**
    * No validation and no transaction parameters, so every position receives a newly drawn id and
    * time.
    */
   public void insertRechnungspositionen(ArrayList rechnungsPositionen) throws Exception
   {
      insertWithPreparedStatement(rechnungsPositionen, false, null);
   }
   /**
    * All rows share one prepared statement built from the first row's table description, so each
    * row must belong to that same table.
    */
   public void insertWithPreparedStatement(ArrayList<BusinessObject> dataRows, boolean pWithValidation, TransactionParameter pTransPara) throws Exception
   {
      // Read from the caller's parameters before the loop below may replace pTransPara.
      boolean isKeepId = TransactionParameter.isKeepIdAndMandant(pTransPara);

      //Abbruch wenn Daten leer
      if((dataRows == null) || (dataRows.size() <= 0))
      {
         // Null or empty input inserts nothing and registers nothing with the collecting handler.
         return;
      }

      //vorbereitung für Transaktionsabschluss: mandantkopie und kristallisationslogik:
      TransactionSammelHandler lSammelHandler = new TransactionSammelHandler();
      PreTransactionZustandCache preTransaktionCache = new PreTransactionZustandCache();

      //Alle Elemente werden in den Transaktionssammler aufgenommen. 
      for(BusinessObject bo : dataRows)
      {
         // Each row is registered with the collecting handler, which may return changed
         // parameters; the last returned object is what the validation below receives.
         pTransPara = lSammelHandler.addToTransaktionList(bo, pTransPara, preTransaktionCache, danConnection);
      }

      BusinessObject first = dataRows.get(0);

      //hertsellen des INSERT-Statements
      String statement = getCommandStringInsert(first.getMyTableDescription(), Application.getDanConnectionWhenInstance());

      //und als PreparedStatement setzen
      DanConnection lDanConnection = danConnection;
      // Only the raw statement is kept and run with execute directly, unlike insertTable, which
      // goes through the connection's executeUpdate.
      PreparedStatement lPs = lDanConnection.prepareStatement(statement).getStatement();

      int size = dataRows.size();
      // Declared outside the try so the catch knows the failing row: i < size points at the row
      // being inserted, while i == size means the error arose after the loop and no row is
      // reported.
      int i = 0;
      try
      {

         //alle Elemente setzen
         for(i = 0; i < size; i++)
         {
            BusinessObject bo = dataRows.get(i);
            if(pWithValidation)
            {
               TableDescription table = bo.getMyTableDescription();
               Validation.validate(danConnection, table, bo, pTransPara, format);
            }

            // preInsert runs before the id and time are set on the object.
            bo.preInsert();

            //zu verwendende Zeit auf das Bo übertragen, wird in Parameter net verwendet:
            if(isKeepId && bo.getId() != null)
            {
               // Under keep-id a row with its own id keeps it and only gets the current time;
               // setValuesToPSInsert still binds the connection user's handzeichen as last user.
               bo.setTimestamp(Uhr.getTime());
            }
            else
            {
               // One identification per row, so inserting three rows draws three ids; a keep-id
               // row without an id also lands here.
               TransactionIdentification transId = getTransactionIdentification(lDanConnection);
               bo.setTransactionIdentification(transId);
            }

            setValuesToPSInsert(lPs, bo);
            //Insert durchführen
            lPs.execute();
         }

         //vor der atomaren aktion: Mandantenkopien:
         lSammelHandler.copyToAbhaengigeMandanten();

         if(pWithValidation)
         {
            // Compares against the state cached before any insert of this call.
            lSammelHandler.validatePreCommit(danConnection, preTransaktionCache);
         }
      }
      catch(SQLException ex)
      {
         //Fehleraufbereiten...
         if(i < size)
         {
            // Logs the failing row's values and identification after the checks, in case they do
            // not throw.
            BusinessObject bo = dataRows.get(i);
            if(bo != null)
            {
               validateGgfForeignKeys(ex, danConnection, bo.getMyTableDescription(), bo, format);
               Validation.validateTableUniqueKeys(true, danConnection, bo.getMyTableDescription(), bo, format);
               DanLogger.getLogger().error("Error at insert of " + bo.getClass().getSimpleName() + "\nValues: " +
                                           bo.toColumnValuePairsString() + "\nTransID: " + bo.getTransactionIdentification());
            }
         }

         throw danConnection.buildDanSqlException(ex, statement);
      }
      catch(Exception e)
      {
         throw e;
      }
      finally
      {
         // The statement is closed whether the loop finished or failed.
         lPs.close();
      }
   }

   /**
    * Binds one row by position: ID, timestamp, handzeichen of the application connection's user,
    * optional mandant id, then each non-standard column in table order; the statement's
    * placeholders have to follow the same sequence.
    */
   protected void setValuesToPSInsert(PreparedStatement ps, BusinessObject bo) throws Exception
   {
      // User and mandant come from the application-wide connection, not from this instance's
      // danConnection.
      DanConnection con = Application.getInstance().getDanConnection();
      TableDescription table = bo.getMyTableDescription();
      ArrayList columns = table.getColumnsWithoutStandardColumns();
      // The same statement is reused for every row, so bindings from the previous row are cleared
      // first.
      ps.clearParameters();
      int colNo = 1;
      setObjectToPS(ps, colNo++, bo.getId(), Types.DECIMAL);
      setObjectToPS(ps, colNo++, bo.getTimestamp().toSQLTimestamp(), Types.TIMESTAMP);
      setObjectToPS(ps, colNo++, con.getCurrentUser().getHandzeichen(), Types.VARCHAR);
      // The mandant parameter exists only for mandant-preset tables, the same rule insertTable
      // follows.
      if(table.isMandantVorbelegt())
      {
         setObjectToPS(ps, colNo++, con.getCurrentMandant().getId(), Types.DECIMAL);
      }
      int size = columns.size();
      ColumnDescription col = null;
      Object value = null;
      for(int i = 0; i < size; i++)
      {
         col = (ColumnDescription)columns.get(i);
         value = bo.getValue(col.getName());

         //wenn Mandanten Spalte, ohne Wert-> Mandant der Verbindung
         if((col.getDatentyp() == Mandant.class) && (value == null))
         {
            value = Application.getInstance().getDanConnection().getCurrentMandant();
         }

         if(value != null)
         {
            Class datentyp = col.getDatentyp();

            //BusinessObject -> Id
            if(value instanceof BusinessObject)
            {
               value = ((BusinessObject)value).getId();
            }
            //UtilStringTyp -> StringDatabaseTag
            else if(value instanceof UtilStringTyp)
            {
               value = ((UtilStringTyp)value).getDatabaseTag();
            }
            else
            if(value instanceof UtilLongTyp) //UtilLongTyp -> LongDatabaseTag
               {
               value = ((UtilLongTyp)value).getDatabaseTag();
            }
            else if(value instanceof DanPersistentEnum) //DanPersistentEnum -> DatabaseTag 
               {
               value = ((DanPersistentEnum)value).getDatabaseTag();
            }
            else if(datentyp == Money.class) //Money->double
               {
               // Rounded to the number of decimals the column declares.
               value = ((Money)value).getWertGerundetInDouble(col.getNumberOfDecimals());
            }
            else if(datentyp == Prozentsatz.class) //Prozentsatz->Satz
               {
               value = ((Prozentsatz)value).getSatz();
            }
            else if(datentyp == DanDate.class)
            {
               // Columns that store time get a full timestamp, others only the date part.
               if(col.zeitSpeichern())
               {
                  value = ((DanDate)value).toSQLTimestamp();
               }
               else
               {
                  value = ((DanDate)value).toSQLDate();
               }
            }
            else
               //boolean->int
               if(datentyp == Boolean.class)
               {
                  // Booleans are stored as 1 for true and 0 for false.
                  if(((Boolean)value).booleanValue())
                  {
                     value = new Integer(1);
                  }
                  else
                  {
                     value = new Integer(0);
                  }

               }
               else
                  //String -> Unicode
                  if((datentyp == String.class) && (col.isUnicode()))
                  {
                     value = DanFactory.getDatabaseFormatter(danConnection).convertToUnicode(col, (String)value);
                  }
                  else
                     //DanBit formatieren
                     if(datentyp == DanBit.class)
                     {
                        value = DanFactory.getDatabaseFormatter(danConnection).formatDanBit((DanBit)value);
                     }
                     else
                        //BigDecimal formatieren
                        if(datentyp == BigDecimal.class)
                     {
                        value = DanFactory.getDatabaseFormatter(danConnection).formatBigDecimal((BigDecimal)value, col);
                     }

            //ansonsten nichts machen...
         }

         // The SQL type follows the column; the value only matters for DanByteArray, where null
         // and non-null differ.
         int type = getDBDataType(col, value);
         setObjectToPS(ps, colNo++, value, type);
      }
   }

   private void setObjectToPS(PreparedStatement ps, int pos, Object value, int dataType) throws SQLException
   {
      if(value != null)
      {
         //Workaround im Umgang mit maximal 21 Zeichen on Millis
         if(dataType == Types.TIMESTAMP)
         {
            Timestamp timestamp = null;
            if(value instanceof DanDate)
            {
               timestamp = ((DanDate)value).toSQLTimestamp();
            }
            else
            {
               timestamp = (Timestamp)value;
            }
            String datum = "" + timestamp.toString();
            if(datum.length() > 21)
            {
               datum = datum.substring(0, 21);
            }
            ps.setObject(pos, datum, dataType);
         }
         else
            if(dataType == -2) //byte[]
            {
               ps.setBytes(pos, ((DanByteArray)value).getBytes());
            }
            else
            {
               ps.setObject(pos, value, dataType);
            }
      }
      else
      {
         // Nulls are bound with the type from getDBDataType, for example LONGVARCHAR for an empty
         // DanByteArray column.
         ps.setNull(pos, dataType);
      }
   }

   /**
    * Maps the column's declared Java class to a java.sql.Types code; a column without a class, or
    * a class that no branch matches, gives 0, the value of Types.NULL.
    */
   private int getDBDataType(ColumnDescription pColumn, Object pValue)
   {
      Class lDatentyp = pColumn.getDatentyp();
      int lFieldWidth = pColumn.getFieldWidth();
      int type = 0;
      if(lDatentyp != null)
      {
         if(lDatentyp == String.class)
         {
            // A width of 300 gives LONGVARCHAR, a width of 256 still gives VARCHAR.
            if(lFieldWidth > 256)
            {
               type = Types.LONGVARCHAR;
            }
            else
            {
               type = Types.VARCHAR;
            }
         }
         else if(lDatentyp == Long.class)
         {
            type = Types.DECIMAL;
         }
         else if(lDatentyp == DanDate.class)
         {
            if(pColumn.zeitSpeichern())
            {
               type = Types.TIMESTAMP;
            }
            else
            {
               type = Types.DATE;
            }
         }
         else if(lDatentyp == Double.class)
         {
            type = Types.DOUBLE;
         }
         else if(lDatentyp == Prozentsatz.class)
         {
            type = Types.DOUBLE;
         }
         else if(lDatentyp == Boolean.class)
         {
            type = Types.INTEGER;
         }
         else if(lDatentyp == DanBit.class)
         {
            type = Types.INTEGER;
         }
         else if(lDatentyp == Prozentsatz.class)
         {
            type = Types.DECIMAL;
         }
         else if(lDatentyp == Money.class)
         {
            type = Types.DOUBLE;
         }
         else if(DanUtil.isInstanceOf(lDatentyp, UtilStringTyp.class))
         {
            type = Types.VARCHAR;
         }
         else if(DanUtil.isInstanceOf(lDatentyp, UtilLongTyp.class))
         {
            type = Types.INTEGER;
         }

         // Checked after the chain above and overriding it, so an enum that also matched an
         // earlier branch still ends up as INTEGER.
         if(DanUtil.isInstanceOf(lDatentyp, DanPersistentEnum.class))
         {
            type = Types.INTEGER;
         }
         else
         {
            //UtilXYZTyp: Wenn diese implementiert sind, dann werden entsprechende Typen gesetzt. 
            //Dies geht auch bei erbenden Klassen
            //wenn nicht implementiert, dann BusinessObject -> Id

            //BigDecimal -> String
            if(lDatentyp == BigDecimal.class)
            {
               type = Types.VARCHAR;
            }
            else
            {
               //DanByteArray -> Binary
               if(lDatentyp == DanByteArray.class)
                  {
                  if(pValue == null)
                     //null -> LONGVARCHAR
                     {
                     type = Types.LONGVARCHAR;
                  }
                  else
                  {
                     type = Types.BINARY;
                  }
               }
               else //BusinessObject -> Id  
                  {
                  // The walk starts at the direct superclass; a class with BusinessObject among
                  // its ancestors maps to DECIMAL because its id is stored, while any other class
                  // keeps the type chosen above, so String stays VARCHAR.
                  Class superklasse = lDatentyp.getSuperclass();
                  while(superklasse != null)
                  {
                     if(superklasse.equals(BusinessObject.class))
                     {
                        type = Types.DECIMAL;
                        break;
                     }
                     superklasse = superklasse.getSuperclass();
                  }
               }
            }
         }
      }
      return type;
   }

   /**
    * Nulls at a given position are bound through the inherited string variant of the null helper.
    */
   protected void setNullToPreparedStatement(PreparedStatementWrapper pStatementWrapper, int pPos) throws SQLException
   {
      setNullToPreparedStatementString(pStatementWrapper, pPos);
   }
}
