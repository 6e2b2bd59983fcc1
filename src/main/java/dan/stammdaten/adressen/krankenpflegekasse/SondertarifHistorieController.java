/*
 * Shows and edits the special-tariff rows of one fund for one DTA procedure through a
 * KassenZeilenPanel, then asks the calling mask to refresh after a successful save or delete.
 * setSondertarifFilter must run before the panel is built, because the inherited frame title and
 * the panel's row query both read the fund and procedure it stores.
 */
package dan.stammdaten.adressen.krankenpflegekasse;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicZeilenPanel.Feld;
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
	/**
	 * Optional; when it is null, save and delete still work but skip the refresh.
	 */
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
		// Rows point to the fund through HDSO_PERSKOST_ID and are listed newest first by
		// valid-from date; the four fields appear top to bottom in this order.
		return new KassenZeilenPanel(this, resources, DtaSondertarifHistorie.class, DtaSondertarifHistorie.HDSO_PERSKOST_ID,
				DtaSondertarifHistorie.HDSO_VERFAHREN, " ORDER BY " + DtaSondertarifHistorie.HDSO_GUELTIG_VON + " DESC",
				new Feld(DtaSondertarifHistorie.HDSO_TARIF, "sondertarifHistorie.label.tarif"),
				new Feld(DtaSondertarifHistorie.HDSO_ABRECHNUNGSCODE, "sondertarifHistorie.label.abrechnungscode"),
				new Feld(DtaSondertarifHistorie.HDSO_GUELTIG_VON, "sondertarifHistorie.label.gueltigVon"),
				new Feld(DtaSondertarifHistorie.HDSO_GUELTIG_BIS, "sondertarifHistorie.label.gueltigBis"));
	}

	public void save(boolean pWhileClosing)
	{
		super.save(pWhileClosing);
		// saveStatus is read after super.save, so the caller is refreshed only when it is set and
		// a caller exists.
		if (saveStatus && iAufrufer != null)
		{
			iAufrufer.refreshBusinessObject();
		}
	}

	public boolean deleteDetailData(BusinessObject pBusinessObject)
	{
		// The refresh runs only when the base delete returns true; that result is passed back
		// unchanged.
		boolean lGeloescht = super.deleteDetailData(pBusinessObject);
		if (lGeloescht && iAufrufer != null)
		{
			iAufrufer.refreshBusinessObject();
		}
		return lGeloescht;
	}
}
