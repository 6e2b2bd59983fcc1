/*
 * Inserts business objects into an Oracle database, either as one literal SQL INSERT per table row
 * or as many rows through one reused prepared statement. A new identification is drawn from
 * DAN_SEQUENCE together with the current time and user, unless the transaction parameters ask to
 * keep the object's own id or its last user and timestamp. The literal path builds its column and
 * value lists by prepending the standard id, timestamp, last-user and mandant entries to the
 * table's own pairs. The prepared path binds the same standard values first and then converts each
 * further column value from the dan types to JDBC types. When an insert fails, foreign-key and
 * unique-key validation run against the failing object before the error is rethrown.
 */
package dan.database.implementation.oracle;

import dan.application.Application;
import dan.controlling.DanFactory;
import dan.database.DanConnection;
import dan.database.DanPersistentEnum;
import dan.database.PreparedStatementWrapper;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;
import dan.database.implementation.TransactionSammelHandler;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.PreTransactionZustandCache;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanQueryException;
import dan.exceptionHandling.database.DanSQLException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.UtilLongTyp;
import dan.util.UtilStringTyp;
import dan.util.logging.DanLogger;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

public class OracleStammdatenInsert extends StammdatenInsert
{

    public OracleStammdatenInsert(DanConnection danConnection) throws Exception
    {
        super(danConnection);
        // Replaces the formatter set up by the superclass, so every format call below produces
        // Oracle literals.
        format = new OracleDatabaseFormatter(danConnection);
    }



    /**
     * Combines the next DAN_SEQUENCE value with the current clock time and the current user's
     * Handzeichen into the identification given to a newly inserted row; each call consumes one
     * sequence value.
     */
    private TransactionIdentification getTransactionIdentification() throws Exception
    {
        DanDate sysdatetime = Uhr.getTime();
        String SEQUENCE = "neueId";
        DanResultSet danResultSet = null;

        TransactionIdentification transId = null;
        String lastUser = null;
        // Without a logged-in user the last user stays null instead of failing.
        if(danConnection.getCurrentUser() != null)
        {
            lastUser = danConnection.getCurrentUser().getHandzeichen();
        }

        // DUAL yields exactly one row in Oracle; the alias lets the value be read back by name.
        String queryString =
            " SELECT DAN_SEQUENCE.NEXTVAL AS " + SEQUENCE +
            " FROM "+
            " DUAL ";

        danResultSet = danConnection.executeQuery(queryString);
        try
        {

            if(danResultSet.next())
            {
                transId = new TransactionIdentification(
                        danResultSet.getLongNotNull(SEQUENCE),
                        sysdatetime,
                        lastUser);
            }
            else
            {
                // An empty result means no id could be drawn, so the insert must not go on.
                throw new DanQueryException(1, queryString);
            }

        }
        catch (SQLException ex)
        {
            throw danConnection.buildDanSqlException(ex);
        }
        finally
        {
            // Runs on success and on failure alike, so the result set is always released.
            danResultSet.close();
        }
        return transId;
    }


