package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicZeilenPanel;
import dan.database.metaData.ColumnDescription;
import dan.gui.DanButton;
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

/**
 * Register der Klienten-Maske mit einer Liste von Zeilen des Bewohners (z.B. seine Beziehungen zu Kassen oder
 * Angehörigen) und darunter den Feldern der gewählten Zeile. Die Zeilen liest das BewohnerModel beim Wechsel auf
 * das Register; Neu, Speichern und Löschen der Maske wirken auf die gewählte Zeile. In einem Eingabedialog
 * (Historien) zeigt das Panel die Zeilen des aktuellen Bewohners ebenso.
 */
public abstract class BewohnerRegisterPanel extends BasicZeilenPanel
{
	private static final long serialVersionUID = 1L;

	private final String iBewohnerSpalte;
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
		super(pController, pResources, pKlasse, pFelder);
		setRegisterNr(pRegisterNr);
		iBewohnerSpalte = pBewohnerSpalte;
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
		addListe(new Dimension(600, 160), 4);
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

	protected BasicComponent createComponent(BasicTable pTable, String pSpalte, String pLabel, Long pPersonentyp)
	{
		return createComponent(controller, pTable, pSpalte, pLabel, pPersonentyp, this);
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

	protected ArrayList<? extends BusinessObject> leseZeilen(BusinessObject pBewohner) throws Exception
	{
		return getZeilen((Bewohner) pBewohner);
	}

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
			iGespeichert = null;
		}
		super.setBusinessObject(lBewohner);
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
		if (iDialog != null && (lGeladen || getZeilen().isEmpty()))
		{
			newDetailData();
		}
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
		return lZeile;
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
		String lText = BewohnerAuswahlComboBoxModel.getText(pWert);
		return DanUtil.isEmpty(lText) ? "" : lText;
	}
}
