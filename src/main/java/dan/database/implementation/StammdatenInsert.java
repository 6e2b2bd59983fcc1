/*
 * Copies rows of a table from this connection into another connection in committed batches, and
 * drives the insert of a single business object through validation, the subclass-specific insert
 * and follow-up saves. copyFromTo builds a SELECT with getSelectKomplett and a matching
 * parameterised INSERT with getCommandStringInsert. Both statements list the same standard columns
 * first and then the chosen columns, so the running parameter index lines up. A PortingProtokoll
 * on the target connection stores the last copied ID shifted by the "offset" system property, so a
 * later run resumes after it.
 */
package dan.database.implementation;

import dan.controlling.DanGarbageCollect;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.StammdatenInsertHandler;
import dan.database.TableNames;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.PortingProtokoll;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.transmandant.TableDescriptionTransmandant;
import dan.util.DanDate;
import dan.util.logging.DanLogger;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.logging.log4j.Logger;

/**  
 *  
 * Abstrake Klasse fŘr das Einfuegen von Geschaeftsobjekten in die Datenbank 
 * 
 **/
abstract public class StammdatenInsert extends StammdatenManipulation implements TableNames, ColumnNames, StammdatenInsertHandler {

    /**
     * Read once per instance from the "offset" system property, default 0. A non-numeric value
     * makes Long.valueOf throw when the object is created. Source IDs are shifted by this amount
     * on the way into the protocol and shifted back in the resume WHERE clause.
     */
    private final long iOffset = Long.valueOf(System.getProperty("offset", "0")).longValue();

    private final Logger log = DanLogger.getLogger();

    //  pool-connection zur db aufnehmen
    public StammdatenInsert(DanConnection danConnection) throws Exception {
        super(danConnection);
    }

