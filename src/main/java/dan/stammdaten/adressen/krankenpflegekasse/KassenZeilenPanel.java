package dan.stammdaten.adressen.krankenpflegekasse;

import dan.controlling.basic.dialog.BasicZeilenPanel;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;
import dan.util.DanDate;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Die Zeilen einer Kasse für ein DTA-Verfahren als Liste, darunter die Felder der gewählten Zeile. Neu, Speichern und
 * Löschen der Maske wirken auf die Zeile; eine neue Zeile gehört der Kasse und dem Verfahren des Controllers.
 */
class KassenZeilenPanel extends BasicZeilenPanel
{
	private static final long serialVersionUID = 1L;

	private final String iKasseSpalte;
	private final String iVerfahrenSpalte;
	private final String iOrderBy;

	/**
	 * @param pKasseSpalte Spalte der Zeile, die auf die Kasse verweist
	 * @param pVerfahrenSpalte Spalte mit dem DTA-Verfahren
	 * @param pOrderBy Sortierung der Zeilen (" ORDER BY ...")
	 * @param pFelder die Felder (und Spalten der Liste)
	 */
	KassenZeilenPanel(KassenZeilenController pController, ResourceBundle pResources, Class<? extends BusinessObject> pZeilenKlasse,
			String pKasseSpalte, String pVerfahrenSpalte, String pOrderBy, Feld... pFelder)
	{
		super(pController, pResources, pZeilenKlasse, pFelder);
		iKasseSpalte = pKasseSpalte;
		iVerfahrenSpalte = pVerfahrenSpalte;
		iOrderBy = pOrderBy;
		try
		{
			buildBasicComponents();
			initDefaultLayout();
			addListe(new Dimension(450, 140), 2);
			for (int i = 0; i < iFelder.length; i++)
			{
				addToPanel(getBasicField(iFelder[i].iSpalte), 0, 1 + i);
			}
			finishPanelVertically();
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	private KassenZeilenController getKassenController()
	{
		return (KassenZeilenController)controller;
	}

	/**
	 * Die Zeilen der Kasse im Verfahren.
	 */
	protected ArrayList<BusinessObject> leseZeilen(BusinessObject pKasse) throws Exception
	{
		DatabaseFormatter lFormat = controller.getDanConnection().getDatabaseFormatter();
		QueryDefinition lQuery = new QueryDefinition(getBasicDetailTable().getBusinessObjectClass());
		lQuery.setWhereClause(lFormat.formatWhereLong(iKasseSpalte, getKassenController().getKasse()) + " AND "
				+ lFormat.formatWhereString(getBasicDetailTable().getColumn(iVerfahrenSpalte), getKassenController().getVerfahren().getDatabaseTag()));
		lQuery.setOrderByClause(iOrderBy);
		return lQuery.executeQuery(controller.getDanConnection());
	}

	/**
	 * Die zu speichernde Zeile gehört der Kasse und dem Verfahren.
	 */
	public BusinessObject getSaveDetailData() throws Exception
	{
		BusinessObject lZeile = super.getSaveDetailData();
		if (lZeile != null)
		{
			lZeile.setValue(iKasseSpalte, getKassenController().getKasse());
			lZeile.setValue(iVerfahrenSpalte, getKassenController().getVerfahren());
		}
		return lZeile;
	}

	protected String getListenText(Object pWert)
	{
		if (pWert instanceof Person)
		{
			return ((Person)pWert).getNachnameVorname();
		}
		if (pWert instanceof DanDate)
		{
			return ((DanDate)pWert).toDateString();
		}
		return pWert == null ? "" : pWert.toString();
	}
}
