package dan.danReport.maske.excelExport;

import dan.project.reporter.export.ExcelExportContainer;

/**
 * Eine Maske oder ein Bericht, der seine Daten als CSV-Datei ausgeben kann.
 */
public interface ExcelExportInterface
{
	/**
	 * @return die vorgeschlagene Zieldatei
	 */
	String getDefaultFileName();

	/**
	 * Schreibt die Daten in den Container.
	 */
	void exportToFile(ExcelExportContainer pExport) throws Exception;
}
