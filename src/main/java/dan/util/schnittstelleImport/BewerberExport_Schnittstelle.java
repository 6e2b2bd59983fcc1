/*
 * Exports three master data tables (marital status, nationality and denomination) as CSV files
 * into the directory named by the system property "path". doWork resolves that directory into
 * iPath first, and only then calls export once per business object class. export selects the
 * columns to write and hands them to the inner ExportStammdatenTabelle. That class gathers the
 * rows of the connection's current Mandant, prefixes each row with the Mandant's profit center
 * number and the object id, and writes the table through DanReportExportUtil.
 */
package dan.util.schnittstelleImport;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.SQLKeyWords;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.project.reporter.export.DanReportExportUtil;
import dan.project.reporter.export.ExcelExportContainer;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Familienstand;
import dan.stammdaten.businessObjects.Konfession;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Staat;
import dan.util.DanUtil;
import dan.util.logging.DanLogger;
import dan.util.schnittstelle.Schnittstelle;
import dan.util.schnittstelle.SchnittstelleUtil;
import dan.util.schnittstelle.SchnittstelleUtilExportContainerBuilder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class BewerberExport_Schnittstelle implements Schnittstelle, SQLKeyWords {

    /**
     * Set through setDanConnection; every query and the current Mandant lookup go through it, so
     * it must be set before doWork.
     */
    private DanConnection iDanConnection;
    /**
     * Canonical output directory, shared with the inner class; it stays null until doWork runs, so
     * export must not be called before doWork.
     */
    private String iPath;

    /**
     * Hauptprogramm
     */
    public static void main(String[] args) {
        SchnittstelleUtil.startUtilityTouchPflege(new BewerberExport_Schnittstelle());
    }

    @Override
    public String getUtilityName() {
        return this.getClass().getName();
    }

    @Override
    public void setDanConnection(DanConnection pDanConnection) {
        iDanConnection = pDanConnection;
    }

    @Override
    public void doWork() throws Exception {
        // The value is checked by SchnittstelleUtil.checkPath, and its canonical form is kept so
        // that file paths are built from a resolved directory.
        iPath = SchnittstelleUtil.checkPath(System.getProperty("path"), null, null).getCanonicalPath();
        DanLogger.getLogger().info("Prüfe Verzeichnis: " + iPath);
        // Each export catches and logs its own exceptions, so a failure for one table does not
        // stop the tables after it.
        export(Familienstand.class, "Familienstand");
        export(Staat.class, "Staatsangehörigkeit");
        export(Konfession.class, "Konfession");

    }

    public void export(Class<? extends BusinessObject> pBoClass, String pFilename) {
        try {
            TableDescription lTableDescription = BusinessObject.getTableDescription(pBoClass);
            // Besides the standard columns, any column whose name ends in _ZIPPZAPP_ID or
            // _TIMESTAMP is dropped, for example a column named X_TIMESTAMP.
            ArrayList<ColumnDescription> lColumnList = lTableDescription.getColumnsWithoutStandardColumns().stream()
                .filter(pCol -> !pCol.getName().endsWith("_ZIPPZAPP_ID"))
                .filter(pCol -> !pCol.getName().endsWith("_TIMESTAMP"))
                .collect(Collectors.toCollection(ArrayList::new));

            new ExportStammdatenTabelle<>(pBoClass, pFilename, lColumnList).doWork();
        } catch (Exception pEx) {
            DanLogger.getLogger().error("Fehler für " + pBoClass.getSimpleName(), pEx);
        }

    }

    private class ExportStammdatenTabelle<E extends BusinessObject> {
        private ArrayList<ColumnDescription> iColumnList;

        private Class<? extends BusinessObject> iBoClass;
        private String iFilename;

        public ExportStammdatenTabelle(Class<E> pBoClass, String pFilename, ArrayList<ColumnDescription> pColumnList) {
            iBoClass = pBoClass;
            // A null or empty pFilename falls back to the simple class name, so Staat.class gives
            // "Staat"; characters not allowed in file names are then removed.
            iFilename = DanUtil.replaceFalseFileNameCharactersWith(DanUtil.isEmpty(pFilename) ? pBoClass.getSimpleName() : pFilename, "");
            iColumnList = pColumnList;
        }

        public void doWork() throws Exception {
            TableDescription lTable = BusinessObject.getTableDescription(iBoClass);
            ArrayList<? extends BusinessObject> lDataList = queryAllNoWhere(lTable);
            // With no rows, no file is written, and a file from an earlier run is left as it was.
            if (DanUtil.isEmpty(lDataList)) {
                return;
            }

            // The two fixed columns come first, then the database columns in iColumnList order
            // with their Java classes.
            DanRFlexibleModelDef lExportModelDef = new DanRFlexibleModelDef(iFilename);
            String lColProfitcenter = "Profitcenter";
            lExportModelDef.addColumnDef(new DanRFlexibleColumnDef(lColProfitcenter, Integer.class));
            String lColInterneID = "InterneID";
            lExportModelDef.addColumnDef(new DanRFlexibleColumnDef(lColInterneID, Long.class));
            for (ColumnDescription lColDb : iColumnList) {
                lExportModelDef.addColumnDef(new DanRFlexibleColumnDef(lColDb.getName(), lColDb.getCorrespondingClass()));
            }
            DanRFlexibleModel lExport = new DanRFlexibleModel(lExportModelDef);

            int lRow = 0;
            for (BusinessObject lBO : lDataList) {
                // Relies on queryAllNoWhere having stored a Mandant object under <alias>_MAND_ID;
                // otherwise the cast or the call below fails.
                Mandant lMand = (Mandant) lBO.getValue(lTable.getAlias() + "_MAND_ID");
                lExport.setValueAt(lMand.getAlloheimProfitcenterNummer(), lRow, lColProfitcenter);
                lExport.setValueAt(lBO.getId(), lRow, lColInterneID);
                for (ColumnDescription lColDb : iColumnList) {
                    lExport.setValueAt(lBO.getValue(lColDb.getName()), lRow, lColDb.getName());
                }
                lRow++;
            }
            // The file name is iFilename + ".csv" inside iPath, and try-with-resources closes the
            // stream even when the export throws.
            try (OutputStream lOut = new BufferedOutputStream(new FileOutputStream(DanUtil.addFilenames(iPath, iFilename + ".csv")))) {
                ExcelExportContainer lExcelExportContainer = SchnittstelleUtil.buildExcelExportContainer(new SchnittstelleUtilExportContainerBuilder(lOut));
                new DanReportExportUtil().simpleExport(lExport, lExcelExportContainer);

                lOut.flush();
            }
        }

        protected ArrayList<E> queryAllNoWhere(TableDescription pTable) throws Exception {
            ArrayList<E> lList = new ArrayList<>();
            // The anonymous worker appends its query results to lList, which is returned after
            // SchnittstelleUtil.doWork has finished.
            SchnittstelleUtil.doWork(iDanConnection, new SchnittstelleUtil.SchnittstelleWorkerMandantDefault() {

                @Override
                public void doWork(DanConnection pDanConnection) throws Exception {
                    queryAllForMandant().forEach(pBO -> {
                        // Replaces each row's Mandant column with the connection's current Mandant
                        // object, which doWork later reads back.
                        pBO.setValue(pTable.getAlias() + "_MAND_ID", BewerberExport_Schnittstelle.this.iDanConnection.getCurrentMandant());
                        lList.add(pBO);
                    });
                }
            });
            return lList;
        }

        protected ArrayList<E> queryAllForMandant() throws Exception {
            QueryDefinition lQuery = new QueryDefinition(iBoClass);
            // The where clause from the database formatter limits the query to rows of the
            // connection's current Mandant.
            lQuery.setWhereClause(iDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(iBoClass));
            return lQuery.executeQuery(iDanConnection);
        }
    }

}