  /**
   * Builds and runs one literal INSERT from the given column/value pairs and returns the
   * identification the row was written with, or null when neither a sequence id was drawn nor a
   * keep parameter supplied one.
   */
  @Override
  protected TransactionIdentification insertTable(String[][] columnValuePairs,
          TableDescription table,
          BusinessObject businessObject,
          TransactionParameter transPara)
          throws Exception
  {

      int numberInsertedRows = -1;
      String insertString = null;
      TransactionIdentification transId = null;
      String tableAlias = table.getAlias();

      // neue Id nur holen, wenn nicht Id und Last-User/Timestamp beide uebernommen werden
      if (isForTulipanTouchZZ2Porting(table) && 
                  (transPara == null ||
              (transPara != null &&  ( transPara.get("KEEP_ID_AND_MANDANT") == null ||   
                                       transPara.get("KEEP_LAST_USER_TIMESTAMP") == null ))))
      {
             // Example: with only KEEP_ID_AND_MANDANT set, a sequence value is still drawn here;
             // its id is later replaced by the object's own id, but its fresh timestamp and user
             // are kept.
             transId  = getTransactionIdentification(); 
      }
      StringBuffer columnsString = new StringBuffer(200);
      StringBuffer valuesString = new StringBuffer(200);


      for (int i = 0; i < columnValuePairs.length; i++)
      {
          // For tables that get the standard columns, every pair needs a leading comma because the
          // id, timestamp and last-user columns come before it; otherwise only the first pair goes
          // without one.
          if(!isForTulipanTouchZZ2Porting(table) && i<=0)
          {
              columnsString.append(columnValuePairs[i][0]);
              valuesString.append(columnValuePairs[i][1]);
          }
          else
          {
              columnsString.append(" ," + columnValuePairs[i][0]);
              valuesString.append(" ," + columnValuePairs[i][1]);
          }
      }

      //mandant anpassen
      if(table.isMandantVorbelegt() && isForTulipanTouchZZ2Porting(table))
      {
        // Inserted at position 0 so that the mandant comes right after the standard columns and
        // before the table's own pairs.
        columnsString.insert(0, " ," + tableAlias + "_MAND_ID");
        valuesString.insert(0, " ," + format.formatLong(danConnection.getCurrentMandant().getId()));
      }

      //timestamp und last User
      if(transPara != null && transPara.get("KEEP_LAST_USER_TIMESTAMP") != null)
      {
          // Each later insert at position 0 pushes earlier entries right, so the final value order
          // is id, timestamp, last user, mandant, then the table's own values.
          valuesString.insert(0, " ,"+ format.formatTimestamp(businessObject.getTimestamp())
              + " ,"+ format.formatString(businessObject.getLastUser(), userColumn) );
          if( transId == null)
          {
                  // No sequence value was drawn, so the object's own id, timestamp and last user
                  // make up the returned identification.
                  transId = new TransactionIdentification(businessObject.getId(), businessObject.getTimestamp(), businessObject.getLastUser());
          }
          else
          {
                  // A sequence value exists, so only its timestamp is replaced by the kept one;
                  // its id may still be replaced below.
                  transId.setTimestamp(businessObject.getTimestamp());
          }
      }
      else if(TransactionParameter.isKeepLastUser(transPara) && isForTulipanTouchZZ2Porting(table))
      {
          // Keeps the object's last user but stamps the row with the fresh timestamp from the
          // sequence call.
          valuesString.insert(0, " ,"+ format.formatTimestamp(transId.getTimestamp())
          + " ,"+ format.formatString(businessObject.getLastUser(), userColumn) );
      }
      else if(isForTulipanTouchZZ2Porting(table))
      {
          // The default case writes the current user, or null when nobody is logged in, together
          // with the fresh timestamp.
          valuesString.insert(0, " ,"+ format.formatTimestamp(transId.getTimestamp())
          + " ,"+ format.formatString(danConnection.getCurrentUser() == null ? null : danConnection.getCurrentUser().getHandzeichen(), userColumn) );
      }

      //id
      if(transPara != null && transPara.get("KEEP_ID_AND_MANDANT") != null)
      {
          // The kept id goes first without a comma, matching the _ID column that heads the column
          // list.
          valuesString.insert(0, format.formatLong(businessObject.getId()));
          if(transId == null)
          {
                  transId = new TransactionIdentification(businessObject.getId(), businessObject.getTimestamp(), businessObject.getLastUser());
          }
          else
          {
                  transId.setId(businessObject.getId());
          }
      }
      else if(isForTulipanTouchZZ2Porting(table))
      {
          // transId is never null here, because the sequence call above ran under the same table
          // condition with no KEEP_ID_AND_MANDANT set.
          valuesString.insert(0, format.formatLong(transId.getId()));

      }
      
      insertString =
          " INSERT  INTO " + table.getTableName() +
          " ( ";
      if(isForTulipanTouchZZ2Porting(table))
      {
            // Example: for alias KUN with a preset mandant the column list reads KUN_ID,
            // KUN_TIMESTAMP, KUN_LAST_USER, KUN_MAND_ID, followed by the given columns.
            insertString +=
            tableAlias + "_ID"+
            " ,"+ tableAlias + "_TIMESTAMP"+
            " ,"+ tableAlias + "_LAST_USER";

      }
      insertString +=
          columnsString.toString() + " )" +
          " VALUES " +
          "( " + valuesString.toString() + ")";
      try
      {
          numberInsertedRows = danConnection.executeUpdate(insertString);

          return transId;
      }
      catch (DanSQLException ex)
      {
          // The validations are meant to turn a raw database error into a more specific one; if
          // they pass, the original error is rethrown wrapped in a DanException.
          validateGgfForeignKeys(ex, danConnection, table, businessObject, format);
          Validation.validateTableUniqueKeys(true, danConnection, table, businessObject, format);
          throw new DanException(ex);
      }
  }
  
