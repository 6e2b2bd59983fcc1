package dan.controlling.basic;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicDialog;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.basic.display.BasicDisplay;
import dan.controlling.basic.display.BasicDisplayDialog;
import dan.controlling.basic.display.BasicDisplayFrame;
import dan.controlling.errorInfoHandling.DefaultDanDialogOptions;
import dan.controlling.errorInfoHandling.DefaultDanDialogOptionsNotSavedYesCancel;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.gui.comboBox.DanComboBox2;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.shared.AktuellComboBoxModel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Steuerung einer Maske: Liste der Business-Objects (Modell und Navigation), Detailbereich (Panel mit
 * Registern) und Fenster (Display). Der Konstruktor setzt nur die Texte; Modell, Panel, Fenster und Abschluss
 * baut {@link #buildMaske(DISPLAY_TYPE, Window)} auf (durch den ApplicationProgrammLauncher).
 * <p>
 * Ablauf: Auswahl in der Liste -&gt; {@link #setBusinessObject(BusinessObject)} -&gt; {@link #readDetailData()} -&gt;
 * Anzeige im Panel; Registerwechsel setzt {@link #currentActivatedTab}; Neu, Speichern, Abbrechen, Löschen und
 * Drucken wirken auf das aktive Register. Beim Speichern bedeutet eine {@link DanAbortException} "schon
 * gespeichert", eine {@link DanAbbruchException} "vom Benutzer abgebrochen".
 */
public abstract class BasicController extends AbstractController
{
	/** Darstellung der Maske */
	public enum DISPLAY_TYPE
	{
		/** inneres Fenster des Hauptfensters */
		FRAME,
		/** modaler Dialog */
		DIALOG,
		/** eigenes Fenster neben dem Hauptfenster (eines je Controller-Klasse) */
		ZUSATZFRAME
	}

	/**
	 * Eine laufende lange Arbeit mit eigenem Fenster (z.B. Fortschrittsanzeige).
	 */
	public interface ActiveProgress
	{
		Window getWindow();
	}

	/** nach dem Schließen eines Dialogs neu lesen, wenn im Dialog gespeichert wurde */
	public static final Integer DIALOG_CLOSE_REFRESH_NORMAL = Integer.valueOf(0);
	/** nach dem Schließen eines Dialogs immer neu lesen */
	public static final Integer DIALOG_CLOSE_REFRESH_ALLWAYS = Integer.valueOf(1);
	/** nach dem Schließen eines Dialogs nicht neu lesen */
	public static final Integer DIALOG_CLOSE_REFRESH_NEVER = Integer.valueOf(2);

	private static final String TITEL_NUR_LESEN = " (nur lesen)";

	protected BasicModel iBasicModel;
	protected BasicPanel iBasicPanel;
	protected BasicNavigation iBasicNavigation;
	/** Filter der Liste (aktuelle, ehemalige, alle), siehe {@link #activateBewohnerListFilter()} */
	protected DanComboBox2 iComboBoxFilter;
	/** Titel des aktiven Registers des Hauptpanels ("" ohne Register) */
	protected String currentActivatedTab = "";
	/** Fenster des gerade offenen Dialogs */
	protected Window currentWindow;
	/** Ergebnis des letzten Speicherns */
	protected boolean saveStatus;

	private DISPLAY_TYPE iDisplayType = DISPLAY_TYPE.FRAME;
	private Window iOwner;
	private BasicDisplay iBasicDisplay;
	private final BasicToolbar iToolbar = new BasicToolbar(this);
	private DanUserAuthorization iBasicRecht;
	private ArrayList iBasicRegisterRechte;
	private boolean iSaveButtonStatus;
	private boolean iSaveDetailDataButtonStatus;
	private boolean iSaveDetailDataListButtonStatus;
	private boolean iIgnoreSaveEvents;
	private boolean iIgnoreSaveDetailDataEvents;
	private boolean iNewData;
	private BasicDialog iCurrentDialog;
	private final ArrayList<BasicDialog> iDialogStapel = new ArrayList<BasicDialog>();
	private ActiveProgress iActiveProgressThread;
	private String iFilterVorgabe;

	protected BasicController(ResourceBundle pResources)
	{
		super(pResources);
	}

	// ---------------------------------------------------------------- Aufbau

	/**
	 * Baut Modell, Panel und Fenster auf, liest die Liste und schließt den Aufbau ab.
	 */
	public void buildMaske(DISPLAY_TYPE pDisplayType, Window pOwner) throws Exception
	{
		iDisplayType = pDisplayType == null ? DISPLAY_TYPE.FRAME : pDisplayType;
		iOwner = pOwner;
		setIgnoreSaveEvents(true);
		try
		{
			iBasicModel = buildModel();
			iBasicPanel = buildPanel();
			if (iBasicPanel.basicRegisterPane != null && iBasicPanel.basicRegisterPane.getSelectedIndex() >= 0)
			{
				setCurrentActivatedTab(iBasicPanel.basicRegisterPane.getTitleAt(iBasicPanel.basicRegisterPane.getSelectedIndex()));
			}
			iBasicNavigation = new BasicNavigation(this);
			iBasicNavigation.setVisible(isMitNavigation());
			iBasicDisplay = buildFrame();
			iBasicModel.setFilter(iFilterVorgabe);
			iBasicModel.requery();
			iBasicNavigation.updateNavigationPanelModel();
		}
		finally
		{
			setIgnoreSaveEvents(false);
		}
		selektiereIdOderSelectiereErsteWannNichtDa(null);
		buildFinish();
		updateMask();
	}

	protected abstract BasicModel buildModel() throws Exception;

	protected abstract BasicPanel buildPanel() throws Exception;

	/**
	 * Baut das Fenster nach der Darstellungsart.
	 */
	protected BasicDisplay buildFrame() throws Exception
	{
		switch (iDisplayType)
		{
			case DIALOG:
				return new BasicDisplayDialog(this, iOwner);
			case ZUSATZFRAME:
				BasicDisplayFrame lFrame = new BasicDisplayFrame(this);
				Application.getInstance().setFrameController(getClass(), this);
				return lFrame;
			default:
				return new BasicDisplayTab(this);
		}
	}

	/**
	 * Abschluss nach dem Aufbau (z.B. Filter setzen).
	 */
	protected void buildFinish() throws Exception
	{
	}

	/**
	 * Titel des Fensters: der Name aus dem {@link BasicDisplayTabNameChangeHandler}, sonst der Anzeigename der
	 * Tabelle des Modells.
	 */
	protected String buildFrameTitle()
	{
		BasicDisplayTabNameChangeHandler lHandler = buildBasicDisplayTabNameChangeHandler();
		if (lHandler != null)
		{
			return lHandler.getName();
		}
		return iBasicModel == null ? "" : iBasicModel.getTitel();
	}

	/**
	 * @return der Handler für den Namen der Maske, null ohne
	 */
	public BasicDisplayTabNameChangeHandler buildBasicDisplayTabNameChangeHandler()
	{
		return null;
	}

	/**
	 * Hat die Maske eine Liste zur Navigation?
	 */
	protected boolean isMitNavigation()
	{
		return true;
	}

	public BasicDisplay getBasicDisplay()
	{
		return iBasicDisplay;
	}

	public BasicModel getModel()
	{
		return iBasicModel;
	}

	public BasicPanel getBasicPanel()
	{
		return iBasicPanel;
	}

	public BasicNavigation getBasicNavigation()
	{
		return iBasicNavigation;
	}

	public BasicToolbar getToolbarStatus()
	{
		return iToolbar;
	}

	// ---------------------------------------------------------------- Fenster und Dialoge

	public Window getBasicWindow()
	{
		return getBasicWindow(true);
	}

	/**
	 * @param pMitDialog true: das Fenster eines offenen Dialogs, wenn es angezeigt wird
	 */
	public Window getBasicWindow(boolean pMitDialog)
	{
		if (pMitDialog && currentWindow != null && currentWindow.isShowing())
		{
			return currentWindow;
		}
		if (iBasicDisplay != null && iBasicDisplay.getWindow() != null)
		{
			return iBasicDisplay.getWindow();
		}
		return iOwner != null ? iOwner : Application.getActiveMainFrame();
	}

	/**
	 * Besitzer für Dialoge und Meldungen der Maske.
	 */
	public Window getOwner()
	{
		return getBasicWindow();
	}

	/**
	 * Meldet den Dialog als aktuellen an; ein schon offener Dialog wird nach dem Schließen wieder aktuell.
	 */
	public void addCurrentDialog(BasicDialog pDialog)
	{
		if (iCurrentDialog != null && iCurrentDialog != pDialog && pDialog != null)
		{
			iDialogStapel.add(iCurrentDialog);
		}
		iCurrentDialog = pDialog;
		currentWindow = pDialog == null ? null : pDialog.getDialog();
	}

	public BasicDialog getCurrentDialog()
	{
		return iCurrentDialog;
	}

	/**
	 * @return der offene Dialog, wenn er sichtbar ist
	 */
	public BasicDialog getTopVisibleDialog()
	{
		return iCurrentDialog != null && iCurrentDialog.getDialog().isVisible() ? iCurrentDialog : null;
	}

	/**
	 * Der Dialog ist geschlossen; die Maske wird nach pCloseMode neu gelesen.
	 */
	public void dialogFinished(Integer pCloseMode)
	{
		boolean lGespeichert = iCurrentDialog != null && iCurrentDialog.isGespeichert();
		iCurrentDialog = iDialogStapel.isEmpty() ? null : iDialogStapel.remove(iDialogStapel.size() - 1);
		currentWindow = iCurrentDialog == null ? null : iCurrentDialog.getDialog();
		if (DIALOG_CLOSE_REFRESH_ALLWAYS.equals(pCloseMode)
				|| (lGespeichert && !DIALOG_CLOSE_REFRESH_NEVER.equals(pCloseMode)))
		{
			refreshBusinessObject();
		}
		else
		{
			updateMask();
		}
	}

	public ActiveProgress getActiveProgressThread()
	{
		return iActiveProgressThread;
	}

	/**
	 * Meldet eine laufende lange Arbeit an (null: beendet); ihr Fenster ist solange Besitzer der Meldungen.
	 */
	public void setActiveProgressThread(ActiveProgress pRunner)
	{
		iActiveProgressThread = pRunner;
	}

	/**
	 * Schließt die Maske; ungespeicherte Änderungen werden vorher erfragt.
	 * 
	 * @throws DanAbbruchException wenn der Benutzer das Schließen abbricht
	 */
	public void displayClose() throws DanAbbruchException
	{
		if (!checkSaveAndContinue())
		{
			throw new DanAbbruchException();
		}
		if (iBasicDisplay != null)
		{
			iBasicDisplay.closeDisplay();
		}
	}

	/**
	 * Setzt den Titel des Fensters; ohne Änderungsrecht mit dem Zusatz "nur lesen".
	 */
	public void updateFrameTitleModusString(boolean pModifyAllowed)
	{
		if (iBasicDisplay != null)
		{
			iBasicDisplay.setDisplayTitle(buildFrameTitle() + (pModifyAllowed ? "" : TITEL_NUR_LESEN));
		}
	}

	public WBNewFrameworkPanelHandler getNewFrameworkPanelHandler(WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit pInit)
	{
		return new WBNewFrameworkPanelHandler(this, pInit);
	}

	// ---------------------------------------------------------------- Rechte

	public void setBasicRecht(DanUserAuthorization pRecht)
	{
		iBasicRecht = pRecht;
	}

	/**
	 * @param pRechte die Rechte der Register (Index = Registernummer)
	 */
	public void setBasicRegisterRecht(ArrayList pRechte)
	{
		iBasicRegisterRechte = pRechte;
	}

	private DanUserAuthorization getRegisterRecht(int pRegister)
	{
		if (iBasicRegisterRechte != null && pRegister >= 0 && pRegister < iBasicRegisterRechte.size())
		{
			return (DanUserAuthorization)iBasicRegisterRechte.get(pRegister);
		}
		return iBasicRecht;
	}

	public boolean isDisplayAllowed(int pRegister)
	{
		return isDisplayAllowed(getRegisterRecht(pRegister));
	}

	public boolean isDisplayAllowed(DanUserAuthorization pRecht)
	{
		return Application.hasReadRights(pRecht);
	}

	public boolean isModifyAllowed(int pRegister)
	{
		return isModifyAllowed(getRegisterRecht(pRegister));
	}

	public boolean isModifyAllowed(DanUserAuthorization pRecht)
	{
		return Application.hasModifyRights(pRecht);
	}

	/**
	 * Darf im aktiven Register geändert werden?
	 */
	public boolean isModifyAllowed()
	{
		if (iBasicPanel != null && iBasicPanel.getTabSelected().getRegisterNr() >= 0)
		{
			return isModifyAllowed(iBasicPanel.getTabSelected().getRegisterNr());
		}
		return isModifyAllowed(iBasicRecht);
	}

	protected boolean isModifyAllowedNewButton()
	{
		return isModifyAllowed();
	}

	/**
	 * Werden die Felder der Abrechnung (Tulipan) angezeigt? Im Basisprogramm und in TulZZ2.
	 */
	public boolean isTulipanFieldsDisplayAllowed()
	{
		return DanProgram.Basis.isActive() || DanProgram.TulZZ2.isActive();
	}

	/**
	 * Läuft das ambulante Programm?
	 */
	public boolean isAmbulantGestartet()
	{
		return DanAmbulant.isActive();
	}

	// ---------------------------------------------------------------- Daten

	public DanConnection getDanConnection()
	{
		return Application.getInstance().getDanConnection();
	}

	public Mandant getCurrentMandant()
	{
		return getDanConnection().getCurrentMandant();
	}

	public StammdatenQueryHandler getStammdatenQueryHandler() throws Exception
	{
		return DanFactory.getStammdatenQueryHandler(getDanConnection());
	}

	public BusinessObject getCurrentBusinessObject()
	{
		return iBasicModel == null ? null : iBasicModel.getCurrentBusinessObject();
	}

	/**
	 * Ist ein neuer Datensatz in Arbeit (oder keiner ausgewählt)?
	 */
	public boolean isNewData()
	{
		return iNewData || getCurrentBusinessObject() == null || getCurrentBusinessObject().getId() == null;
	}

	public String getCurrentActivatedTab()
	{
		return currentActivatedTab;
	}

	public void setCurrentActivatedTab(String pTab)
	{
		currentActivatedTab = pTab == null ? "" : pTab;
	}

	/**
	 * Zeigt das in der Liste gewählte Objekt an; ungespeicherte Änderungen werden vorher erfragt.
	 * 
	 * @return false, wenn der Benutzer den Wechsel abgebrochen hat
	 */
	public boolean setBusinessObject(BusinessObject pBusinessObject)
	{
		if (pBusinessObject == getCurrentBusinessObject() && !iNewData)
		{
			return true;
		}
		if (!checkSaveAndContinue())
		{
			return false;
		}
		iBasicModel.setCurrentBusinessObject(pBusinessObject);
		iNewData = false;
		showCurrentBusinessObject(true);
		return true;
	}

	/**
	 * Liest die Daten des aktuellen Objekts (im aktiven Register) neu aus der Datenbank.
	 */
	protected void readDetailData()
	{
		try
		{
			iBasicModel.readCurrentBusinessObject();
		}
		catch (Exception pEx)
		{
			findAndShowErrorMessage(pEx);
		}
	}

	private void showCurrentBusinessObject(boolean pLesen)
	{
		boolean lIgnoreVorher = iIgnoreSaveEvents;
		setIgnoreSaveEvents(true);
		try
		{
			if (pLesen)
			{
				readDetailData();
			}
			iBasicPanel.setBusinessObject(getCurrentBusinessObject());
			iBasicPanel.updatePanel(isModifyAllowed());
			if (iBasicNavigation != null)
			{
				iBasicNavigation.selectCurrent();
			}
		}
		finally
		{
			clearAllSaveButtonStatus();
			setIgnoreSaveEvents(lIgnoreVorher);
		}
		updateMask();
	}

	/**
	 * Liest das aktuelle Objekt neu und zeigt es an (ungespeicherte Änderungen gehen verloren).
	 */
	public void refreshBusinessObject()
	{
		if (iBasicModel == null)
		{
			return;
		}
		iNewData = false;
		showCurrentBusinessObject(true);
		if (iBasicNavigation != null)
		{
			iBasicNavigation.repaint();
		}
	}

	/**
	 * Fragt die Liste neu ab und wählt pId (null: das aktuelle Objekt, sonst das erste).
	 */
	public void reloadAndRequeryMaske(Long pId)
	{
		BusinessObject lAktuell = getCurrentBusinessObject();
		Long lId = pId != null ? pId : (lAktuell == null ? null : lAktuell.getId());
		requeryList();
		selektiereIdOderSelectiereErsteWannNichtDa(lId);
	}

	private void requeryList()
	{
		try
		{
			iBasicModel.requery();
		}
		catch (Exception pEx)
		{
			findAndShowErrorMessage(pEx);
		}
		if (iBasicNavigation != null)
		{
			iBasicNavigation.updateNavigationPanelModel();
		}
	}

	/**
	 * Wählt das Objekt mit der Id aus der Liste (für den Start aus einer anderen Maske).
	 */
	public void selektiereId(Long pId)
	{
		BusinessObject lObject = iBasicModel.findInList(pId);
		if (lObject == null && pId != null && iBasicModel.isFilterAktiv())
		{
			// nicht in der gefilterten Liste: alle anzeigen
			setDefaultFilterAlle();
			lObject = iBasicModel.findInList(pId);
		}
		if (lObject != null)
		{
			setBusinessObject(lObject);
		}
	}

	/**
	 * Wählt das Objekt mit der Id, sonst das erste der Liste; ohne Objekte wird ein neues angelegt.
	 */
	public void selektiereIdOderSelectiereErsteWannNichtDa(Long pId)
	{
		BusinessObject lObject = iBasicModel.findInList(pId);
		if (lObject == null && !iBasicModel.getBusinessObjectList().isEmpty())
		{
			lObject = iBasicModel.getBusinessObjectList().get(0);
		}
		iBasicModel.setCurrentBusinessObject(lObject);
		iNewData = false;
		showCurrentBusinessObject(lObject != null);
	}

	/**
	 * Der Filter der Liste zeigt alle Einträge (auch vor dem Aufbau der Maske aufrufbar).
	 */
	public void setDefaultFilterAlle()
	{
		iFilterVorgabe = AktuellComboBoxModel.ALLE;
		if (iComboBoxFilter != null)
		{
			iComboBoxFilter.setSelectedItem(AktuellComboBoxModel.ALLE);
		}
		else if (iBasicModel != null)
		{
			iBasicModel.setFilter(AktuellComboBoxModel.ALLE);
			requeryList();
		}
	}

	/**
	 * Zeigt über der Liste den Filter aktuelle / ehemalige / alle; vorgewählt sind die aktuellen.
	 */
	public void activateBewohnerListFilter()
	{
		if (iComboBoxFilter == null)
		{
			iComboBoxFilter = new DanComboBox2(new AktuellComboBoxModel());
			iComboBoxFilter.setName("LOCAL_LISTENFILTER");
			iComboBoxFilter.setSelectedItem(iFilterVorgabe != null ? iFilterVorgabe : iBasicModel.getGespeicherterFilter());
			iComboBoxFilter.addActionListener(pEvent -> listFilterChanged());
			iBasicNavigation.setFilterComponent(iComboBoxFilter);
		}
		listFilterChanged();
	}

	private void listFilterChanged()
	{
		Object lFilter = iComboBoxFilter.getSelectedObject();
		if (lFilter == null)
		{
			// ohne Auswahl (z.B. vor dem Wechsel zu einem Bewohner) gelten alle
			lFilter = AktuellComboBoxModel.ALLE;
		}
		if (lFilter.equals(iBasicModel.getFilter()))
		{
			return;
		}
		iBasicModel.setFilter((String)lFilter);
		reloadAndRequeryMaske(null);
	}

	/**
	 * Ein Filter des Panels (z.B. der Monat) hat sich geändert: die Daten werden neu gelesen.
	 */
	public void filterHasChanged()
	{
		if (isFilterChangeAllowed())
		{
			refreshBusinessObject();
		}
	}

	/**
	 * Darf auf eine Filteränderung reagiert werden? Nicht während Daten gesetzt werden; ungespeicherte Änderungen
	 * werden vorher erfragt.
	 */
	public boolean isFilterChangeAllowed()
	{
		return !ignoreSaveEvents() && checkSaveAndContinue();
	}

	// ---------------------------------------------------------------- Speicherstatus

	public boolean ignoreSaveEvents()
	{
		return iIgnoreSaveEvents;
	}

	public void setIgnoreSaveEvents(boolean pIgnore)
	{
		iIgnoreSaveEvents = pIgnore;
	}

	public boolean ignoreSaveDetailDataEvents()
	{
		return iIgnoreSaveDetailDataEvents;
	}

	public void setIgnoreSaveDetailDataEvents(boolean pIgnore)
	{
		iIgnoreSaveDetailDataEvents = pIgnore;
	}

	/**
	 * Setzt die Sperren für Änderungsereignisse zurück.
	 */
	public void resetSaveAndDetailEvents()
	{
		iIgnoreSaveEvents = false;
		iIgnoreSaveDetailDataEvents = false;
	}

	/**
	 * Die Daten des aktuellen Objekts wurden geändert (true) oder sind gespeichert (false). Während Daten gesetzt
	 * werden ({@link #ignoreSaveEvents()}), zählt nur false.
	 */
	public void setSaveButtonStatus(boolean pStatus)
	{
		if (pStatus && iIgnoreSaveEvents)
		{
			return;
		}
		iSaveButtonStatus = pStatus;
		statusGeaendert();
	}

	public boolean getSaveButtonStatus()
	{
		return iSaveButtonStatus;
	}

	/**
	 * Die Daten des Detail-Objekts (Zeile eines Registers oder Dialogs) wurden geändert.
	 */
	public void setSaveDetailDataButtonStatus(boolean pStatus)
	{
		if (pStatus && (iIgnoreSaveEvents || iIgnoreSaveDetailDataEvents))
		{
			return;
		}
		iSaveDetailDataButtonStatus = pStatus;
		statusGeaendert();
	}

	public boolean getSaveDetailDataButtonStatus()
	{
		return iSaveDetailDataButtonStatus;
	}

	/**
	 * Daten, die das Panel als Liste speichert ({@link BasicPanel#getSaveDetailDataList()}), wurden geändert.
	 */
	public void setSaveDetailDataListButtonStatus(boolean pStatus)
	{
		if (pStatus && iIgnoreSaveEvents)
		{
			return;
		}
		iSaveDetailDataListButtonStatus = pStatus;
		statusGeaendert();
	}

	public boolean getSaveButtonStatusAny()
	{
		return iSaveButtonStatus || iSaveDetailDataButtonStatus || iSaveDetailDataListButtonStatus;
	}

	public void clearAllSaveButtonStatus()
	{
		iSaveButtonStatus = false;
		iSaveDetailDataButtonStatus = false;
		iSaveDetailDataListButtonStatus = false;
		statusGeaendert();
	}

	private void statusGeaendert()
	{
		if (iCurrentDialog instanceof BasicInputDialog)
		{
			((BasicInputDialog)iCurrentDialog).updateButtonStatus(getSaveButtonStatusAny());
		}
		updateMask();
	}

	/**
	 * Aktualisiert Schaltflächen, Liste und Titel nach dem Zustand der Maske.
	 */
	public void updateMask()
	{
		iToolbar.update();
		if (iBasicNavigation != null)
		{
			iBasicNavigation.setEnabled(!getSaveButtonStatusAny());
		}
		if (iBasicDisplay != null && iBasicPanel != null)
		{
			updateFrameTitleModusString(isModifyAllowed());
		}
	}

	// ---------------------------------------------------------------- Neu, Speichern, Abbrechen, Löschen, Drucken

	/**
	 * Das aktive Panel: das gewählte Register des Hauptpanels.
	 */
	protected BasicPanel getActivePanel()
	{
		return iBasicPanel.getTabSelected();
	}

	/**
	 * Legt ein neues Haupt-Objekt an (leere Felder mit den Vorgabewerten).
	 */
	public void newData()
	{
		if (!checkSaveAndContinue())
		{
			return;
		}
		setIgnoreSaveEvents(true);
		try
		{
			iNewData = true;
			iBasicModel.setCurrentBusinessObject(null);
			if (iBasicNavigation != null)
			{
				iBasicNavigation.selectCurrent();
			}
			iBasicPanel.newBusinessObject();
			iBasicPanel.updatePanel(isModifyAllowedNewButton());
		}
		finally
		{
			clearAllSaveButtonStatus();
			setIgnoreSaveEvents(false);
		}
		iBasicPanel.requestFirstFieldFocus();
		updateMask();
	}

	/**
	 * Neu im aktiven Register: ein neues Detail-Objekt, wenn das Register Detaildaten hat, sonst ein neues
	 * Haupt-Objekt.
	 */
	public void newDetailData()
	{
		BasicPanel lPanel = getActivePanel();
		if (!lPanel.hasDetailData() || getCurrentBusinessObject() == null)
		{
			newData();
			return;
		}
		if (!checkSaveAndContinue())
		{
			return;
		}
		setIgnoreSaveEvents(true);
		try
		{
			lPanel.newDetailData();
		}
		finally
		{
			clearAllSaveButtonStatus();
			setIgnoreSaveEvents(false);
		}
		updateMask();
	}

	/**
	 * Speichert die geänderten Daten des aktiven Registers (bzw. des offenen Eingabedialogs) in einer Transaktion:
	 * das Haupt-Objekt, das Detail-Objekt und die Liste des Panels. Das Ergebnis steht in {@link #saveStatus}.
	 * 
	 * @param pWhileClosing true: beim Schließen, die Maske wird danach nicht neu angezeigt
	 */
	public void save(boolean pWhileClosing)
	{
		saveStatus = false;
		if (iCurrentDialog instanceof BasicInputDialog)
		{
			saveStatus = ((BasicInputDialog)iCurrentDialog).save();
			return;
		}
		if (!getSaveButtonStatusAny())
		{
			saveStatus = true;
			return;
		}
		BasicPanel lPanel = getActivePanel();
		try
		{
			ArrayList<BusinessObject> lListe = new ArrayList<BusinessObject>();
			BusinessObject lMain = null;
			BusinessObject lDetail = null;
			if (iSaveButtonStatus)
			{
				lMain = lPanel.getSaveData();
				if (lMain != null)
				{
					lPanel.checkCurrentRegister(lMain, null);
					lListe.add(lMain);
				}
			}
			if (iSaveDetailDataButtonStatus)
			{
				lDetail = lPanel.getSaveDetailData();
				if (lDetail == null)
				{
					// die Daten des Panels sind nicht vollständig (die Meldung kam vom Panel)
					return;
				}
				lPanel.checkCurrentRegister(lDetail, null);
				lListe.add(lDetail);
			}
			if (iSaveDetailDataListButtonStatus)
			{
				lListe.addAll(lPanel.getSaveDetailDataList());
			}
			iBasicModel.save(lListe);
			bewohnerGeaendert();
			saveStatus = true;
			clearAllSaveButtonStatus();
			boolean lWarNeu = iNewData;
			iNewData = false;
			if (pWhileClosing)
			{
				return;
			}
			if (lWarNeu && lMain != null)
			{
				reloadAndRequeryMaske(lMain.getId());
				if (!lMain.equals(getCurrentBusinessObject()))
				{
					// nicht in der gefilterten Liste (z.B. ein neuer Bewohner ohne Aufnahme): alle anzeigen
					selektiereId(lMain.getId());
				}
			}
			else
			{
				if (lMain != null)
				{
					iBasicModel.replaceInList(lMain);
				}
				refreshBusinessObject();
			}
		}
		catch (DanAbortException pEx)
		{
			// schon gespeichert
			saveStatus = true;
			iNewData = false;
			clearAllSaveButtonStatus();
		}
		catch (DanAbbruchException pEx)
		{
			// vom Benutzer abgebrochen
			saveStatus = false;
		}
		catch (Exception pEx)
		{
			saveStatus = false;
			findAndShowErrorMessage(pEx);
		}
	}

	/**
	 * Nach dem Speichern von Daten eines Bewohners gilt dessen Zwischenspeicher nicht mehr.
	 */
	public void bewohnerGeaendert()
	{
		if (getCurrentBusinessObject() instanceof Bewohner)
		{
			BasicBewohnerCache.getInstance().rejectCache((Bewohner)getCurrentBusinessObject());
		}
	}

	/**
	 * Verwirft die Änderungen und zeigt das aktuelle Objekt wieder an.
	 */
	public void cancel()
	{
		if (iCurrentDialog instanceof BasicInputDialog)
		{
			((BasicInputDialog)iCurrentDialog).cancel();
			return;
		}
		clearAllSaveButtonStatus();
		if (iNewData && iBasicModel.getCurrentBusinessObject() == null)
		{
			selektiereIdOderSelectiereErsteWannNichtDa(null);
			return;
		}
		refreshBusinessObject();
	}

	/**
	 * Löscht das Detail-Objekt des aktiven Registers, ohne eines das aktuelle Haupt-Objekt.
	 */
	public void deleteDetailData()
	{
		BusinessObject lObject = getActivePanel().getCurrentDetailData();
		deleteDetailData(lObject != null ? lObject : getCurrentBusinessObject());
	}

	/**
	 * Löscht das Objekt nach Rückfrage.
	 * 
	 * @return true, wenn gelöscht wurde
	 */
	public boolean deleteDetailData(BusinessObject pBusinessObject)
	{
		if (pBusinessObject == null || pBusinessObject.getId() == null)
		{
			return false;
		}
		if (!YES_OPTION.equals(showYesNoMessageBox("Soll der Datensatz \"" + pBusinessObject + "\" gelöscht werden?", getBasicWindow())))
		{
			return false;
		}
		try
		{
			iBasicModel.delete(pBusinessObject);
			bewohnerGeaendert();
			clearAllSaveButtonStatus();
			if (pBusinessObject.equals(getCurrentBusinessObject()))
			{
				iBasicModel.updateModelAfterDatabaseDelete(pBusinessObject);
				if (iBasicNavigation != null)
				{
					iBasicNavigation.updateNavigationPanelModel();
				}
				selektiereIdOderSelectiereErsteWannNichtDa(getCurrentBusinessObject() == null ? null : getCurrentBusinessObject().getId());
			}
			else
			{
				refreshBusinessObject();
			}
			return true;
		}
		catch (Exception pEx)
		{
			findAndShowErrorMessage(pEx);
			return false;
		}
	}

	/**
	 * Druckt das aktive Register.
	 */
	public void printDetailData()
	{
		try
		{
			if (iCurrentDialog instanceof BasicInputDialog)
			{
				((BasicInputDialog)iCurrentDialog).getPanel().printDetailData();
			}
			else
			{
				getActivePanel().printDetailData();
			}
		}
		catch (Exception pEx)
		{
			findAndShowErrorMessage(pEx);
		}
	}

	// ---------------------------------------------------------------- Rückfragen bei ungespeicherten Änderungen

	/**
	 * Fragt bei ungespeicherten Änderungen, ob gespeichert werden soll ("Ja" speichert, "Abbrechen" bricht ab).
	 * 
	 * @return true: weiter (nichts geändert oder gespeichert)
	 */
	public boolean checkSaveAndContinue()
	{
		return showNotSavedWarningDialogWithSaveOptions(new DefaultDanDialogOptionsNotSavedYesCancel(this));
	}

	/**
	 * Fragt bei ungespeicherten Änderungen mit Ja (speichern), Nein (verwerfen) und Abbrechen.
	 * 
	 * @return true: weiter
	 */
	public boolean showNotSavedWarningDialogWithSaveYesNoCancel()
	{
		return showNotSavedWarningDialogWithSaveOptions(new DefaultDanDialogOptions(getBasicWindow(),
				abstractResources.getString("messagebox.warning.nichtGespeichert.body"),
				abstractResources.getString("messagebox.warning.nichtGespeichert.title"), JOptionPane.WARNING_MESSAGE,
				null, new Object[] { YES_OPTION, NO_OPTION, CANCEL_OPTION }, YES_OPTION, null));
	}

	/**
	 * Fragt bei ungespeicherten Änderungen mit den Antworten der Optionen: Ja/Speichern speichert, Nein verwirft
	 * die Änderungen, alles andere bricht ab.
	 * 
	 * @return true: weiter
	 */
	public boolean showNotSavedWarningDialogWithSaveOptions(DefaultDanDialogOptions pOptions)
	{
		if (!getSaveButtonStatusAny())
		{
			return true;
		}
		Object lAntwort = ErrorInfoHandling.showDanMessageBox(pOptions);
		if (YES_OPTION.equals(lAntwort) || SAVE_OPTION.equals(lAntwort))
		{
			save(false);
			return saveStatus;
		}
		if (NO_OPTION.equals(lAntwort))
		{
			clearAllSaveButtonStatus();
			iNewData = false;
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- Meldungen

	public void showInformationMessageBox(String pBody)
	{
		showInformationMessageBox(pBody, getBasicWindow());
	}

	public void showInformationMessageBox(String pTitle, String pBody)
	{
		ErrorInfoHandling.showInformationMessageBox(pTitle, pBody, getBasicWindow());
	}

	/**
	 * @return {@link #OK_OPTION} oder {@link #CANCEL_OPTION}
	 */
	public String showOkCancelMessageBox(String pBody, String pTitle)
	{
		Object lAntwort = ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(getBasicWindow(), pBody, pTitle,
				JOptionPane.QUESTION_MESSAGE, null, new Object[] { OK_OPTION, CANCEL_OPTION }, OK_OPTION, null));
		return OK_OPTION.equals(lAntwort) ? OK_OPTION : CANCEL_OPTION;
	}

	/**
	 * Zeigt den Fehler passend zu seiner Art; bei einem Feldfehler bekommt das Feld den Fokus. Abbruch durch den
	 * Benutzer und "schon gespeichert" werden nicht gemeldet.
	 */
	public void findAndShowErrorMessage(Exception pEx)
	{
		Exception lEx = pEx;
		if (lEx instanceof RuntimeException && lEx.getCause() instanceof Exception)
		{
			lEx = (Exception)lEx.getCause();
		}
		if (lEx instanceof DanAbbruchException || lEx instanceof DanAbortException)
		{
			return;
		}
		Window lOwner = getBasicWindow();
		if (lEx instanceof DanFieldValidationException)
		{
			DanFieldValidationException lFeldEx = (DanFieldValidationException)lEx;
			String lFeld = requestFieldFocus(lFeldEx);
			if (lFeld.equals(lFeldEx.getColumnName()))
			{
				// das Panel kennt keine Beschriftung: die der Spalte, wie bei den Elementen ohne eigene
				lFeld = new BasicTable(this, lFeldEx.getBusinessObject().getClass()).getDisplayName(lFeld);
			}
			showErrorMessage(lFeldEx, lFeld, lOwner);
		}
		else if (lEx instanceof DanRowValidationException)
		{
			showErrorMessage((DanRowValidationException)lEx, lOwner);
		}
		else if (lEx instanceof DanValidationException)
		{
			showWarningMessageBox(lEx.getMessage(), lOwner);
		}
		else
		{
			showErrorMessage(lEx, lOwner);
		}
	}

	/**
	 * Setzt den Fokus auf das Feld des Fehlers (im Dialog oder im aktiven Register).
	 * 
	 * @return die Beschriftung des Feldes
	 */
	protected String requestFieldFocus(DanFieldValidationException pEx)
	{
		if (iCurrentDialog != null)
		{
			return iCurrentDialog.requestFieldFocus(pEx);
		}
		if (iBasicPanel != null)
		{
			return getActivePanel().requestFieldFocus(pEx);
		}
		return pEx.getColumnName();
	}
}
