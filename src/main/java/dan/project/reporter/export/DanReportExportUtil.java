package dan.project.reporter.export;

import dan.project.reporter.core.model.DanRModel;

import java.io.Writer;

/**
 * Einfacher CSV-Export eines Berichtsmodells.
 */
public class DanReportExportUtil
{
	/**
	 * Schreibt das Modell in den Container. Eine Datei wird geschlossen, ein Datenstrom nur geleert.
	 */
	public void simpleExport(DanRModel pModel, ExcelExportContainer pExport) throws Exception
	{
		Writer lWriter = pExport.buildWriter();
		try
		{
			new DanReportExportHandler(pExport.getCsvDataWithoutDataFactory(), pModel).export(lWriter);
			lWriter.flush();
		}
		finally
		{
			if (pExport.isDatei())
			{
				lWriter.close();
			}
		}
	}
}