  @Override
  public void insertRechnungspositionen(ArrayList rechnungsPositionen) throws Exception
  {
      // Runs without validation or transaction parameters, so every row gets a fresh sequence id.
      insertWithPreparedStatement(rechnungsPositionen, false, null);
  }


    /**
     * Only Oracle error 2291 triggers the foreign-key check; any other error code returns without
     * effect and is left to the caller.
     */
    private void validateGgfForeignKeys(DanSQLException pEx, 
                               DanConnection pDanConnection, 
                               TableDescription pTable, 
                               BusinessObject pBO, 
                               DatabaseFormatter pFormat) throws Exception
        {   

             // ORA-02291: Integritaetsbedingung verletzt
             if(pEx.getErrorCode() == 2291)
             {
                  Validation.validateForeignKeys(pDanConnection, pTable, pBO, pFormat);
             }
        }


    /**
     * Inserts all rows with one prepared statement built from the first row's table description,
     * so all rows are expected to share that table. Nothing happens for a null or empty list.
     */
    public void insertWithPreparedStatement(ArrayList<BusinessObject> dataRows, boolean pWithValidation, TransactionParameter pTransPara) throws Exception
    {
       // Keeping the id only applies to rows that already have one; rows with a null id still
       // receive a sequence id.
       boolean isKeepId = TransactionParameter.isKeepIdAndMandant(pTransPara);
       
       if (dataRows != null && dataRows.size() > 0)
       {
          //1. Sammelvalidierung
           TransactionSammelHandler lSammelHandler = new TransactionSammelHandler();
           //Vorgaengerzustand speichern
           PreTransactionZustandCache preTransaktionCache = new PreTransactionZustandCache();
           //in Transaktionslisten unterbringen
           for(BusinessObject bo : dataRows)
           {
                //bei pTransPara Objektabh. Parameter behandeln
                pTransPara = lSammelHandler.addToTransaktionList(bo, pTransPara, preTransaktionCache, danConnection);
           }   
          
           // The statement is taken from the first row and reused for every row, so only its bound
           // parameters change per row.
           BusinessObject first = dataRows.get(0);
           String statement = getCommandStringInsert(first.getMyTableDescription(), Application.getDanConnectionWhenInstance());
           DanConnection lDanConnection = danConnection;
           PreparedStatement lPs;
           lPs = lDanConnection.prepareStatement(statement).getStatement();

           int size = dataRows.size();
           int i = 0;
           
           
           try
           {
              for(i=0; i<size; i++)
              {
                 BusinessObject bo = (BusinessObject)dataRows.get(i);
                 if(pWithValidation)
                 {
                    TableDescription table = bo.getMyTableDescription();
                    Validation.validate(danConnection, table, bo, null, format);
                 }
                 bo.preInsert();
                 
                 // A kept id gets only a new timestamp; other rows draw id, timestamp and user
                 // from the sequence.
                 if(isKeepId && bo.getId() != null)
                 {
                    bo.setTimestamp(Uhr.getTime());
                 }
                 else
                 {
                    TransactionIdentification transId  = getTransactionIdentification();
                    bo.setTransactionIdentification(transId);
                 }
                 // Parameters are rebound on the same statement and executed row by row, not
                 // collected into a batch.
                 setValuesToPSInsert(lPs, bo);
                 lPs.execute();
              }
              
              //1.neu copyToAbhaengigeMandanten
              lSammelHandler.copyToAbhaengigeMandanten();
              
              //2.neu validatePreCommit
              if(pWithValidation)
              {
                // Runs only after all rows are written and copied, so checks see the whole
                // transaction together with the cached prior state.
                lSammelHandler.validatePreCommit(danConnection, preTransaktionCache);
              }
           }
           catch (SQLException ex)
           {
              // i still points at the failing row; the guard skips row diagnostics when the loop
              // had already finished.
              if(i<size)
              {
                 BusinessObject bo = (BusinessObject)dataRows.get(i);
                 if(bo != null)
                 {
                    validateGgfForeignKeys(danConnection.buildDanSqlException(ex), danConnection, bo.getMyTableDescription(), bo, format);
                    Validation.validateTableUniqueKeys(true, danConnection, bo.getMyTableDescription(), bo, format);
                    DanLogger.getLogger().error("Error at insert of " +bo.getClass().getSimpleName() +
                        "\nValues: " + bo.toColumnValuePairsString() +
                        "\nTransID: " + bo.getTransactionIdentification());

                 }
              }
              // Always rethrown, carrying the statement text, whether or not the validations above
              // found a cause.
              throw danConnection.buildDanSqlException(ex, statement);

           }
           catch (Exception e)
           {
              throw e;
           }
           finally
           {
                 // Closes the statement on every path, including an exception thrown by the
                 // validations in the catch block.
                 lPs.close(); 
           }
       }
    }

    
    /**
     * Binds parameters in fixed order, id, timestamp, current user's Handzeichen, the mandant id
     * when preset, then each non-standard column; this order has to line up with the statement's
     * placeholders.
     */
    protected void setValuesToPSInsert(PreparedStatement ps, BusinessObject bo) throws Exception
    {
        DanConnection con = Application.getInstance().getDanConnection();

        TableDescription table = bo.getMyTableDescription();
        
        ArrayList columns = table.getColumnsWithoutStandardColumns();
                
        // Clears the previous row's values, as the same statement is reused for every row.
        ps.clearParameters();
        
        int colNo = 1;
         //spalten werte zuweisen
        setObjectToPS(ps, colNo++, bo.getId(), Types.NUMERIC);

        setObjectToPS(ps, colNo++, bo.getTimestamp().toSQLTimestamp(), Types.TIMESTAMP);
        
        // Always binds the current user, even when the object carries its own last user.
        setObjectToPS(ps, colNo++, con.getCurrentUser().getHandzeichen(), Types.VARCHAR);
        
        if(table.isMandantVorbelegt())
        {
            setObjectToPS(ps, colNo++, con.getCurrentMandant().getId(), Types.NUMERIC);
        }
 
        int size = columns.size();
        ColumnDescription col = null;
        Object value = null;
        for(int i=0; i<size; i++)
        {
            col = (ColumnDescription)columns.get(i);
            
            value = bo.getValue(col.getName());
            
            // A missing mandant reference defaults to the current mandant of the connection.
            if(col.getDatentyp() == Mandant.class && value == null)
            {
                value = Application.getInstance().getDanConnection().getCurrentMandant();
            }
            
            if(value != null)
            {
            
                Class datentyp = col.getDatentyp();
               //von dan-spezifischen Klassen auf SQL-Klassen umrechnen
                 if(value instanceof BusinessObject)
                 {
                       // References to other business objects are stored by their id, as foreign
                       // keys.
                       value = ((BusinessObject)value).getId();
                 }
                 else if(value instanceof UtilStringTyp)
                 {
                       value = ((UtilStringTyp)value).getDatabaseTag();
                 }
                 else if(value instanceof UtilLongTyp)
                 {
                       value = ((UtilLongTyp)value).getDatabaseTag();
                 }
                 else if(value instanceof DanPersistentEnum)
                 {
                       value = ((DanPersistentEnum)value).getDatabaseTag();
                 }
                 else if(datentyp == Money.class)
                 {
                       // Money is rounded to the column's number of decimals, e.g. 12.345 into a
                       // two-decimal column becomes 12.35 or 12.34 depending on the rounding rule
                       // of Money.
                       value = ((Money)value).getWertGerundetInDouble(col.getNumberOfDecimals());
                 }
                 else if(datentyp == Prozentsatz.class)
                 {
                       value = ((Prozentsatz)value).getSatz();
                 }
                 else if(datentyp == DanDate.class)
                 {
                     // The column decides whether the time of day is kept: a timestamp with time,
                     // or a date only.
                     if(col.zeitSpeichern())
                     {
                           value = ((DanDate)value).toSQLTimestamp();
                     }
                     else
                     {
                           value = ((DanDate)value).toSQLDate();
                     }  
                 }
                 else if(datentyp == Boolean.class)
                 {
                     // Booleans are stored as 1 or 0, matching the INTEGER type chosen for them.
                     if(((Boolean)value).booleanValue())
                     {
                           value = new Integer(1);
                     }
                     else
                     {
                           value = new Integer(0);
                     }
                 }
                 else if(datentyp == String.class && col.isUnicode())
                 {
                       value = DanFactory.getDatabaseFormatter(danConnection).convertToUnicode(col,(String)value);
                 }
            }
            
            // The SQL type comes from the column's declared type, not the converted value, which
            // matters when the value is null.
            int type = getDBDataType(col);
            
            setObjectToPS(ps, colNo++, value, type);
        }
    }
    
    
    
