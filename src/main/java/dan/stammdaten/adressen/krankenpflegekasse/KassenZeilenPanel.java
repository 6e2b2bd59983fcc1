package dan.stammdaten.adressen.krankenpflegekasse;

import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.gui.DanPanel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;
import dan.util.DanDate;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Die Zeilen einer Kasse für ein DTA-Verfahren als Liste, darunter die Felder der gewählten Zeile. Neu, Speichern und
 * Löschen der Maske wirken auf die Zeile; eine neue Zeile gehört der Kasse und dem Verfahren des Controllers.
 */
class KassenZeilenPanel extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	private final BasicTable iTable;
	private final String iKasseSpalte;
	private final String iVerfahrenSpalte;
	private final String iOrderBy;
	private final String[] iSpalten;
	private final String[] iLabelKeys;
	private final ZeilenModel iZeilenModel = new ZeilenModel();
	private final JTable iListe;
	private ArrayList<BusinessObject> iZeilen = new ArrayList<BusinessObject>();
	private Long iAuswahlId;
	/** die zuletzt zum Speichern gelieferte Zeile; nach dem Speichern wird sie gewählt */
	private BusinessObject iZuSpeichern;
	private boolean iIgnoreAuswahl;

	/**
	 * @param pKasseSpalte Spalte der Zeile, die auf die Kasse verweist
	 * @param pVerfahrenSpalte Spalte mit dem DTA-Verfahren
	 * @param pOrderBy Sortierung der Zeilen (" ORDER BY ...")
	 * @param pSpalten die Spalten der Felder (und der Liste)
	 * @param pLabelKeys ihre Beschriftungen im Bundle
	 */
	KassenZeilenPanel(KassenZeilenController pController, ResourceBundle pResources, Class<? extends BusinessObject> pZeilenKlasse,
			String pKasseSpalte, String pVerfahrenSpalte, String pOrderBy, String[] pSpalten, String[] pLabelKeys)
	{
		super(pController, pResources);
		iTable = new BasicTable(pController, pZeilenKlasse);
		iKasseSpalte = pKasseSpalte;
		iVerfahrenSpalte = pVerfahrenSpalte;
		iOrderBy = pOrderBy;
		iSpalten = pSpalten;
		iLabelKeys = pLabelKeys;
		iListe = new JTable(iZeilenModel);
		try
		{
			buildBasicComponents();
			initDefaultLayout();
			iListe.setName("LOCAL_LISTE");
			iListe.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			iListe.getSelectionModel().addListSelectionListener(this::zeileGewaehlt);
			JScrollPane lScroll = new JScrollPane(iListe);
			lScroll.setPreferredSize(new Dimension(450, 140));
			addToPanel(lScroll, 0, 0, 2, DanPanel.BOTH);
			for (int i = 0; i < iSpalten.length; i++)
			{
				addToPanel(getBasicField(iSpalten[i]), 0, 1 + i);
			}
			finishPanelVertically();
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	/**
	 * Element für die Spalte; Unterklassen ersetzen es z.B. durch eine Auswahlliste.
	 */
	protected BasicComponent createComponent(BasicTable pTable, String pSpalte, String pLabel)
	{
		return new BasicComponent(pTable, pLabel, pSpalte, this);
	}

	protected BasicTable getBasicDetailTable()
	{
		return iTable;
	}

	protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception
	{
		ArrayList<BasicComponent> lListe = new ArrayList<BasicComponent>();
		for (int i = 0; i < iSpalten.length; i++)
		{
			lListe.add(createComponent(iTable, iSpalten[i], resources.getString(iLabelKeys[i])));
		}
		return lListe;
	}

	private KassenZeilenController getKassenController()
	{
		return (KassenZeilenController)controller;
	}

	/**
	 * Zeigt die Zeilen der Kasse im Verfahren; gewählt ist die zuletzt gewählte (sonst die erste).
	 */
	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		super.setBusinessObject(pBusinessObject);
		if (iZuSpeichern != null && iZuSpeichern.getId() != null)
		{
			iAuswahlId = iZuSpeichern.getId();
		}
		iZuSpeichern = null;
		try
		{
			iZeilen = pBusinessObject == null ? new ArrayList<BusinessObject>() : queryZeilen();
		}
		catch (Exception pEx)
		{
			iZeilen = new ArrayList<BusinessObject>();
			controller.findAndShowErrorMessage(pEx);
		}
		iZeilenModel.fireTableDataChanged();
		int lZeile = iZeilen.isEmpty() ? -1 : 0;
		for (int i = 0; i < iZeilen.size(); i++)
		{
			if (iAuswahlId != null && iAuswahlId.equals(iZeilen.get(i).getId()))
			{
				lZeile = i;
			}
		}
		waehleZeile(lZeile);
	}

	private ArrayList<BusinessObject> queryZeilen() throws Exception
	{
		DatabaseFormatter lFormat = controller.getDanConnection().getDatabaseFormatter();
		QueryDefinition lQuery = new QueryDefinition(iTable.getBusinessObjectClass());
		lQuery.setWhereClause(lFormat.formatWhereLong(iKasseSpalte, getKassenController().getKasse()) + " AND "
				+ lFormat.formatWhereString(iTable.getColumn(iVerfahrenSpalte), getKassenController().getVerfahren().getDatabaseTag()));
		lQuery.setOrderByClause(iOrderBy);
		ArrayList<BusinessObject> lZeilen = lQuery.executeQuery(controller.getDanConnection());
		for (BusinessObject lZeile : lZeilen)
		{
			for (String lSpalte : iSpalten)
			{
				if (lZeile.getValue(lSpalte) instanceof BusinessObject)
				{
					((BusinessObject)lZeile.getValue(lSpalte)).readFallsSpalteNull(controller.getDanConnection());
				}
			}
		}
		return lZeilen;
	}

	/**
	 * Wählt die Zeile (-1: keine) und zeigt sie in den Feldern, ohne dass dies als Änderung zählt.
	 */
	private void waehleZeile(int pZeile)
	{
		boolean lIgnore = controller.ignoreSaveEvents();
		controller.setIgnoreSaveEvents(true);
		iIgnoreAuswahl = true;
		try
		{
			if (pZeile < 0)
			{
				iListe.clearSelection();
				clearDetailData();
			}
			else
			{
				iListe.setRowSelectionInterval(pZeile, pZeile);
				iAuswahlId = iZeilen.get(pZeile).getId();
				setDetailData(iZeilen.get(pZeile));
			}
		}
		finally
		{
			iIgnoreAuswahl = false;
			controller.setIgnoreSaveEvents(lIgnore);
		}
	}

	/**
	 * Der Benutzer wählt eine Zeile; ungespeicherte Änderungen werden vorher erfragt.
	 */
	private void zeileGewaehlt(ListSelectionEvent pEvent)
	{
		int lZeile = iListe.getSelectedRow();
		if (iIgnoreAuswahl || pEvent.getValueIsAdjusting() || lZeile < 0 || iZeilen.get(lZeile) == getCurrentDetailData())
		{
			return;
		}
		Long lZielId = iZeilen.get(lZeile).getId();
		if (controller.checkSaveAndContinue())
		{
			// nach einem Speichern sind die Zeilen neu gelesen
			for (int i = 0; i < iZeilen.size(); i++)
			{
				if (iZeilen.get(i).getId().equals(lZielId))
				{
					waehleZeile(i);
				}
			}
			controller.updateMask();
			return;
		}
		int lBisher = iZeilen.indexOf(getCurrentDetailData());
		iIgnoreAuswahl = true;
		if (lBisher < 0)
		{
			iListe.clearSelection();
		}
		else
		{
			iListe.setRowSelectionInterval(lBisher, lBisher);
		}
		iIgnoreAuswahl = false;
	}

	public void newDetailData()
	{
		waehleZeile(-1);
		iAuswahlId = null;
		super.newDetailData();
	}

	/**
	 * Die zu speichernde Zeile gehört der Kasse und dem Verfahren.
	 */
	public BusinessObject getSaveDetailData() throws Exception
	{
		BusinessObject lZeile = super.getSaveDetailData();
		iZuSpeichern = lZeile;
		if (lZeile != null)
		{
			lZeile.setValue(iKasseSpalte, getKassenController().getKasse());
			lZeile.setValue(iVerfahrenSpalte, getKassenController().getVerfahren());
		}
		return lZeile;
	}

	private class ZeilenModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public int getRowCount()
		{
			return iZeilen.size();
		}

		public int getColumnCount()
		{
			return iSpalten.length;
		}

		public String getColumnName(int pSpalte)
		{
			return resources.getString(iLabelKeys[pSpalte]);
		}

		public Object getValueAt(int pZeile, int pSpalte)
		{
			Object lWert = iZeilen.get(pZeile).getValue(iSpalten[pSpalte]);
			if (lWert instanceof Person)
			{
				return ((Person)lWert).getNachnameVorname();
			}
			if (lWert instanceof DanDate)
			{
				return ((DanDate)lWert).toDateString();
			}
			return lWert == null ? "" : lWert.toString();
		}
	}
}
