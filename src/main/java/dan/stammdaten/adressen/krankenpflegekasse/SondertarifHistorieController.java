package dan.stammdaten.adressen.krankenpflegekasse;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.DtaSondertarifHistorie;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.util.DTA_Verfahren;

/**
 * Dialog der Sondertarife (Tarifkennzeichen, abweichender Abrechnungscode mit Gültigkeit) einer Kasse für ein
 * DTA-Verfahren. Nach dem Speichern oder Löschen zeigt die aufrufende Maske den nun gültigen Sondertarif.
 */
public class SondertarifHistorieController extends KassenZeilenController
{
	private BasicController iAufrufer;

	public SondertarifHistorieController()
	{
		super(StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE, "sondertarifHistorie.titel");
	}

	/**
	 * @param pAufrufer die Maske der Kasse (wird nach Änderungen neu angezeigt)
	 */
	public void setSondertarifFilter(DTA_Verfahren pVerfahren, Kostentraeger pKasse, BasicController pAufrufer)
	{
		setKasseUndVerfahren(pKasse, pVerfahren);
		iAufrufer = pAufrufer;
	}

	protected BasicPanel buildPanel() throws Exception
	{
		return new KassenZeilenPanel(this, resources, DtaSondertarifHistorie.class, DtaSondertarifHistorie.HDSO_PERSKOST_ID,
				DtaSondertarifHistorie.HDSO_VERFAHREN, " ORDER BY " + DtaSondertarifHistorie.HDSO_GUELTIG_VON + " DESC",
				new String[] { DtaSondertarifHistorie.HDSO_TARIF, DtaSondertarifHistorie.HDSO_ABRECHNUNGSCODE, DtaSondertarifHistorie.HDSO_GUELTIG_VON,
						DtaSondertarifHistorie.HDSO_GUELTIG_BIS },
				new String[] { "sondertarifHistorie.label.tarif", "sondertarifHistorie.label.abrechnungscode", "sondertarifHistorie.label.gueltigVon",
						"sondertarifHistorie.label.gueltigBis" });
	}

	public void save(boolean pWhileClosing)
	{
		super.save(pWhileClosing);
		if (saveStatus && iAufrufer != null)
		{
			iAufrufer.refreshBusinessObject();
		}
	}

	public boolean deleteDetailData(BusinessObject pBusinessObject)
	{
		boolean lGeloescht = super.deleteDetailData(pBusinessObject);
		if (lGeloescht && iAufrufer != null)
		{
			iAufrufer.refreshBusinessObject();
		}
		return lGeloescht;
	}
}