    /**
     * Binds one value at a position, using setNull with the SQL type for null values so the driver
     * still knows the column type.
     */
    private void setObjectToPS(PreparedStatement ps, int pos, Object value, int dataType) throws SQLException
    {
           if (value != null) 
           {
           if(dataType == Types.TIMESTAMP)
           {
               Timestamp timestamp = null;
               // Accepts a DanDate or an already converted Timestamp for timestamp columns; any
               // other class fails the cast.
               if(value instanceof DanDate)
               {
                    timestamp= ((DanDate)value).toSQLTimestamp();            
               }
               else
               {
                    timestamp = (Timestamp)value;
               }
               ps.setObject(pos, timestamp, dataType);
           }
          else 
          { 
                  ps.setObject(pos, value, dataType);

          }
       }
       else
       {
                ps.setNull(pos, dataType);
       }
    }


    // SQL-Typ zum Datentyp der Spalte
     private int getDBDataType(ColumnDescription pColumn)
    {
        
        // Maps the column's declared class to a java.sql.Types constant; a column without a class
        // yields 0.
        Class lDatentyp = pColumn.getDatentyp();

        if(lDatentyp == null)
        {
            return 0;
        }
        
        if(lDatentyp == String.class)
        {
           return Types.VARCHAR;
        }
        if(lDatentyp == Long.class)
        {
           return Types.NUMERIC;
        }
        if(lDatentyp == DanDate.class)
        {
           if(pColumn.zeitSpeichern())
           {
              return Types.TIMESTAMP;
           }
           else
           {
              return Types.DATE;
           }
        }
        // Money and percentages are bound as doubles, matching their conversion in
        // setValuesToPSInsert.
        if(lDatentyp == Money.class || lDatentyp == Prozentsatz.class)
        {
           return Types.DOUBLE;
        }
        if(lDatentyp == Double.class)
        {
           return Types.DOUBLE;
        }
        if(lDatentyp == Boolean.class)
        {
           return Types.INTEGER;
        }
        if(lDatentyp == DanBit.class)
        {
           return Types.NUMERIC;
        }
        if(DanUtil.isInstanceOf(lDatentyp, UtilStringTyp.class))
        {
           return Types.VARCHAR;
        }
        if(DanUtil.isInstanceOf(lDatentyp, UtilLongTyp.class))
        {
           return Types.NUMERIC;
        }
        if(DanUtil.isInstanceOf(lDatentyp, DanPersistentEnum.class)) 
        {
           return Types.NUMERIC;
        }
        
        //Fremdschluessel auf ein Business-Object
        Class superklasse = lDatentyp.getSuperclass();
        // Walks up the superclasses, so any subclass of BusinessObject at any depth is bound as a
        // numeric foreign key.
        while(superklasse != null)
        {
           if(superklasse.equals(BusinessObject.class)) 
           {
              return Types.NUMERIC;      
        
           }
           superklasse = superklasse.getSuperclass();
        }
        
        // Any class not matched above falls back to Types.NULL.
        return Types.NULL;
        
   }
    protected void setNullToPreparedStatement(PreparedStatementWrapper pStatementWrapper, int pPos) throws SQLException
    {
        throw new RuntimeException("Muss noch implementiert werden");
    }
    
    
    /**
     * Decides whether insertTable writes the standard id, timestamp and last-user columns itself:
     * true when the table has the flag or has purpose 5.
     */
    private boolean isForTulipanTouchZZ2Porting(TableDescription pTable)
    {
        return pTable.isForTulipanZZ2Touch() || pTable.getPurpose() == 5; 
    }
    
    
    
}
