package dan.controlling.basic.dialog;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.gui.DanPanel;
import dan.stammdaten.businessObjects.BusinessObject;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Die Zeilen zum Haupt-Objekt (z.B. eines Bewohners oder einer Kasse) als Liste, darunter die Felder der gewählten
 * Zeile. Neu, Speichern und Löschen der Maske wirken auf die gewählte Zeile; nach dem Speichern wird die gespeicherte
 * Zeile gewählt.
 */
public abstract class BasicZeilenPanel extends BasicInputDialogPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Ein Feld der Zeilen: Spalte, Schlüssel der Beschriftung im Bundle und bei Personen der Personentyp der
	 * Auswahlliste.
	 */
	public static class Feld
	{
		public final String iSpalte;
		public final String iLabelKey;
		public final Long iPersonentyp;

		public Feld(String pSpalte, String pLabelKey)
		{
			this(pSpalte, pLabelKey, null);
		}

		public Feld(String pSpalte, String pLabelKey, Long pPersonentyp)
		{
			iSpalte = pSpalte;
			iLabelKey = pLabelKey;
			iPersonentyp = pPersonentyp;
		}
	}

	private final BasicTable iTable;
	protected final Feld[] iFelder;
	private final ZeilenModel iZeilenModel = new ZeilenModel();
	private final JTable iListe;
	private ArrayList<? extends BusinessObject> iZeilen = new ArrayList<BusinessObject>();
	protected Long iAuswahlId;
	/** die zuletzt zum Speichern gelieferte Zeile; nach dem Speichern wird sie gewählt */
	protected BusinessObject iGespeichert;
	private boolean iIgnoreAuswahl;

	protected BasicZeilenPanel(BasicController pController, ResourceBundle pResources, Class<? extends BusinessObject> pKlasse, Feld... pFelder)
	{
		super(pController, pResources);
		iTable = new BasicTable(pController, pKlasse);
		iFelder = pFelder;
		iListe = new JTable(iZeilenModel);
	}

	/**
	 * Legt die Liste oben in das Panel, über pBreite Spalten des Layouts.
	 */
	protected void addListe(Dimension pGroesse, int pBreite)
	{
		iListe.setName("LOCAL_LISTE");
		iListe.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		iListe.getSelectionModel().addListSelectionListener(this::zeileGewaehlt);
		JScrollPane lScroll = new JScrollPane(iListe);
		lScroll.setPreferredSize(pGroesse);
		addToPanel(lScroll, 0, 0, pBreite, DanPanel.BOTH);
	}

	protected BasicTable getBasicDetailTable()
	{
		return iTable;
	}

	protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception
	{
		ArrayList<BasicComponent> lListe = new ArrayList<BasicComponent>();
		for (Feld lFeld : iFelder)
		{
			lListe.add(createComponent(iTable, lFeld.iSpalte, resources.getString(lFeld.iLabelKey), lFeld.iPersonentyp));
		}
		return lListe;
	}

	/**
	 * Element für die Spalte; Unterklassen ersetzen es z.B. durch eine Auswahlliste.
	 */
	protected BasicComponent createComponent(BasicTable pTable, String pSpalte, String pLabel, Long pPersonentyp)
	{
		return new BasicComponent(pTable, pLabel, pSpalte, this);
	}

	/**
	 * Die Zeilen zum Haupt-Objekt.
	 */
	protected abstract ArrayList<? extends BusinessObject> leseZeilen(BusinessObject pBusinessObject) throws Exception;

	/**
	 * Text eines Wertes in der Liste.
	 */
	protected abstract String getListenText(Object pWert);

	/**
	 * Zeigt die Zeilen zum Haupt-Objekt; gewählt ist die zuletzt gewählte oder gespeicherte (sonst die erste).
	 */
	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		if (iGespeichert != null && iGespeichert.getId() != null)
		{
			iAuswahlId = iGespeichert.getId();
		}
		iGespeichert = null;
		super.setBusinessObject(pBusinessObject);
		try
		{
			iZeilen = pBusinessObject == null ? null : leseZeilen(pBusinessObject);
			if (iZeilen == null)
			{
				iZeilen = new ArrayList<BusinessObject>();
			}
			for (BusinessObject lZeile : iZeilen)
			{
				for (Feld lFeld : iFelder)
				{
					if (lZeile.getValue(lFeld.iSpalte) instanceof BusinessObject)
					{
						((BusinessObject) lZeile.getValue(lFeld.iSpalte)).readFallsSpalteNull(controller.getDanConnection());
					}
				}
			}
		}
		catch (Exception lEx)
		{
			iZeilen = new ArrayList<BusinessObject>();
			controller.findAndShowErrorMessage(lEx);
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
	 * Der Benutzer wählt eine Zeile; ungespeicherte Änderungen der bisherigen werden vorher erfragt.
	 */
	private void zeileGewaehlt(ListSelectionEvent pEvent)
	{
		int lZeile = iListe.getSelectedRow();
		if (iIgnoreAuswahl || pEvent.getValueIsAdjusting() || lZeile < 0 || iZeilen.get(lZeile) == getCurrentDetailData())
		{
			return;
		}
		BusinessObject lZiel = iZeilen.get(lZeile);
		if (controller.checkSaveAndContinue())
		{
			// nach dem Speichern sind die Zeilen neu gelesen
			for (int i = 0; i < iZeilen.size(); i++)
			{
				if (iZeilen.get(i) == lZiel || (lZiel.getId() != null && lZiel.getId().equals(iZeilen.get(i).getId())))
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
	 * Die zu speichernde Zeile; Unterklassen setzen ihren Bezug zum Haupt-Objekt.
	 */
	public BusinessObject getSaveDetailData() throws Exception
	{
		BusinessObject lZeile = super.getSaveDetailData();
		iGespeichert = lZeile;
		return lZeile;
	}

	/**
	 * Alle Zeilen der Liste.
	 */
	public ArrayList<? extends BusinessObject> getZeilen()
	{
		return iZeilen;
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
			return iFelder.length;
		}

		public String getColumnName(int pSpalte)
		{
			return resources.getString(iFelder[pSpalte].iLabelKey);
		}

		public Object getValueAt(int pZeile, int pSpalte)
		{
			return getListenText(iZeilen.get(pZeile).getValue(iFelder[pSpalte].iSpalte));
		}
	}
}
