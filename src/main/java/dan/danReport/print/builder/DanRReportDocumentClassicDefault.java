package dan.danReport.print.builder;

import dan.project.reporter.core.model.DanRModel;

import java.util.LinkedHashMap;

/**
 * Ein Dokument eines Berichts: Titel, das Modell der Filterangaben (Kopf), das Hauptmodell (Inhalt, Untermodelle
 * als eigene Tabellen) und zusätzliche Kopfangaben.
 */
public class DanRReportDocumentClassicDefault
{
	private final String iTitel;
	private final DanRModel iFilterModel;
	private final DanRModel iMainModel;
	private String iKurztitel;
	private LinkedHashMap<String, String> iKopfangaben = new LinkedHashMap<String, String>();

	/**
	 * @param pFilterModel Filterangaben, null ohne
	 */
	public DanRReportDocumentClassicDefault(String pTitel, DanRModel pFilterModel, DanRModel pMainModel)
	{
		iTitel = pTitel;
		iFilterModel = pFilterModel;
		iMainModel = pMainModel;
	}

	public String getTitel()
	{
		return iTitel;
	}

	/**
	 * @return Kurztitel (Fußzeile), sonst der Titel
	 */
	public String getKurztitel()
	{
		return iKurztitel != null ? iKurztitel : iTitel;
	}

	public void setKurztitel(String pKurztitel)
	{
		iKurztitel = pKurztitel;
	}

	public DanRModel getFilterModel()
	{
		return iFilterModel;
	}

	public DanRModel getMainModel()
	{
		return iMainModel;
	}

	/**
	 * @return Angaben (Bezeichnung -&gt; Text), die unter dem Titel stehen
	 */
	public LinkedHashMap<String, String> getKopfangaben()
	{
		return iKopfangaben;
	}

	public void setKopfangaben(LinkedHashMap<String, String> pKopfangaben)
	{
		iKopfangaben = pKopfangaben;
	}
}
