package dan.danReport.util.allergienKostform;

import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.reporter.core.model.DanRModel;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Baut aus Filter- und Hauptmodell ein eigenes Berichtsdokument mit Titel, Kurztitel (Fußzeile), zusätzlichen
 * Kopfangaben und einer Fußnote. Die Spaltenbreiten kommen aus den Modellen (setMDSize).
 */
public class MDDanReporterReportHandler
{
	private DanRModel iFilterModel;
	private DanRModel iMainModel;
	private String iTitel;
	private String iKurztitel;
	private HashMap<String, String> iKopfangaben;
	private String iFussnote;

	/**
	 * @param pKopfangaben Angaben unter dem Titel (Bezeichnung -&gt; Text)
	 * @param pFussnote Text unter dem Inhalt, null ohne
	 */
	public void setData(DanRModel pFilterModel, DanRModel pMainModel, String pTitel, String pKurztitel, HashMap<String, String> pKopfangaben, String pFussnote)
	{
		iFilterModel = pFilterModel;
		iMainModel = pMainModel;
		iTitel = pTitel;
		iKurztitel = pKurztitel;
		iKopfangaben = pKopfangaben;
		iFussnote = pFussnote;
	}

	public DanRReportDocumentClassicDefault buildDocument()
	{
		DanRReportDocumentClassicDefault lDokument = new DanRReportDocumentClassicDefault(iTitel, iFilterModel, iMainModel);
		lDokument.setKurztitel(iKurztitel);
		LinkedHashMap<String, String> lAngaben = new LinkedHashMap<String, String>();
		if (iKopfangaben != null)
		{
			lAngaben.putAll(iKopfangaben);
		}
		if (iFussnote != null)
		{
			lAngaben.put("Hinweis", iFussnote);
		}
		lDokument.setKopfangaben(lAngaben);
		return lDokument;
	}
}
