package dan.controlling.basic;

import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.DanConnection;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanEditElement;
import dan.gui.DanPanel;
import dan.stammdaten.businessObjects.BusinessObject;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Detailbereich einer Maske (oder ein Register davon). Die Elemente ({@link BasicComponent}) kommen aus den
 * Methoden {@link #getBasicPanels()}, {@link #getBasicFields()} (Spalten des Haupt-Objekts),
 * {@link #getBasicOtherFields()} (nicht gebunden) und {@link #getBasicDetailFields()} (Spalten des Detail-Objekts);
 * {@link #buildBasicComponents()} sammelt sie, {@link #buildBasicComponentsGUI()} setzt sie nach ihrer Lage ins
 * Panel. Gebundene Elemente zeigen die Spalte mit ihrem Namen ({@link #setBusinessObject(BusinessObject)},
 * {@link #setDetailData(BusinessObject)}) und schreiben sie beim Speichern zurück ({@link #getData(int,
 * BusinessObject)}). Register ({@link #addTabPanel(String, BasicPanel)}) sind wieder BasicPanels.
 */
public class BasicPanel extends DanPanel implements ActionListener, ChangeListener
{
	private static final long serialVersionUID = 1L;

	/** Elemente des Haupt-Objekts */
	public static final int COMP_MAIN = 0;
	/** Elemente des Detail-Objekts */
	public static final int COMP_DETAIL = 1;
	/** nicht gebundene Elemente */
	public static final int COMP_OTHER = 2;
	/** Panels, die weitere Elemente aufnehmen */
	public static final int COMP_PANEL = 3;

	protected final BasicController controller;
	protected final ResourceBundle resources;
	/** die Register des Panels, null ohne */
	protected BasicRegisterPane basicRegisterPane;
	/** true: Registerwechsel werden nicht verarbeitet */
	protected boolean ignoreStateChange;

	private final LinkedHashMap<String, BasicComponent> iComponents = new LinkedHashMap<String, BasicComponent>();
	private final LinkedHashMap<String, Integer> iGruppen = new LinkedHashMap<String, Integer>();
	private final EventListenerList iListener = new EventListenerList();
	private BasicTable iMainTable;
	private BasicTable iDetailTable;
	private BasicPanel iParentPanel;
	private int iRegisterNr = -1;
	private BusinessObject iBusinessObject;
	private BusinessObject iCurrentDetailData;

	public BasicPanel(BasicController pController, ResourceBundle pResources)
	{
		controller = pController;
		resources = pResources;
	}

	protected DanConnection getDanConnection()
	{
		return controller.getDanConnection();
	}

	public String getHelpId()
	{
		return null;
	}

	public void setRegisterNr(int pRegisterNr)
	{
		iRegisterNr = pRegisterNr;
	}

	/**
	 * @return Nummer des Registers für die Rechte ({@link BasicController#setBasicRegisterRecht}), -1 ohne
	 */
	public int getRegisterNr()
	{
		return iRegisterNr;
	}

	public void setParentPanel(BasicPanel pParentPanel)
	{
		iParentPanel = pParentPanel;
	}

	public BasicPanel getParentPanel()
	{
		return iParentPanel;
	}

	/**
	 * Darf in diesem Panel geändert werden (Recht seines Registers, sonst das des aktiven Registers)?
	 */
	public boolean isModifyAllowed()
	{
		return iRegisterNr >= 0 ? controller.isModifyAllowed(iRegisterNr) : controller.isModifyAllowed();
	}

	// ---------------------------------------------------------------- Ereignisse

	public void addActionListener(ActionListener pListener)
	{
		iListener.add(ActionListener.class, pListener);
	}

	/**
	 * Ein Element wurde geändert: ist es an das Haupt- oder Detail-Objekt gebunden, gilt dieses als geändert; die
	 * angemeldeten Listener werden benachrichtigt.
	 */
	public void actionPerformed(ActionEvent pEvent)
	{
		if (controller.ignoreSaveEvents())
		{
			return;
		}
		Object lQuelle = pEvent == null ? null : pEvent.getSource();
		for (BasicComponent lComponent : iComponents.values())
		{
			if (lComponent.getComponent() == lQuelle && lComponent.isBound())
			{
				if (getGruppe(lComponent) == COMP_MAIN)
				{
					controller.setSaveButtonStatus(true);
				}
				else if (getGruppe(lComponent) == COMP_DETAIL)
				{
					controller.setSaveDetailDataButtonStatus(true);
				}
			}
		}
		for (ActionListener lListener : iListener.getListeners(ActionListener.class))
		{
			lListener.actionPerformed(pEvent);
		}
	}

	// ---------------------------------------------------------------- Elemente

	/** Panels für weitere Elemente (Namen mit PANEL_) */
	protected ArrayList<BasicComponent> getBasicPanels() throws Exception
	{
		return new ArrayList<BasicComponent>();
	}

	/** Tabelle des Haupt-Objekts */
	protected BasicTable getBasicTable()
	{
		return null;
	}

	/** Elemente des Haupt-Objekts */
	protected ArrayList<BasicComponent> getBasicFields() throws Exception
	{
		return new ArrayList<BasicComponent>();
	}

	/** Elemente, die nicht an eine Spalte gebunden sind */
	protected ArrayList<BasicComponent> getBasicOtherFields() throws Exception
	{
		return new ArrayList<BasicComponent>();
	}

	/** Tabelle des Detail-Objekts */
	protected BasicTable getBasicDetailTable()
	{
		return null;
	}

	/** Elemente des Detail-Objekts */
	protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception
	{
		return new ArrayList<BasicComponent>();
	}

	/**
	 * Sammelt die Elemente aus den Methoden getBasic...().
	 */
	protected void buildBasicComponents() throws Exception
	{
		iComponents.clear();
		iGruppen.clear();
		iMainTable = getBasicTable();
		iDetailTable = getBasicDetailTable();
		addComponents(getBasicPanels(), COMP_PANEL);
		addComponents(getBasicFields(), COMP_MAIN);
		addComponents(getBasicOtherFields(), COMP_OTHER);
		addComponents(getBasicDetailFields(), COMP_DETAIL);
	}

	private void addComponents(ArrayList<BasicComponent> pListe, int pGruppe)
	{
		for (BasicComponent lComponent : pListe)
		{
			iComponents.put(lComponent.getName(), lComponent);
			iGruppen.put(lComponent.getName(), Integer.valueOf(pGruppe));
			if ((pGruppe == COMP_MAIN || pGruppe == COMP_DETAIL) && lComponent.isBound() && lComponent.getComponent() != null)
			{
				meldeTippen(lComponent.getComponent(), pGruppe);
			}
			if (pGruppe == COMP_MAIN && iMainTable == null)
			{
				iMainTable = lComponent.getTable();
			}
			if (pGruppe == COMP_DETAIL && iDetailTable == null)
			{
				iDetailTable = lComponent.getTable();
			}
		}
	}

	/**
	 * Schon das Tippen in ein Textfeld des Elements gilt als Änderung (das Feld selbst meldet sie erst beim
	 * Verlassen), damit Speichern gleich nach der Eingabe möglich ist.
	 */
	private void meldeTippen(java.awt.Component pComponent, int pGruppe)
	{
		if (pComponent instanceof javax.swing.text.JTextComponent)
		{
			pComponent.addKeyListener(new java.awt.event.KeyAdapter()
			{
				@Override
				public void keyTyped(java.awt.event.KeyEvent pEvent)
				{
					char lZeichen = pEvent.getKeyChar();
					if (((javax.swing.text.JTextComponent)pComponent).isEditable() && !pEvent.isControlDown()
							&& (!Character.isISOControl(lZeichen) || lZeichen == '\b' || lZeichen == 127))
					{
						if (pGruppe == COMP_MAIN)
						{
							controller.setSaveButtonStatus(true);
						}
						else
						{
							controller.setSaveDetailDataButtonStatus(true);
						}
					}
				}
			});
		}
		else if (pComponent instanceof java.awt.Container)
		{
			for (java.awt.Component lKind : ((java.awt.Container)pComponent).getComponents())
			{
				meldeTippen(lKind, pGruppe);
			}
		}
	}

	private int getGruppe(BasicComponent pComponent)
	{
		Integer lGruppe = iGruppen.get(pComponent.getName());
		return lGruppe == null ? COMP_OTHER : lGruppe.intValue();
	}

	/**
	 * Fügt die Elemente mit Lage ({@link BasicComponent#setGridbag}) ins Panel bzw. in ihr PANEL_-Element ein.
	 */
	protected void buildBasicComponentsGUI()
	{
		for (BasicComponent lComponent : iComponents.values())
		{
			if (!lComponent.isMitGridbag())
			{
				continue;
			}
			int[] lLage = lComponent.getGridbag();
			DanPanel lPanel = getZielPanel(lComponent.getGridbagPanel());
			if (lComponent.getGridbagFeldPanel() != null || lComponent.getGridbagFeld() != null)
			{
				int[] lFeld = lComponent.getGridbagFeld();
				if (lComponent.getLabel() != null)
				{
					lPanel.addToPanel(lComponent.getLabel(), lLage[0], lLage[1], lLage[2], lLage[3], lLage[4]);
				}
				getZielPanel(lComponent.getGridbagFeldPanel()).addToPanel(lComponent.getComponent(), lFeld[0], lFeld[1], lFeld[2], lFeld[3], lFeld[4]);
			}
			else if (lComponent.getLabel() != null)
			{
				lPanel.addToPanel(lComponent.getLabel(), lLage[0], lLage[1], 1, lLage[3], NONE);
				lPanel.addToPanel(lComponent.getComponent(), lLage[0] + 1, lLage[1], lLage[2], lLage[3], lLage[4]);
			}
			else
			{
				lPanel.addToPanel(lComponent.getComponent(), lLage[0], lLage[1], lLage[2], lLage[3], lLage[4]);
			}
		}
	}

	private DanPanel getZielPanel(String pName)
	{
		if (pName == null)
		{
			return this;
		}
		BasicComponent lPanel = iComponents.get(pName);
		if (lPanel == null || !(lPanel.getComponent() instanceof DanPanel))
		{
			throw new IllegalStateException("Kein Panel " + pName + " in " + getClass().getName());
		}
		return (DanPanel)lPanel.getComponent();
	}

	/**
	 * Schließt das Layout ab: der Inhalt steht oben links.
	 */
	protected void finishDefaultPanelOld()
	{
		add(Box.createHorizontalGlue(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, GridBagConstraints.REMAINDER, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		finishPanelVertically();
	}

	/**
	 * @return das Element mit dem Namen, null wenn keines
	 */
	public BasicComponent getBasicField(String pName)
	{
		return iComponents.get(pName);
	}

	/**
	 * @return das Eingabeelement des Elements mit dem Namen
	 */
	@SuppressWarnings("unchecked")
	public <T extends JComponent & DanEditElement> T getBasicEditElement(String pName)
	{
		BasicComponent lComponent = iComponents.get(pName);
		return lComponent == null ? null : (T)lComponent.getComponent();
	}

	/**
	 * Alle Elemente einer Gruppe (COMP_...).
	 */
	protected ArrayList<BasicComponent> getBasicComponents(int pGruppe)
	{
		ArrayList<BasicComponent> lListe = new ArrayList<BasicComponent>();
		for (BasicComponent lComponent : iComponents.values())
		{
			if (getGruppe(lComponent) == pGruppe)
			{
				lListe.add(lComponent);
			}
		}
		return lListe;
	}

	/**
	 * Zeigt die Spalten des Objekts in den gebundenen Elementen der Gruppe.
	 */
	public void setData(int pGruppe, BusinessObject pBusinessObject)
	{
		for (BasicComponent lComponent : getBasicComponents(pGruppe))
		{
			if (lComponent.isBound())
			{
				lComponent.setPreferredValue(pBusinessObject == null ? null : pBusinessObject.getValue(lComponent.getName()));
			}
		}
	}

	/**
	 * Schreibt die Werte der gebundenen Elemente der Gruppe in das Objekt.
	 */
	public void getData(int pGruppe, BusinessObject pBusinessObject) throws Exception
	{
		for (BasicComponent lComponent : getBasicComponents(pGruppe))
		{
			if (lComponent.isBound())
			{
				pBusinessObject.setValue(lComponent.getName(), lComponent.getPreferredValue());
			}
		}
	}

	private void clearGruppe(int pGruppe, boolean pMitVorgabe)
	{
		for (BasicComponent lComponent : getBasicComponents(pGruppe))
		{
			if (lComponent.getEditElement() != null)
			{
				lComponent.clearValue(pMitVorgabe);
			}
		}
	}

	// ---------------------------------------------------------------- Register

	/**
	 * Fügt ein Register hinzu; das Registerfeld ({@link #basicRegisterPane}) fügt die Unterklasse selbst ins
	 * Layout ein.
	 */
	public void addTabPanel(String pTitel, BasicPanel pPanel)
	{
		if (basicRegisterPane == null)
		{
			basicRegisterPane = new BasicRegisterPane(controller, this);
		}
		if (pPanel.getParentPanel() == null)
		{
			pPanel.setParentPanel(this);
		}
		ignoreStateChange = true;
		try
		{
			basicRegisterPane.addTab(pTitel, pPanel);
		}
		finally
		{
			ignoreStateChange = false;
		}
	}

	public BasicPanel getTab(int pIndex)
	{
		return basicRegisterPane == null ? null : basicRegisterPane.getBasicPanelAt(pIndex);
	}

	/**
	 * @return das Register mit dem Titel, null wenn keines
	 */
	public BasicPanel getTab(String pTitel)
	{
		if (basicRegisterPane == null)
		{
			return null;
		}
		int lIndex = basicRegisterPane.indexOfTab(pTitel);
		return lIndex < 0 ? null : basicRegisterPane.getBasicPanelAt(lIndex);
	}

	/**
	 * @return das gewählte Register, ohne Register das Panel selbst
	 */
	public BasicPanel getTabSelected()
	{
		if (basicRegisterPane == null || basicRegisterPane.getSelectedBasicPanel() == null)
		{
			return this;
		}
		return basicRegisterPane.getSelectedBasicPanel();
	}

	public void setTabSelected(String pTitel)
	{
		if (basicRegisterPane != null && basicRegisterPane.indexOfTab(pTitel) >= 0)
		{
			basicRegisterPane.setSelectedIndex(basicRegisterPane.indexOfTab(pTitel));
		}
	}

	public void setTabSelected(int pIndex)
	{
		if (basicRegisterPane != null && pIndex < basicRegisterPane.getTabCount())
		{
			basicRegisterPane.setSelectedIndex(pIndex);
		}
	}

	public void setTabPanelEnabled(int pIndex, boolean pEnabled)
	{
		if (basicRegisterPane != null)
		{
			basicRegisterPane.setEnabledAt(pIndex, pEnabled);
		}
	}

	/**
	 * Registerwechsel: das neue Register zeigt das aktuelle Objekt (beim Hauptpanel der Maske mit den neu gelesenen
	 * Daten des Registers).
	 */
	public void stateChanged(ChangeEvent pEvent)
	{
		if (ignoreStateChange || basicRegisterPane == null || basicRegisterPane.getSelectedIndex() < 0)
		{
			return;
		}
		boolean lIgnoreVorher = controller.ignoreSaveEvents();
		controller.getToolbarStatus().holdRestore();
		controller.setIgnoreSaveEvents(true);
		try
		{
			if (controller.getBasicPanel() == this)
			{
				controller.setCurrentActivatedTab(basicRegisterPane.getTitleAt(basicRegisterPane.getSelectedIndex()));
				controller.readDetailData();
			}
			getTabSelected().setBusinessObject(controller.getCurrentBusinessObject());
			updatePanel(isModifyAllowed());
			resetFocusOrder();
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
		finally
		{
			controller.setIgnoreSaveEvents(lIgnoreVorher);
			controller.getToolbarStatus().freeRestore();
		}
	}

	/**
	 * Die Tabulator-Reihenfolge folgt wieder der Lage der Elemente.
	 */
	public void resetFocusOrder()
	{
		BasicPanel lPanel = getTabSelected();
		lPanel.setFocusCycleRoot(true);
		lPanel.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
	}

	/**
	 * Setzt den Fokus auf das erste änderbare Element.
	 */
	public void requestFirstFieldFocus()
	{
		BasicPanel lPanel = getTabSelected();
		for (BasicComponent lComponent : lPanel.iComponents.values())
		{
			if (lComponent.getEditElement() != null && lComponent.getComponent().isEnabled() && lComponent.getComponent().isShowing())
			{
				lComponent.getComponent().requestFocusInWindow();
				return;
			}
		}
	}

	// ---------------------------------------------------------------- Daten

	/**
	 * Zeigt das Objekt (null leert das Panel); bei Registern im gewählten Register.
	 */
	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		iBusinessObject = pBusinessObject;
		iCurrentDetailData = null;
		if (pBusinessObject == null)
		{
			clearAll();
		}
		else
		{
			setData(COMP_MAIN, pBusinessObject);
			clearGruppe(COMP_DETAIL, false);
		}
		if (basicRegisterPane != null)
		{
			basicRegisterPane.setBusinessObject(pBusinessObject);
		}
	}

	/**
	 * @return das angezeigte Haupt-Objekt
	 */
	public BusinessObject getCurrentBusinessObject()
	{
		return iBusinessObject;
	}

	/**
	 * Leert das Panel für ein neues Objekt und setzt die Vorgabewerte; bei Registern wird das erste gewählt.
	 */
	public void newBusinessObject()
	{
		iBusinessObject = null;
		iCurrentDetailData = null;
		clearAll();
		clearGruppe(COMP_MAIN, true);
		if (basicRegisterPane != null && basicRegisterPane.getTabCount() > 0)
		{
			setTabSelected(0);
			getTabSelected().newBusinessObject();
		}
	}

	/**
	 * Leert alle Elemente (und alle Register).
	 */
	public void clearAll()
	{
		clearGruppe(COMP_MAIN, false);
		clearGruppe(COMP_DETAIL, false);
		clearGruppe(COMP_OTHER, false);
		if (basicRegisterPane != null)
		{
			basicRegisterPane.clearAll();
		}
	}

	/**
	 * Hat das Panel (bzw. sein gewähltes Register) eigene Detail-Objekte?
	 */
	public boolean hasDetailData()
	{
		if (basicRegisterPane != null && getTabSelected() != this)
		{
			return getTabSelected().hasDetailData();
		}
		return !getBasicComponents(COMP_DETAIL).isEmpty();
	}

	/**
	 * Zeigt das Detail-Objekt in den Detail-Elementen.
	 */
	public void setDetailData(BusinessObject pDetailData)
	{
		iCurrentDetailData = pDetailData;
		setData(COMP_DETAIL, pDetailData);
	}

	/**
	 * Leert die Detail-Elemente für ein neues Detail-Objekt (mit den Vorgabewerten).
	 */
	public void clearDetailData()
	{
		iCurrentDetailData = null;
		clearGruppe(COMP_DETAIL, true);
	}

	public void newDetailData()
	{
		if (basicRegisterPane != null && getTabSelected() != this)
		{
			getTabSelected().newDetailData();
			return;
		}
		clearDetailData();
		for (BasicComponent lComponent : getBasicComponents(COMP_DETAIL))
		{
			if (lComponent.getEditElement() != null && lComponent.getComponent().isEnabled())
			{
				lComponent.getComponent().requestFocusInWindow();
				break;
			}
		}
	}

	/**
	 * @return das angezeigte Detail-Objekt (bei Registern das des gewählten)
	 */
	public BusinessObject getCurrentDetailData()
	{
		if (basicRegisterPane != null && getTabSelected() != this)
		{
			return getTabSelected().getCurrentDetailData();
		}
		return iCurrentDetailData;
	}

	/**
	 * Das zu speichernde Haupt-Objekt: eine Kopie des angezeigten (neu: ein neues) mit den Werten der gebundenen
	 * Elemente; null, wenn das Panel keine hat.
	 */
	public BusinessObject getSaveData() throws Exception
	{
		if (basicRegisterPane != null && getTabSelected() != this && getBasicComponents(COMP_MAIN).isEmpty())
		{
			return getTabSelected().getSaveData();
		}
		if (iMainTable == null)
		{
			return null;
		}
		BusinessObject lObject = iBusinessObject != null ? (BusinessObject)iBusinessObject.clone() : iMainTable.createBusinessObject();
		getData(COMP_MAIN, lObject);
		return lObject;
	}

	/**
	 * Das zu speichernde Detail-Objekt aus den Detail-Elementen; null ohne Detail-Elemente.
	 */
	public BusinessObject getSaveDetailData() throws Exception
	{
		if (basicRegisterPane != null && getTabSelected() != this)
		{
			return getTabSelected().getSaveDetailData();
		}
		if (iDetailTable == null)
		{
			return null;
		}
		BusinessObject lObject = iCurrentDetailData != null ? (BusinessObject)iCurrentDetailData.clone() : iDetailTable.createBusinessObject();
		getData(COMP_DETAIL, lObject);
		return lObject;
	}

	/**
	 * Weitere zu speichernde Objekte des Panels (z.B. Parameter).
	 */
	public ArrayList<? extends BusinessObject> getSaveDetailDataList() throws Exception
	{
		if (basicRegisterPane != null && getTabSelected() != this)
		{
			return getTabSelected().getSaveDetailDataList();
		}
		return new ArrayList<BusinessObject>();
	}

	/**
	 * Prüfungen vor dem Speichern des Objekts.
	 * 
	 * @throws Exception z.B. eine DanAbbruchException, wenn der Benutzer nach einer Rückfrage abbricht
	 */
	public void checkCurrentRegister(Object pData, Object pTransactionParameter) throws Exception
	{
		if (basicRegisterPane != null && getTabSelected() != this)
		{
			getTabSelected().checkCurrentRegister(pData, pTransactionParameter);
		}
	}

	/**
	 * Aktiviert die Elemente nach dem Änderungsrecht.
	 */
	public void updatePanel(boolean pModify)
	{
		for (BasicComponent lComponent : iComponents.values())
		{
			lComponent.setEnabled(pModify);
		}
		if (basicRegisterPane != null)
		{
			basicRegisterPane.updatePanel(pModify);
		}
	}

	/**
	 * Setzt die eigenen Schaltflächen des Panels nach dem Zustand des Controllers (mit denen der Maske); für
	 * Ableitungen.
	 */
	protected void updateToolbar()
	{
	}

	/**
	 * Setzt den Fokus auf das Element der Spalte des Fehlers.
	 * 
	 * @return die Beschriftung des Elements (ohne Doppelpunkt), sonst der Spaltenname
	 */
	public String requestFieldFocus(DanFieldValidationException pEx)
	{
		BasicComponent lComponent = iComponents.get(pEx.getColumnName());
		if (lComponent == null && basicRegisterPane != null && getTabSelected() != this)
		{
			return getTabSelected().requestFieldFocus(pEx);
		}
		if (lComponent == null)
		{
			return pEx.getColumnName();
		}
		BasicPanel lRegister = this;
		while (lRegister.iParentPanel != null && lRegister.iParentPanel.basicRegisterPane != null)
		{
			lRegister.iParentPanel.basicRegisterPane.selectOhnePruefung(lRegister);
			lRegister = lRegister.iParentPanel;
		}
		lComponent.getComponent().requestFocusInWindow();
		if (lComponent.getLabel() == null)
		{
			return pEx.getColumnName();
		}
		String lText = lComponent.getLabel().getText();
		return lText.endsWith(":") ? lText.substring(0, lText.length() - 1) : lText;
	}

	/**
	 * Druckt den Inhalt des Panels; ohne eigenen Ausdruck den des gewählten Registers.
	 */
	public void printDetailData()
	{
		if (basicRegisterPane != null && getTabSelected() != this)
		{
			getTabSelected().printDetailData();
			return;
		}
		controller.showInformationMessageBox("F\u00fcr diesen Bereich gibt es keinen Ausdruck.");
	}
}
