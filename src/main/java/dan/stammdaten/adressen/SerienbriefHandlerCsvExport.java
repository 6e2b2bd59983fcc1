package dan.stammdaten.adressen;

import dan.danReport.maske.excelExport.ExcelExportInterface;
import dan.project.reporter.export.ExcelExportContainer;

/**
 * Export der Serienbrieftabelle in die CSV-Datei pTargetFile: der Dateiname ist die Zieldatei, der Export
 * schreibt das Serienbriefmodell des Handlers.
 */
class SerienbriefHandlerCsvExport implements ExcelExportInterface {
  private final SerienbriefHandler iHandler;
  private final String iTargetFile;

  SerienbriefHandlerCsvExport(SerienbriefHandler pHandler, String pTargetFile) {
    iHandler = pHandler;
    iTargetFile = pTargetFile;
  }

  @Override
  public String getDefaultFileName() {
    return iTargetFile;
  }

  @Override
  public void exportToFile(ExcelExportContainer pExport) throws Exception {
    iHandler.buildExport(pExport);
  }
}
