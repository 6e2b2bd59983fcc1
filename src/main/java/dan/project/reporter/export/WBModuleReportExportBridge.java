package dan.project.reporter.export;

import dan.project.reporter.core.model.DanRModel;

/**
 * Zugang zum Berichtsexport.
 */
public class WBModuleReportExportBridge
{
	/**
	 * Einstellungen für einen CSV-Export nach den Vorgaben pVorlage.
	 */
	public DanReportExportData getDataCsv(DanReportExportData pVorlage)
	{
		return new DanReportExportData(pVorlage);
	}

	public DanReportExportHandler getHandler(DanReportExportData pData, DanRModel pModel)
	{
		return new DanReportExportHandler(pData, pModel);
	}
}
