package dan.stammdaten.adressen;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.gui.DanTextField;
import dan.stammdaten.businessObjects.BusinessObject;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Box;

/**
 * Adressdaten einer Person der {@link AdressenController}-Masken: Name, Vorname (bei juristischen Personen der
 * Namenszusatz), Anschrift, Telefon, Fax, E-Mail und ob sie aktuell ist. Die Felder sind an die Spalten der Person
 * gebunden; neben dem Namen steht der Knopf für Anschreiben (Serienbrief). Unterklassen setzen weitere Elemente in die
 * Spalten 10/20 (Beschriftung/Feld links) und 30/40 (rechts) ab Zeile 50.
 */
public class AdressenPanel extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	/** Breite der Beschriftungen links (Pixel) */
	protected int leftLabelWidth = 120;
	/** Breite der Beschriftungen rechts (Maske der Schrift) */
	protected int rightLabelWidth = 120;
	/** Texte der Adressmasken */
	protected final ResourceBundle iLocalResources;
	protected final AdressenController iAdressenController;

	private BasicComponent iName;
	private SerienbriefHandler iSerienbriefHandler;

	public AdressenPanel(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		iAdressenController = (AdressenController)pController;
		iLocalResources = AdressenController.getAdressenResources();
		try
		{
			initAdressenPanel();
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	private void initAdressenPanel() throws Exception
	{
		initDefaultLayout();
		buildBasicComponents();
		buildBasicComponentsGUI();
		iSerienbriefHandler = new SerienbriefHandler(controller, iName);
		addToPanel(iSerienbriefHandler.buildSerienbriefPanel(), 10, 0, 31, 1, HORIZONTAL);
		// der Inhalt steht oben, auch wenn Unterklassen weitere Zeilen anfügen
		add(Box.createVerticalGlue(), new GridBagConstraints(0, 1000, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Beschriftung der Spalte PERS_VORNAME.
	 */
	protected String getVornameLabel()
	{
		return iLocalResources.getString("adressen.label.vorname");
	}

	protected BasicTable getBasicTable()
	{
		return new BasicTable(controller, iAdressenController.getPersonKlasse());
	}

	protected ArrayList<BasicComponent> getBasicFields() throws Exception
	{
		BasicTable lTable = getBasicTable();
		ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();
		// der Name steht im Panel des Serienbriefs
		iName = new BasicComponent(lTable, iLocalResources.getString("adressen.label.name"), "PERS_NACHNAME", this);
		lList.add(iName);
		lList.add(feld(lTable, getVornameLabel(), "PERS_VORNAME", 10, 1));
		lList.add(feld(lTable, iLocalResources.getString("adressen.label.strasse"), "PERS_STRASSE", 10, 2));
		lList.add(feld(lTable, iLocalResources.getString("adressen.label.postleitzahl"), "PERS_POSTLEITZAHL", 10, 3));
		lList.add(feld(lTable, iLocalResources.getString("adressen.label.ort"), "PERS_ORT", 30, 3));
		lList.add(feld(lTable, iLocalResources.getString("adressen.label.telefon"), "TELEFON_DIENSTLICH", 10, 4));
		lList.add(feld(lTable, iLocalResources.getString("adressen.label.fax"), "FAX_DIENSTLICH", 30, 4));
		lList.add(feld(lTable, iLocalResources.getString("adressen.label.email"), "PERS_EMAIL", 10, 5));
		BasicComponent lAktuell = feld(lTable, iLocalResources.getString("adressen.label.aktuell"), "PERS_AKTUELL_KZ", 30, 5);
		lAktuell.setDefaultValue(Boolean.TRUE);
		lList.add(lAktuell);
		return lList;
	}

	/**
	 * Gebundenes Element der Spalte mit Beschriftung in Spalte pX und Feld in Spalte pX + 10.
	 */
	private BasicComponent feld(BasicTable pTable, String pLabel, String pColumn, int pX, int pY)
	{
		BasicComponent lComponent = new BasicComponent(pTable, pLabel, pColumn, this);
		lComponent.setGridbag(null, pX, pY, 1, 1, NONE, null, pX + 10, pY, 1, 1, HORIZONTAL);
		return lComponent;
	}

	/**
	 * Jede Änderung eines Feldes (auch der nicht gebundenen der Unterklassen) ändert die Person.
	 */
	public void actionPerformed(ActionEvent pEvent)
	{
		if (!controller.ignoreSaveEvents())
		{
			controller.setSaveButtonStatus(true);
		}
		super.actionPerformed(pEvent);
	}

	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		super.setBusinessObject(pBusinessObject);
		updateSerienbriefButton();
	}

	public void clearAll()
	{
		super.clearAll();
		updateSerienbriefButton();
	}

	/**
	 * Der Knopf für Anschreiben folgt dem Namen (der Handler hört auf Änderungen des Feldes).
	 */
	private void updateSerienbriefButton()
	{
		if (iName != null && iSerienbriefHandler != null)
		{
			boolean lIgnoreVorher = controller.ignoreSaveEvents();
			controller.setIgnoreSaveEvents(true);
			try
			{
				((DanTextField)iName.getEditElement()).postActionEvent();
			}
			finally
			{
				controller.setIgnoreSaveEvents(lIgnoreVorher);
			}
		}
	}

	public void updatePanel(boolean pModify)
	{
		super.updatePanel(pModify);
		updateSerienbriefButton();
	}
}
