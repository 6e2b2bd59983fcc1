package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.database.metaData.ColumnDescription;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;
import dan.util.DanUtil;
import dan.util.Geschlecht;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Register der Klienten-Maske mit einer Liste von Zeilen des Bewohners (z.B. seine Beziehungen zu Kassen oder
 * Angehörigen) und darunter den Feldern der gewählten Zeile. Die Zeilen liest das BewohnerModel beim Wechsel auf
 * das Register; Neu, Speichern und Löschen der Maske wirken auf die gewählte Zeile. In einem Eingabedialog
 * (Historien) zeigt das Panel die Zeilen des aktuellen Bewohners ebenso.
 */
public abstract class BewohnerRegisterPanel extends BasicInputDialogPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Ein Feld des Registers: Spalte, Schlüssel der Beschriftung im Bundle und bei Personen der Personentyp der
	 * Auswahlliste.
	 */
	protected static class Feld
	{
		final String iSpalte;
		final String iLabelKey;
		final Long iPersonentyp;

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
	private final String iBewohnerSpalte;
	private final Feld[] iFelder;
	private final ZeilenModel iZeilenModel = new ZeilenModel();
	private final JTable iListe;
	private ArrayList<? extends BusinessObject> iZeilen = new ArrayList<BusinessObject>();
	private Long iAuswahlId;
	/** die zuletzt zum Speichern gelieferte Zeile; nach dem Speichern wird sie gewählt */
	private BusinessObject iGespeichert;
	private boolean iIgnoreAuswahl;
	/** Spalte der Fibu-Nummer der Zeile, null ohne */
	protected String iFibuSpalte;
	private Object iLetzteFibuNr;
	/** nächste freie Zeile des Layouts unter den Feldern */
	protected int iNaechsteZeile;

	/**
	 * @param pRegisterNr Nummer des Registers für die Rechte (BewohnerController.RECHT_...)
	 * @param pBewohnerSpalte Spalte der Zeilen, die auf den Bewohner verweist
	 */
	protected BewohnerRegisterPanel(BasicController pController, ResourceBundle pResources, int pRegisterNr,
		Class<? extends BusinessObject> pKlasse, String pBewohnerSpalte, Feld... pFelder)
	{
		super(pController, pResources);
		setRegisterNr(pRegisterNr);
		iTable = new BasicTable(pController, pKlasse);
		iBewohnerSpalte = pBewohnerSpalte;
		iFelder = pFelder;
		iListe = new JTable(iZeilenModel);
		try
		{
			buildBasicComponents();
			jbInit();
		}
		catch (Exception lEx)
		{
			controller.findAndShowErrorMessage(lEx);
		}
	}

	private void jbInit()
	{
		initDefaultLayout();
		iListe.setName("LOCAL_LISTE");
		iListe.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		iListe.getSelectionModel().addListSelectionListener(this::zeileGewaehlt);
		JScrollPane lScroll = new JScrollPane(iListe);
		lScroll.setPreferredSize(new Dimension(600, 160));
		addToPanel(lScroll, 0, 0, 4, DanPanel.BOTH);
		int lNr = 0;
		for (BasicComponent lComponent : getBasicComponents(COMP_DETAIL))
		{
			addToPanel(lComponent, (lNr % 2) * 2, 1 + lNr / 2);
			lNr++;
		}
		iNaechsteZeile = 2 + lNr / 2;
		// die Adressen-Maske der Person der Zeile (Angehöriger, Arzt, Kasse ...)
		for (Feld lFeld : iFelder)
		{
			if (lFeld.iPersonentyp != null && !Person.PTYP_AUFENTHALTSORT.equals(lFeld.iPersonentyp))
			{
				DanButton lAdresse = GUIFactory.getButtonText(true, resources.getString("button.adresseBearbeiten"), pE -> adresseBearbeiten(lFeld));
				lAdresse.setName("LOCAL_ADRESSE_" + lFeld.iSpalte);
				addToPanel(lAdresse, 0, iNaechsteZeile++, 2, NONE);
				break;
			}
		}
	}

	/**
	 * Öffnet die Adressen-Maske der im Feld gewählten Person; ohne gewählte Person die Maske ihres Personentyps
	 * ohne Auswahl (z.B. um die Person anzulegen). Ungespeicherte Änderungen werden vorher erfragt.
	 */
	private void adresseBearbeiten(Feld pFeld)
	{
		if (!controller.checkSaveAndContinue())
		{
			return;
		}
		Object lPerson = getBasicEditElement(pFeld.iSpalte).getPreferredValue();
		getBewohnerController().getAdressenBearbeiten(lPerson instanceof BusinessObject ? ((BusinessObject) lPerson).getId() : Long.valueOf(0),
			pFeld.iPersonentyp);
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
			lListe.add(createComponent(controller, iTable, lFeld.iSpalte, resources.getString(lFeld.iLabelKey), lFeld.iPersonentyp, this));
		}
		return lListe;
	}

	/**
	 * Element für die Spalte: bei Verweisen auf andere Tabellen eine Auswahlliste ihrer Einträge (bei Personen des
	 * Personentyps), beim Geschlecht die Auswahl männlich/weiblich, sonst das Element nach dem Datentyp.
	 */
	public static BasicComponent createComponent(BasicController pController, BasicTable pTable, String pSpalte, String pLabel, Long pPersonentyp,
		ActionListener pListener)
	{
		ColumnDescription lColumn = pTable.getColumn(pSpalte);
		Class lTyp = lColumn == null ? null : lColumn.getDatentyp();
		if (lTyp != null && BusinessObject.class.isAssignableFrom(lTyp))
		{
			return new BasicComponent(pTable, BewohnerAuswahlComboBoxModel.createComboBox(pController, lTyp, pPersonentyp, pListener), pLabel, pSpalte);
		}
		if (Geschlecht.class.equals(lTyp))
		{
			DanMutableComboBoxModel lModel = new DanMutableComboBoxModel(pController, true, false)
			{
				private static final long serialVersionUID = 1L;

				protected void requeryInternal()
				{
					reDoBaseRequery();
					addElement(Geschlecht.MAENNLICH);
					addElement(Geschlecht.WEIBLICH);
				}
			};
			return new BasicComponent(pTable, GUIFactory.getFieldComboBox2(lModel, 100, pListener), pLabel, pSpalte);
		}
		return new BasicComponent(pTable, pLabel, pSpalte, pListener);
	}

	/**
	 * Die Zeilen des Bewohners, wie das Modell sie zuletzt gelesen hat.
	 */
	protected abstract ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner) throws Exception;

	protected BewohnerController getBewohnerController()
	{
		return (BewohnerController) controller;
	}

	/**
	 * Zeigt die Zeilen des Bewohners (im Dialog nach dem Speichern einer Zeile: des aktuellen Bewohners).
	 */
	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		Bewohner lBewohner = pBusinessObject instanceof Bewohner || pBusinessObject == null ? (Bewohner) pBusinessObject
			: (Bewohner) controller.getCurrentBusinessObject();
		if (pBusinessObject != null && pBusinessObject != lBewohner)
		{
			iAuswahlId = pBusinessObject.getId();
		}
		else if (iGespeichert != null && iGespeichert.getId() != null)
		{
			iAuswahlId = iGespeichert.getId();
		}
		iGespeichert = null;
		super.setBusinessObject(lBewohner);
		try
		{
			iZeilen = lBewohner == null ? new ArrayList<BusinessObject>() : getZeilen(lBewohner);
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

	public void setDetailData(BusinessObject pDetailData)
	{
		super.setDetailData(pDetailData);
		iLetzteFibuNr = iFibuSpalte == null || pDetailData == null ? null : pDetailData.getValue(iFibuSpalte);
	}

	/**
	 * Setzt die Fibu-Nummer der Zeile auf den Wert vor der Änderung zurück.
	 */
	public void restoreLastFibuNr()
	{
		if (iFibuSpalte != null && getBasicField(iFibuSpalte) != null)
		{
			getBasicField(iFibuSpalte).setPreferredValue(iLetzteFibuNr);
		}
	}

	/**
	 * Neuer Bewohner: keine Zeilen. Im Dialog beim Öffnen die Zeilen des aktuellen Bewohners (die erste gewählt),
	 * danach eine neue Zeile.
	 */
	public void newBusinessObject()
	{
		boolean lGeladen = getCurrentBusinessObject() != null;
		setBusinessObject(iDialog == null ? null : controller.getCurrentBusinessObject());
		if (iDialog != null && (lGeladen || iZeilen.isEmpty()))
		{
			newDetailData();
		}
	}

	public void newDetailData()
	{
		waehleZeile(-1);
		iAuswahlId = null;
		super.newDetailData();
	}

	/**
	 * Die zu speichernde Zeile; sie gehört dem angezeigten Bewohner.
	 */
	public BusinessObject getSaveDetailData() throws Exception
	{
		BusinessObject lZeile = super.getSaveDetailData();
		if (lZeile != null)
		{
			lZeile.setValue(iBewohnerSpalte, controller.getCurrentBusinessObject());
		}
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

	/**
	 * Text eines Wertes in der Liste.
	 */
	protected String getListenText(Object pWert)
	{
		if (pWert instanceof Boolean)
		{
			return ((Boolean) pWert).booleanValue() ? "ja" : "nein";
		}
		return BewohnerAuswahlComboBoxModel.getText(pWert);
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
			Object lWert = iZeilen.get(pZeile).getValue(iFelder[pSpalte].iSpalte);
			return DanUtil.isEmpty(getListenText(lWert)) ? "" : getListenText(lWert);
		}
	}
}