    /**
     * Order matters here. The pre-commit validators are loaded before validation and the insert,
     * and they are checked only after the subclass has inserted the row. When the transaction
     * parameter suppresses DB actions, the method stops after validation and returns null without
     * building or running anything.
     */
    public TransactionIdentification insertTable(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception   {
        TableDescription table = pBusinessObject.getMyTableDescription();
        String[][] columnValuePairs=(String[][])null;
        
        PreCommitValidator<?>[] preCommitValidatoren = loadPreTransaktionZustand(pBusinessObject, DMLCommand.CMD.INSERT,pTransPara);
     
        Validation.validate(danConnection, table, pBusinessObject, pTransPara, format);
        if (TransactionParameter.isSuppressDBAction(pTransPara)) {
            return null;
        }
        //  nun ein Arrayliste (Spalten-Name-Wert-Paare), aus den Benutzerfeldern des BusinessOjektes bauen. 
        columnValuePairs = getColumnValuePairs(table,pBusinessObject);
        
        TransactionIdentification transId = insertTable(columnValuePairs, table, pBusinessObject,  pTransPara);
        // The transaction identification is stored on the object only for transmandant tables or
        // when pre-commit validators exist. Those are the two cases that use it afterwards, in
        // validatePreCommit and saveAllDependend.
        if (table instanceof TableDescriptionTransmandant || preCommitValidatoren != null) {
            pBusinessObject.setTransactionIdentification(transId);
        }
        validatePreCommit(preCommitValidatoren, DMLCommand.CMD.INSERT, pTransPara);
        
        if (table instanceof TableDescriptionTransmandant ) {
            saveAllDependend(pBusinessObject,pTransPara, DMLCommand.CMD.INSERT);
        }
        
        return transId;
    }

    protected abstract TransactionIdentification insertTable(String[][] columnValuePairs, TableDescription table, BusinessObject businessObject, TransactionParameter transPara) throws Exception; 

    public abstract void insertRechnungspositionen(ArrayList rechnungspositionen) throws Exception;

    /**
     * Baut den InsertString aus den ColumnValuePairs
     * 
     **/
    protected void buildInsertString(String[][] columnValuePairs, TableDescription table, BusinessObject businessObject, StringBuffer pColumnsString, StringBuffer pValuesString, ArrayList pExtraColumns) {
        // Each pair is appended with a leading " ," to both buffers, so the caller's buffers must
        // already hold the first entry. Only pairs whose value text is exactly " ? " get a bound
        // value. That value is read from the business object and added to pExtraColumns in pair
        // order, which keeps it in step with the placeholders.
        for (int i=0; i< columnValuePairs.length; i++) {
            pColumnsString.append(" ," + columnValuePairs[i][0]);
            pValuesString.append(" ," + columnValuePairs[i][1]);
            if (columnValuePairs[i][1] != null && columnValuePairs[i][1].equals(" ? ")) {
                ColumnDescription column = table.getColumn(columnValuePairs[i][0]);
                Object value = businessObject.getValue(column.getName());
                // Unicode conversion runs before the DanBoolBit check, and both steps skip null
                // values, so a null is passed to addExtraValues unchanged.
                if (value != null && column.isUnicode()) {
                    value = format.convertToUnicode(column,(String)value);
                }
                if (value != null && column.getDatentyp().equals(ColumnDescription.DanBoolBit.class)) {
                    value = format.formatDanBoolBit((ColumnDescription.DanBoolBit) value);
                }
                addExtraValues(value,pExtraColumns);
            } 
        }
    }
    
    // --------------------------------
    // -- Daten von Port nach Source
    // --------------------------------
    /**
     * Baut das Insert-Statement fuer alle Spalten ohne Standardspalten
     * 
     **/
    protected String getCommandStringInsert(TableDescription pTable, DanConnection pTargetDB) throws Exception{
        return getCommandStringInsert(pTable, pTable.getColumnsWithoutStandardColumns(), pTargetDB);
    }
    
    /**
     * The statement always starts with ID, TIMESTAMP and LAST_USER, plus MAND_ID when the mandant
     * is preassigned, followed by the given columns in list order. For example, alias KU without a
     * preassigned mandant and columns A, B gives "KU_ID, KU_TIMESTAMP, KU_LAST_USER, A, B". The
     * VALUES part has "?, ?, ?" and then one formatter-supplied marker for each column.
     */
    protected String getCommandStringInsert(TableDescription pTable, ArrayList<ColumnDescription> pZuKopierendenSpalten, DanConnection pTargetDB) throws Exception {

        StringBuffer statement = new StringBuffer("");
        int size;
        int actualColumnSize=0;
        ColumnDescription col = null;

        // ----------
        // INSERT
        // ----------
        statement.append(" INSERT  INTO " + pTable.getTableName() + " (\n");
        String alias = pTable.getAlias();
        if (pTable.isMandantVorbelegt()){
            statement.append(alias + "_ID, " + alias + "_TIMESTAMP, " + alias + "_LAST_USER, " + alias + "_MAND_ID\n");
        } else {
            statement.append(alias + "_ID, " + alias + "_TIMESTAMP, " + alias + "_LAST_USER\n");
        }
        
        // ----------
        // Columns
        // ----------
        size = pZuKopierendenSpalten.size();
        for(int i=0; i<size; i++){
            col = pZuKopierendenSpalten.get(i);
            statement.append(", " + col.getName());
            actualColumnSize += 1;
        }


        statement.append( "\n)  VALUES  (\n");

        // ----------
        // LAST_USER,...
        // ----------
        if (pTable.isMandantVorbelegt()){
            statement.append("?, ?, ?, ?\n");
        }else{
            statement.append("?, ?, ?\n");
        }
        
        // -----------
        // values
        // -----------
        for(int i=0; i<actualColumnSize; i++){
            // The marker text for each column comes from the target connection's formatter, so it
            // may differ from a plain "?" depending on the column.
            statement.append( pTargetDB.getDatabaseFormatter().getPrepareStatemantQuestionMark(pZuKopierendenSpalten.get(i)));
        }
        
        statement.append("\n)");
        
         return statement.toString();
    }

    /**
     * Selects the standard columns and the chosen columns in the same order as the INSERT. Rows
     * are sorted by ID so that the last row read holds the highest ID, which becomes the resume
     * point.
     */
    private String getSelectKomplett(TableDescription pTable, PortingProtokoll pProtokoll, ArrayList<ColumnDescription> pZuKopierendenSpalten){
         StringBuffer statement = new StringBuffer("");

         statement.append(" SELECT \n       ");

         String alias = pTable.getAlias();

         // -----------
         // columns
         // -----------
         if (pTable.isMandantVorbelegt()){
             statement.append(alias + "_ID, " + alias + "_TIMESTAMP, " + alias + "_LAST_USER, " + alias + "_MAND_ID\n");
         } else {
             statement.append(alias + "_ID, " + alias + "_TIMESTAMP, " + alias + "_LAST_USER\n");
         }

         // -----------
         // weitere columns
         // -----------
         for(ColumnDescription col: pZuKopierendenSpalten){
             statement.append(", " + col.getName());
         }
         
         // ----------
         // FROM
         // ----------
         statement.append("\n    FROM " + pTable.getName());

         // ----------
         // WHERE clause
         // ----------
         if (pProtokoll.getLastIdPorted()!=null){
             // The stored last ID includes the offset, so it is subtracted back here. For example,
             // with offset 1000 and a stored value of 5000, the clause becomes "_ID > 4000".
             statement.append(" WHERE " + alias +"_ID" + " > " + format.formatLong(new Long(pProtokoll.getLastIdPorted().longValue() - iOffset)));
         }
         
         statement.append(" ORDER BY "+ alias +"_ID");
         
         return statement.toString();
    }

    /**
     * 
     * Ruft aus der InputDB (=this) die Rows ab und inserted die in die OutputDB (=pToConnection)
     * 
     * @return Anzahl der kopierten Zeilen
     * 
     **/
    public long copyFromTo(TableDescription pTable, DanConnection pToConnection, int pNrTable, ArrayList<ColumnDescription> pZuKopierendeSpalten) throws Exception {

        PortingProtokoll protokoll = PortingProtokoll.queryOrCreate(pTable.getName(), pToConnection);
        // The first commit happens after row 501, because lauf is checked before it is
        // incremented. After that a commit follows every 500 rows, at rows 1001, 1501 and so on.
        int NR_COMMIT = 500;
        // Sollte immer ein Vielfaches von NR_COMMIT sein!
        int NR_GC = 30000;
        // A sentinel meaning no row has been read yet. saveProtokoll compares against it so that
        // an empty result never overwrites the stored resume point.
        long NICHTS_GELESEN = -1001;

        String select = getSelectKomplett(pTable, protokoll, pZuKopierendeSpalten);

        String insert = this.getCommandStringInsert(pTable, pZuKopierendeSpalten, pToConnection);
        PreparedStatement lPs = pToConnection.prepareStatement(insert).getStatement();

        int index;

        ColumnDescription idCol     = pTable.getIdColumn();
        ColumnDescription timeCol   = pTable.getTimestampColumn();
        ColumnDescription userCol   = pTable.getLastUserColumn();
        ColumnDescription mandCol   = pTable.getMandantColumn();
        
        boolean isMandantVorbelegt=pTable.isMandantVorbelegt();
        if (isMandantVorbelegt && mandCol==null) {
            // When the mandant is preassigned but the table has no mandant column description, one
            // is built named alias_MAND_ID. This gives the read at the fourth parameter position a
            // column to work with.
            mandCol   = new ColumnDescription(pTable.getAlias()+"_MAND_ID", (TableDescription)pTable, false, 15,Mandant.class, false);
        }
        Object[] arguments;
        ColumnDescription column;
        Method getter;

        long rows = 0;
        long rowsGC = 0;
        long beginn = System.currentTimeMillis();
        TransactionParameter lTransPara = new TransactionParameter(1);
        lTransPara.setDanConnection(pToConnection);
        log.info(pNrTable + " Copy Table " +pTable.getName());
        DanResultSet danResultSet = danConnection.executeQuery(select);

        // Hier werden nun die Zeilen in die Zieltabelle geschrieben
        danResultSet.setOffset(iOffset);
        long lastId = NICHTS_GELESEN;
        try {
            pToConnection.setAutoCommit(false);
            int k;
            int lauf=0;
            while (danResultSet.next()) {
                rows+=1;
                // ID, TimeStamp
                index = 1;
                // Each read receives the insert statement and a running 1-based index that follows
                // the INSERT's placeholder order, which is why index is only ever incremented. The
                // offset is added to the ID that is kept for the protocol.
                lastId = danResultSet.getLong(idCol, new Integer(index++), lPs)+ iOffset;
                danResultSet.getDatetime(timeCol, new Integer(index++), lPs);
                danResultSet.getString(userCol, new Integer(index++), lPs);
                if (isMandantVorbelegt){
                    danResultSet.getLong(mandCol, new Integer(index++), lPs);
                }

                // das gleiche fŘr die Columns als Benutzer-Daten
                for(k=0; k<pZuKopierendeSpalten.size(); k++){
                    column = pZuKopierendeSpalten.get(k);
                    arguments = new Object[]{column, new Integer(index++), lPs};
                    // Each column supplies its own reflective getter on the result set. It is
                    // invoked with the column, the next index and the insert statement, in that
                    // order.
                    getter = column.getResultSetGetterForCopy();
                    getter.invoke(danResultSet, arguments);
                }

                lPs.execute();

                // Commit nach NR_COMMIT Inserts

                if(lauf>=NR_COMMIT){
                    // The protocol is saved before the commit, so the batch and its resume point
                    // are committed together. rowsGC grows by 500 per commit, so the 30000
                    // threshold is reached after 60 commits.
                    saveProtokoll(protokoll, lastId, NICHTS_GELESEN, lTransPara);
                    pToConnection.commit();

                    // garbage-collect nach NR_GC Inserts

                    rowsGC+=lauf;
                    lauf=0;
                    if (rowsGC >= NR_GC){
                        DanGarbageCollect.garbageCollectOld();
                        rowsGC=0;
                    }

                    lPs.close();
                    // After each commit the insert statement is closed and prepared again, and
                    // later rows use the new statement.
                    lPs = pToConnection.prepareStatement(insert).getStatement();
                }


                // A progress line is logged every 100000 rows.
                if ((rows % 100000)==0) {
                    log.info("           Bereits " + rows  + " Zeilen kopiert - " + new DanDate(System.currentTimeMillis()).toDateTimeString());
                }

                lauf +=1;
            }

            // Protokoll abschliessend schreiben, sofern Daten gelesen wurden

             saveProtokoll(protokoll, lastId, NICHTS_GELESEN, lTransPara);
             pToConnection.commit();


            DanGarbageCollect.garbageCollectOld();

            // Elapsed time is given in whole seconds, because the millisecond difference is
            // divided as an integer.
            log.info("           Insgesamt " + rows  + " Zeilen kopiert in " + ((System.currentTimeMillis()-beginn) /1000) + " s " +
                    danConnection.getURL() + " =>  " + pToConnection.getURL() + " - " + new DanDate(System.currentTimeMillis()).toDateTimeString());
        }
        catch (SQLException ex)  {
            pToConnection.rollback();
            // Any SQL failure rolls back the uncommitted batch. The message reports lastId without
            // the offset, which is the source ID of the last row read, or the sentinel minus the
            // offset if nothing was read.
            throw danConnection.buildDanSqlException(ex,"LastId = " + (lastId - iOffset) + 
                                                        "\n Select-Statement: "+select+"\n InsertStatement: "+insert);
        }
        catch (Exception ex)  {
            pToConnection.rollback();
            throw ex;
        }
        finally  {
            // Auto-commit is restored and both statements are closed whether the copy succeeded or
            // failed.
            pToConnection.setAutoCommit(true);
            danResultSet.close();
            lPs.close();
        }

        return rows;
    }

    /**
     *
     * Das Protokoll wird, falls es neue Werte enthŠlt, abgespeichert
     *
     **/
    private void saveProtokoll(PortingProtokoll pProtokoll, long pLastId, long pNichtsGelesen, TransactionParameter pTransPara) throws Exception{
        // Saves only when at least one row was read, which prevents the sentinel value from ever
        // being written as the resume ID.
        if (pLastId != pNichtsGelesen){
            pProtokoll.setLastIdPorted(new Long(pLastId));
            pProtokoll.save(pTransPara);
        }
    }
}
