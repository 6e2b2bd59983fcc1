/*
 * Drives the resident (Klient) screen: it builds the model, the panel and the tabbed frame, then
 * routes each user action to the tab that is currently active. Most methods branch on
 * currentActivatedTab, a localized tab title, or on the type of the selected tab panel, and then
 * call the matching BewohnerModel read method or panel method. Saving and deleting on the four
 * cost-bearer tabs can trigger a cost split through the ambulant billing bridge. Printing either
 * goes to a report directly or opens an addressee dialog, which later calls
 * checkPrintAenderungsmitteilung. Database validation errors are turned into screen-specific
 * messages, and address rows can open the matching address screen. A separate check compares bed
 * occupancies with admission periods using ZeitPeriode.split.
 */
package dan.bewegungsdaten.bewohner;

import dan.application.Application;
import dan.application.ApplicationProgrammLauncher;
import dan.bewegungsdaten.aenderungsmeldung.AenderungsmeldungModelFactory;
import dan.bewegungsdaten.bewerber.BewerberController;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerAbwBenachrichtigungUebersichtDialog;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerAbwesenheitenHistorieDialog;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerAufnahmehistorie;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerIndLeistungStornoDialog;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerLeistungsnachweiseDialog;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerManuelleLeistungserfassungDialog;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerMeldungDruckenAdressatenAuswahlDialog;
import dan.bewegungsdaten.bewohner.dialogs.EntlassungsDialogHandler;
import dan.bewegungsdaten.bewohner.dialogs.VereinbarteLeistungenHistorieDialog;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicDisplayTab;
import dan.controlling.basic.BasicDisplayTabNameChangeDefaultHandler;
import dan.controlling.basic.BasicDisplayTabNameChangeHandler;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.WBNewFrameworkPanelHandler;
import dan.controlling.basic.dialog.BasicDialog;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.controlling.basic.display.BasicDisplay;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.TableNames;
import dan.database.privileges.FunktionsRechtImpl;
import dan.exceptionHandling.DanNoSelectException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.framework.DanNewFrameworkReference;
import dan.framework.WBNewFrameworkBasicDisplayTabChangeListener;
import dan.project.ambulant.DanAmbulant;
import dan.project.reporter.core.model.DanRModel;
import dan.rreport.DanRReportTable;
import dan.rreport.aenderungsmeldung.AenderungsmeldungReport;
import dan.rreport.rechnungen.RechnungReport;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.arzt.ArztController;
import dan.stammdaten.adressen.bearbeiter.BearbeiterController;
import dan.stammdaten.adressen.bestattungsinstitut.BestattungsinstitutController;
import dan.stammdaten.adressen.besuchsdienst.BesuchsdienstController;
import dan.stammdaten.adressen.bezugsperson.BezugspersonController;
import dan.stammdaten.adressen.gericht.GerichtController;
import dan.stammdaten.adressen.krankenpflegekasse.KrankenPflegeKasseController;
import dan.stammdaten.adressen.pfarrer.PfarrerController;
import dan.stammdaten.adressen.rentenstelle.RentenstelleController;
import dan.stammdaten.adressen.sonstigeadresse.SonstigeAdresseController;
import dan.stammdaten.adressen.sozialamt.SozialamtController;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.AenderungsmeldungReporter;
import dan.stammdaten.businessObjects.Anrede;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.BetreuerVertreterBeziehung;
import dan.stammdaten.businessObjects.Bett;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerFreiheitsentzug;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.SonstigeAdressenBeziehung;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.mitarbeiter.MitarbeiterController;
import dan.util.DanDate;
import dan.util.DanMethod;
import dan.util.DanObject;
import dan.util.Monat;
import dan.util.ZeitPeriode;
import dan.util.thread.DanSwingInvoker;
import dan.zippzapp.pflegedok.PflegeDokController;
import dan.zippzapp.signale.SignaleController;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Controller class for the Klienten-Maske.
 */
public class BewohnerController extends SignaleController
    implements TableNames, ColumnNames
{

    /**
     * Strings used as tab identifiers.
     */
    protected final String PERSOENLICHE_DATEN_TAB = resources.getString("register.persoenlicheDaten");
    /**
     * Every tab identifier is the localized register title read from the bundle. Instance
     * initializers run after the superclass constructor returns, so these lines depend on
     * resources already being set at that point. isModifyAllowed, readDetailData, restoreFibuNr
     * and the print methods recognise a tab only when currentActivatedTab holds exactly one of
     * these texts.
     */
    protected final String LEISTUNGEN_TAB = resources.getString("register.leistungen");
    protected final String BUDGETS_TAB = resources.getString("register.budgets");
    protected final String ANTRAG_TAB = resources.getString("register.antrag");
    protected final String ABWESENHEITEN_TAB = resources.getString("register.abwesenheiten");
    protected final String ANGEHOERIGE_TAB = resources.getString("register.angehoehrige");
    protected final String BETREUER_TAB = resources.getString("register.betreuer");
    protected final String AERZTE_TAB = resources.getString("register.aerzte");
    protected final String DOKUMENTE_FRISTEN_TAB = resources.getString("register.dokumente_fristen");
    protected final String KRANKENKASSEN_TAB = resources.getString("register.krankenkassen");
    protected final String PFLEGEKASSEN_TAB = resources.getString("register.pflegekassen");
    protected final String SOZIALAEMTER_TAB = resources.getString("register.sozialaemter");  
    protected final String RENTENSTELLEN_TAB = resources.getString("register.rentenstellen");
    protected final String EIGENTUM_LEIHSTELLUNG_TAB = resources.getString("register.eigentum_leihstellung");
    protected final String AUFGABENTEILUNG_ANGEHOERIGE_TAB = resources.getString("register.aufgabenteilung_anghoerige");
    protected final String SONSTIGE_ADRESSEN_TAB = resources.getString("register.sonstigeadressen");

    // Konstanten für die unterschiedlichen Registerzugriffstypen 
    public static final int RECHT_PERSOENLICHE_DATEN = 0;
    /**
     * These int indices are passed to the int overloads of isDisplayAllowed and isModifyAllowed,
     * for example RECHT_BUDGET in buildFrame and RECHT_PERSOENLICHE_DATEN in
     * isModifyAllowedNewButton. Values 0 to 15 follow the order in which getRegisterRechte adds
     * the matching tab rights, and the constructor passes that list to setBasicRegisterRecht.
     */
    public static final int RECHT_LEISTUNGEN = 1;
    public static final int RECHT_BUDGET = 2;
    public static final int RECHT_ANTRAG = 3;
    public static final int RECHT_ABWESENHEITEN = 4;
    public static final int RECHT_ANGEHOERIGE = 5;
    public static final int RECHT_BETREUER = 6;
    public static final int RECHT_AERZTE = 7;
    public static final int RECHT_KRANKENKASSEN = 8;
    public static final int RECHT_PFLEGEKASSEN = 9;
    public static final int RECHT_SOZIALAEMTER = 10;
    public static final int RECHT_RENTENSTELLEN = 11;
    public static final int RECHT_DOKUMENTE_FRISTEN = 12;
    public static final int RECHT_EIGENTUM_LEIHSTELLUNG = 13;
    public static final int RECHT_AMABR_AUFGABENTEILUNG_ANGEHOERIGE = 14;
    public static final int RECHT_SONSTIGE_ADRESSEN = 15;
    public static final int RECHT_TAGESPFLEGE = 16;

    /**
     * This key is passed to getNewFrameworkPanelHandler in buildFrame to obtain the handler for
     * the budgets tab. It is used only when the user may display RECHT_BUDGET.
     */
    public static final WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_BUDGETS =
        new WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit("NEW_FRAMEWORK_BUDGETS");

    /**
     * buildFrame passes this key to getNewFrameworkPanelHandler for the relatives' task-split tab.
     * It is used only when AmAbrAufgabenteilungAngehoerigeUtil.isShowRegister approves the tab for
     * this controller.
     */
    public static final WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_AUFGABENTEILUNG_ANGEHOERIGE =
        new WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit("NEW_FRAMEWORK_AUFGABENTEILUNG_ANGEHOERIGE");

    
    //------------------------------------------------------------
    // Variablen der Maske
    //------------------------------------------------------------

    /** Dialog for printing out the adressaten **/
    public BasicDialog dialogAdressaten = null;
    
    
    /** Das Dialog f&uuml;r die Benachrichtigungs-Übersicht */
    private BewohnerAbwBenachrichtigungUebersichtDialog dialogBenachrichtigung = null;

    /**
     * @return Returns the resources.
     */
    public static ResourceBundle getResources()
    {
        // The method is static so the constructor can hand the bundle to super before any instance
        // state exists. It looks the bundle up through the activated program on every call, using
        // the same bundle name that buildBasicDisplayTabNameChangeHandlerMenuDef uses.
        ResourceBundle lResourceBundle = 
            DanProgram
                .getActivatedProgram()
                .getResourceHandler()
                .getResource("dan.resources.bewohner");
        
        return lResourceBundle;
    }
    
    
    //------------------------------------------------------------
    // Standard Konstruktor
    //------------------------------------------------------------

    /**
     * Konstruktor f&uuml;r die Klienten-Maske.
     */
    public BewohnerController()
    {
        // The superclass receives the bundle here, and the tab-title field initializers above read
        // it right after this call returns.
        super(BewohnerController.getResources());
        
        // The screen starts on the personal data tab. That makes isModifyAllowed fall through to
        // the personal data right until a tab change updates currentActivatedTab.
        currentActivatedTab = PERSOENLICHE_DATEN_TAB;
        
        // The main right is element 0 of getRechte, which is TAB_BEWOHNER_PERS_DATEN.
        setBasicRecht(getRecht());
        // Passes the per-tab rights through the overridable getMaskeRechte, so a subclass can
        // supply a different tab list.
        setBasicRegisterRecht(getMaskeRechte());
    }

    //------------------------------------------------------------
    // Rechte
    //------------------------------------------------------------

    /**
     * @return Einen Vector mit Rechten, welche auf der Maske vorkommen.
     * dann nicht unbedingt auch insert/delete/ update Rechte sind.
     */
    protected ArrayList getMaskeRechte()
    {
        // The instance hook only delegates to the static list. The list is rebuilt on every call,
        // so the caller owns it and may change it.
        return BewohnerController.getRegisterRechte();        
    }    
    
    /**
     * @return Einen Vector mit Rechten, welche auf der Maske vorkommen.
     * dann nicht unbedingt auch insert/delete/ update Rechte sind.
     */
    public static ArrayList getRegisterRechte()
    {
        // A fresh list is built on each call. This matters because getRechte appends to the
        // returned list, and a shared list would keep growing.
        ArrayList lList = new ArrayList();
        
        // Register-Rechte anlegen
        lList.add(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_BUDGETS);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_ANTRAGSMANAGEMENT);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_ABWESENHEITEN);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_ANGEHOERIGE);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_BETREUER);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_AERZTE);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_KRANKENKASSEN);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_PFLEGEKASSEN);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_SOZIALAEMTER);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_RENTENSTELLEN);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_DOKUMENTE_FRISTEN);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_EIGENTUM_LEIHSTELLUNG);
        lList.add(StatPflegeRechte.TAB_AUFGABENTEILUNG_ANGEHOERIGE);
        lList.add(StatPflegeRechte.TAB_BEWOHNER_SONSTIGE_ADRESSE);
        // After this line the list holds 17 rights, with indices 0 to 16, and TAB_BEWOHNER_TOUREN
        // is last.
        lList.add(StatPflegeRechte.TAB_BEWOHNER_TOUREN);
        
        return lList;
    }

    public static ArrayList getRechte()
    {
        ArrayList lList = getRegisterRechte();
        // The proof-of-service right comes after the register rights at index 17. It is part of
        // the screen's rights but not of the register list given to setBasicRegisterRecht.
        // isLeistungennachweiseLesenErlaubt and isLeistungennachweiseManipulierenErlaubt check it.
        lList.add(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGSNACHWEIS);
        
        return lList;
    }
    
    //------------------------------------------------------------
    // Methoden
    //------------------------------------------------------------
    
    public static DanUserAuthorization getRecht()
    {
        // Builds the full list and returns its first element, TAB_BEWOHNER_PERS_DATEN. Because the
        // list order decides this result, inserting a right before the personal data entry in
        // getRegisterRechte would change the screen's main right.
        return (DanUserAuthorization) getRechte().get(0);
    }
    
    /**
     * @return Einen DanUserAuthorization, welche zum automatischen Start
     * einer Maske verwendet wird.
     */
    public static Object getStartAutomaticRecht()
    {
        // Returns the same personal data right that getRecht yields, but as a constant, without
        // building the list.
        return StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN;
    }
        
    /**
     * Methode um das Model zu bauen.
     * 
     * @return ein neues BasicModel
     * @throws Exception Alle Exceptions können passieren !
     */    
    protected BasicModel buildModel()
        throws Exception
    {
        // The model gets this controller and the bundle. getBewohnerModel later casts iBasicModel
        // to BewohnerModel and relies on this method having produced it.
        return new BewohnerModel(this, resources);
    }

    
    /**
     * Methode um das Panel zu bauen.
     * 
     * @return ein neues BasicPanel
     * @throws Exception Alle Exceptions können passieren !
     */    
    protected BasicPanel buildPanel()
        throws Exception
    {
        // When started from the ambulant side, the panel comes from a bridge of the registered
        // module found by its key; the bridge gets this controller, the bundle and null. The cast
        // fails with ClassCastException if the handler returns a different module type. Per the
        // class's own note, the ambulant panel is also a BewohnerPanelAbstract, which
        // getBewohnerPanel depends on.
        if (isAmbulantGestartet())
        {
            DanModuleRegister.WBModuleVSoft lModule 
                = (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");            
              
              return lModule.getKlientenPanelAmbulantBridge().getBasicPanelAmbulant(
                          this,
                          resources,
                          null
                          );      
        }
        // In the stationary case the regular tabbed resident panel is used.
        return new BewohnerPanel(this, resources);
    }
    
    
    /**
     * Überschriebene buildTitleMethode. Holt sich den Titel über den
     * BasicDisplayTabNameChangeHandler.
     * @see dan.controlling.BasicController#buildFrameTitle()
     */
    protected String buildFrameTitle()
    {
        try
        {
            // Der NameChangeHandler liefert den Title für diese Maske
            BasicDisplayTabNameChangeHandler lChangeHandler = buildBasicDisplayTabNameChangeHandler();
            if (lChangeHandler == null)
            {
                return resources.getString("bewohner.titel");                
            }
            else
            {                
                return lChangeHandler.getName();
            }     
        }
        
        catch (Exception pEx) 
        {        
            // Any failure while building the title is reported, and the plain bundle title is
            // returned so that frame construction can still go on.
            findAndShowErrorMessage(pEx);
            return resources.getString("bewohner.titel");
        }                
    }
    
    /**
     * Überschriebene buildFrame Methode. Ergänzt den Frame um 
     * erlaubte Zusatzmodule.
     * 
     * @return den Fertig gebauten Frame.
     * @throws Exception
     */
    protected BasicDisplay buildFrame()
        throws Exception
    {
        // Only a tabbed display gets the extra listeners. For any other BasicDisplay the frame
        // from the superclass is returned unchanged.
        BasicDisplay lBuildFrame = super.buildFrame();
        
        if (lBuildFrame instanceof BasicDisplayTab)
        {
        
            // The budgets handler is attached only when the user may display the budgets register,
            // checked by its int index 2.
            if (isDisplayAllowed(RECHT_BUDGET))
            {
                
                // Budgets
                WBNewFrameworkPanelHandler lNewFrameworkPanelHandler 
                    = getNewFrameworkPanelHandler(NEW_FRAMEWORK_BUDGETS);
              
                
                // Each listener wraps one panel handler and is registered on the tab display, so
                // that handler takes part in the frame's tab changes.
                WBNewFrameworkBasicDisplayTabChangeListener lTabListener 
                    = new WBNewFrameworkBasicDisplayTabChangeListener(lNewFrameworkPanelHandler);
                
                ((BasicDisplayTab) lBuildFrame).addTabChangeListener(lTabListener);


            }

            
            // Aufgabenteilung Angehörige
            AmAbrAufgabenteilungAngehoerigeUtil lAufgabenteilungAngehoerigeUtil 
                = new AmAbrAufgabenteilungAngehoerigeUtil();
            // Unlike budgets, the task-split tab is controlled by the helper's isShowRegister
            // decision for this controller, not by a right checked here.
            if (lAufgabenteilungAngehoerigeUtil.isShowRegister(this))
            {
                WBNewFrameworkPanelHandler lNewFrameworkPanelHandler 
                    = getNewFrameworkPanelHandler(NEW_FRAMEWORK_AUFGABENTEILUNG_ANGEHOERIGE);
              
                
                WBNewFrameworkBasicDisplayTabChangeListener lTabListener 
                    = new WBNewFrameworkBasicDisplayTabChangeListener(lNewFrameworkPanelHandler);
                
                ((BasicDisplayTab) lBuildFrame).addTabChangeListener(lTabListener);
            }

            
            // Visitenkarte
            if (DanAmbulant.isAnyLicenceAmbulantValid())
            {
                // DokumentationsController -> Visitenkarte
                WBNewFrameworkPanelHandler lNewFrameworkPanelHandler 
                    = getNewFrameworkPanelHandler(PflegeDokController.NEW_FRAMEWORK_VISITENKARTE);
              
                
                // The visiting-card handler is keyed by a constant owned by PflegeDokController,
                // and it is attached only when at least one ambulant licence is valid.
                WBNewFrameworkBasicDisplayTabChangeListener lTabListener 
                    = new WBNewFrameworkBasicDisplayTabChangeListener(lNewFrameworkPanelHandler);
                
                ((BasicDisplayTab) lBuildFrame).addTabChangeListener(lTabListener);
            }

            
        }
        
        return lBuildFrame;
        
    }

    
    /**
     * Ruft die Methoden auf, welche nach dem buildFrame ausgeführt werden
     * sollen und initialisiert z.B. den Filter
     * 
     * @see dan.controlling.BasicController#buildFinish()
     */
    protected void buildFinish()
        throws Exception
    {
        // Bewohnerlistenfilter aktivieren
        activateBewohnerListFilter();
    }
    
    /**
     * @return Returns true, if this  Controller is the Bewerber Controller. Safe
     * way to distinct between Bewohner and Bewerber.
     */
    public boolean isBewerber()
    {
        // The base resident screen reports false. The value is passed to AbrechnungHistorieDialog,
        // RechnungReport and AenderungsmeldungReport. readDetailData instead tests for
        // BewerberController with instanceof.
        return false;
    }
    
    /**
     * Wandelt BasicModel um in ein BewohnerModel.
     * 
     * @return  Das BewohnerModel.
     */
    public BewohnerModel getBewohnerModel()
    {
        // Throws ClassCastException if iBasicModel is not a BewohnerModel. buildModel in this
        // class always supplies one.
        return (BewohnerModel) iBasicModel;
    }

    /**
     * Wandelt BasicPanel um in ein BewohnerPanelAbstract. 
     * 
     * Bemerkung: Die PanelAmbulant Variante liefert ebenfalls ein PanelAbstract.
     * 
     * @return  Returns the bewohnerPanel.
     */
    public BewohnerPanelAbstract getBewohnerPanel()
    {
        // Casts the panel from buildPanel. Both the stationary BewohnerPanel and the ambulant
        // bridge panel are expected to be of this abstract type.
        return (BewohnerPanelAbstract) iBasicPanel;
    }

    /**
     * Setzt die Variablen für die Dialogfenster wieder auf null.
     */
    public void clearDialogs()
    {
        // The window and addressee references are dropped before the base dialogFinished call. The
        // call passes DIALOG_CLOSE_REFRESH_ALLWAYS, so the screen is refreshed whatever the dialog
        // did.
        currentWindow = null;
        dialogAdressaten = null;
        
        super.dialogFinished(BasicController.DIALOG_CLOSE_REFRESH_ALLWAYS);
    }

    
    /**
     * The month is passed as the dialog's date argument, and no business object is passed. The
     * refresh mode is DIALOG_CLOSE_REFRESH_NORMAL, unlike the manual entry variants below, which
     * pass null.
     */
    protected void showDialogLeistungsnachweise(DanDate monat)
    {
        BasicInputDialog.start(this, 
                               resources, 
                               BewohnerLeistungsnachweiseDialog.class, 
                               null, 
                               monat,
                               BasicController.DIALOG_CLOSE_REFRESH_NORMAL,
                               null);
    }
    
    /**
     * Öffnet den Abrechnungshistorie-Dialog.
     * 
     * @return einen Verweis auf den aktuellen Dialog
     */
    protected AbrechnungHistorieDialog getDialogAbrechnungshistorie()
    {
        // The dialog is built for the current resident and the isBewerber flag, then registered
        // through addCurrentDialog before it is returned. Showing it is left to the caller.
        AbrechnungHistorieDialog lDialog = 
            new AbrechnungHistorieDialog(getBasicWindow(), 
                                         this, 
                                         (Bewohner)getBewohnerModel().getCurrentBewohner(),
                                         isBewerber());
        
        addCurrentDialog(lDialog);

        return lDialog;
    }
    
    /**
     * Öffnet den Dialog für die vereinbarten Leistungen
     * 
     * @return einen Verweis auf den aktuellen Dialog
     */
    protected VereinbarteLeistungenHistorieDialog getDialogVereinbarteLeistungHistorie()
    {
        // Registered through addCurrentDialog as well. deleteDetailData checks for this dialog
        // type to choose the normal delete path for agreed services instead of the storno dialog.
        VereinbarteLeistungenHistorieDialog lDialog = 
            new VereinbarteLeistungenHistorieDialog(getBasicWindow(), this);
        
        addCurrentDialog(lDialog);

        return lDialog;
    }
    
    /**
     * Opens the manual entry dialog with no position and no date, so the dialog starts empty.
     */
    protected void showDialogManuelleLeistungserfassung()
    {
        // Den Dialog zum Erfassen der Leistungen anzeigen
        BasicInputDialog.start(this, 
                               resources, 
                               BewohnerManuelleLeistungserfassungDialog.class, 
                               null, 
                               null,
                               null,
                               null);
    }
    /**
     * Passing an existing billing position together with its entry date opens the same dialog for
     * editing that position instead of creating a new one.
     */
    protected void showDialogManuelleLeistungserfassung(DanDate pErfassung,
                                                        RechnungsPosition pPosition)
    {
        // Den Dialog zum Bearbeiten einer Rechnungsposition anzeigen
        BasicInputDialog.start(this, 
                               resources, 
                               BewohnerManuelleLeistungserfassungDialog.class, 
                               pPosition, 
                               pErfassung,
                               null,
                               null);
    }
 
    /**
     * Öffnet den Dialog zum manuellen Erfassen der Leistungen mit einer 
     * VereinbartenLeistung als Argument.
     */
    public void showDialogManuelleLeistungserfassung(VereinbarteLeistung vLeistung)
    {
        // Den Dialog zum Erfassen der Leistungen anzeigen
        BasicInputDialog.start(this, 
                               resources, 
                               BewohnerManuelleLeistungserfassungDialog.class, 
                               vLeistung, 
                               null,
                               null,
                               null);
    }
    
//***************************************************************************
//**** Benachrichtigungs Übersicht
//***************************************************************************
    
    protected BewohnerAbwBenachrichtigungUebersichtDialog 
        getDialogAbwBenachrichtigungUebersichtAngehoerige()
    {
        // The relationship key selects relatives for the notification overview. The dialog is kept
        // in dialogBenachrichtigung, and currentWindow points at its window, which ties later
        // messages and focus requests to it.
        dialogBenachrichtigung = 
            new BewohnerAbwBenachrichtigungUebersichtDialog(getBasicWindow(), this, "BEWOHNER_ANGEHOERIGE_BEZIEHUNG");
        currentWindow = dialogBenachrichtigung.getDialog();
        return dialogBenachrichtigung;
    }
    
    protected BewohnerAbwBenachrichtigungUebersichtDialog
        getDialogAbwBenachrichtigungUebersichtBetreuer()
    {
        // Same as the relatives variant, but keyed to the legal-guardian relationship.
        dialogBenachrichtigung = 
        new BewohnerAbwBenachrichtigungUebersichtDialog(getBasicWindow(), this, "BEWOHNER_BETREUER_BEZIEHUNG");
        currentWindow = dialogBenachrichtigung.getDialog();
        return dialogBenachrichtigung;
    }
    
    
    /**
     * Holt sich die Namen aller Mitarbeiter, welche im Model in einem Array
     * zugreif bar sind
     * @return  eine ArrayList mit den Namen der Mitarbeiter
     */
    public ArrayList getMitarbeiterShort() throws Exception
    {
        // Casts getModel() directly to BewohnerModel. Any exception from the model's lookup
        // reaches the caller.
        BewohnerModel bewohnerModel = (BewohnerModel)getModel();
        return bewohnerModel.getMitarbeiterShort();
    }
    
    /**
     * Liefert den angeforderten Wohnbereich anhand der Id zurück.
     */
    public Wohnbereich getWohnbereich(Long wohnbereichId)
    {
        try
        {
            // Read errors are reported here and turned into null. Callers must handle a null area
            // both when the lookup fails and when the model returns nothing.
            Wohnbereich lWohnbereich = (Wohnbereich)getBewohnerModel().readWohnbereich(wohnbereichId);
            return lWohnbereich; 
        }
        catch (Exception ex)
        {
            findAndShowErrorMessage(ex);
            return null;
        }      
    }
    
    /**
     * Liefert die angeforderte Wohneinheit anhand der Id zurück.
     */
    public Wohneinheit getWohneinheit(Long pWohneinheitId)
    {
        try
        {
            // Follows the same pattern as getWohnbereich: errors are shown to the user and null is
            // returned.
            Wohneinheit lWohneinheit = (Wohneinheit)getBewohnerModel().readWohneinheit(pWohneinheitId);
            return lWohneinheit; 
        }
        catch (Exception ex)
        {
            findAndShowErrorMessage(ex);
            return null;
        }      
    }
    
    /**
     * Liefert die aktuelle, gültige Bettenbelegung des Bewohners anhand der 
     * Id zurück.
     */
    public Bettenbelegung getBettenbelegung(Long bewohnerId, DanDate currentDatum)
    {
        try
        {
            // Returns the occupancy the model finds for the given resident and date. After an
            // error, null is returned and the message has already been shown.
            Bettenbelegung lBettenbelegung = getBewohnerModel().readBettenbelegung(bewohnerId, currentDatum);
            return lBettenbelegung; 
        }
        catch (Exception ex)
        {
            findAndShowErrorMessage(ex);
            return null;
        }      
    }
    
    /**
     * Liefert das jeweils akutelle Bett.
     */
    public Bett getBett(Long bettId)
    {
        try
        {
            // Delegates to the model. On an exception the message is shown and null is returned.
            return getBewohnerModel().readBett(bettId);
        }
        catch (Exception ex)
        {
            findAndShowErrorMessage(ex);
            return null;
        }
    }
    
    /**
     * Ueberschriebene Methode um je nach Register zu sehen, ob dieses Register
     * gegenwaertig zum editieren freigebeben wird
     */
    public boolean isModifyAllowed()
    {
        // An empty tab name is treated like the personal data tab, so both use the personal data
        // right. Any other tab title that is not listed here, for example one from a tab outside
        // this list, returns false. If BUDGETS_TAB is active, for instance, the result is
        // isBudgetErlaubt().
        if (!currentActivatedTab.equals(PERSOENLICHE_DATEN_TAB) && !currentActivatedTab.equals("") )
        {
            if (currentActivatedTab.equals(LEISTUNGEN_TAB))
                return isLeistungenManipulierenErlaubt();
            else if (currentActivatedTab.equals(BUDGETS_TAB))
                return isBudgetErlaubt();
            else if (currentActivatedTab.equals(ANTRAG_TAB))
                return isAntragManipulierenErlaubt();
            else if (currentActivatedTab.equals(ABWESENHEITEN_TAB))
                return isAbwesenheitenManipulierenErlaubt();
            else if (currentActivatedTab.equals(ANGEHOERIGE_TAB))
                return isAngehoerigeManipulierenErlaubt();
            else if (currentActivatedTab.equals(BETREUER_TAB))
                return isBetreuerManipulierenErlaubt();
            else if (currentActivatedTab.equals(AERZTE_TAB))
                return isAerzteManipulierenErlaubt();
            else if (currentActivatedTab.equals(DOKUMENTE_FRISTEN_TAB))
                return isDokumenteFristenManipulierenErlaubt();
            else if (currentActivatedTab.equals(KRANKENKASSEN_TAB))
                return isKrankenkassenManipulierenErlaubt();
            else if (currentActivatedTab.equals(PFLEGEKASSEN_TAB))
                return isPflegekassenManipulierenErlaubt();
            else if (currentActivatedTab.equals(SOZIALAEMTER_TAB))
                return isSozialaemterManipulierenErlaubt();
            else if (currentActivatedTab.equals(RENTENSTELLEN_TAB))
                return isRentenstellenManipulierenErlaubt();
            else if (currentActivatedTab.equals(EIGENTUM_LEIHSTELLUNG_TAB))
                return isEigentumLeihstellungManipulierenErlaubt();
            else if (currentActivatedTab.equals(AUFGABENTEILUNG_ANGEHOERIGE_TAB))
                return isAufgabenTeilungAngehoerigeErlaubt();
            else if (currentActivatedTab.equals(SONSTIGE_ADRESSEN_TAB))
                return isSonstigeAdressenManipulierenErlaubt();
            else 
                return false;
        }
        return isPersoenlicheDatenManipulierenErlaubt();
    }
    
    /**
     * Liefert aus dem aktuellen Register den aktuellen Kostenträger.
     * 
     * @return Der gerade aktive oder <b>null</b>, falls es sich um keine
     *         Kasse handelt.
     */
    public Kostentraeger getCurrentKostentraeger()
    {
        // Only the four cost-bearer tabs provide a Kostentraeger. Any other selected tab,
        // including a null selection, leads to the null at the end.
        BasicPanel selectedTab = iBasicPanel.getTabSelected();
        
        if (selectedTab instanceof BewohnerRentenstellenPanel)
        {
            return ((BewohnerRentenstellenPanel)selectedTab).getKostentraeger();
        }
        else if (selectedTab instanceof BewohnerPflegekassenPanel)
        {
            return ((BewohnerPflegekassenPanel)selectedTab).getKostentraeger();
        }
        else if (selectedTab instanceof BewohnerKrankenkassenPanel)
        {
            return ((BewohnerKrankenkassenPanel)selectedTab).getKostentraeger();
        }
        else if (selectedTab instanceof BewohnerSozialaemterPanel)
        {
            return ((BewohnerSozialaemterPanel)selectedTab).getKostentraeger();
        }

        return null;
    }
    
    // ************************************************
    //   isXXX Methods
    // ----------------------------------------------------

    /**
     * @return Returns true if Bewohner persönliche Daten is readible.
     */
    public boolean isPersoenlicheDatenLesenErlaubt()
    {
        // Checks the display right, not the modify right, of the personal data register.
        return isDisplayAllowed(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);
    }
    
    /**
     * @return Returns true if Leistungsnachwiese is Lesbar.
     */
    public boolean isLeistungennachweiseLesenErlaubt()
    {
        // The proof-of-service right is included only by getRechte, not by the register list. This
        // is the read check for it.
        return isDisplayAllowed(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGSNACHWEIS);
    }
    
    /**
     * @return Returns true if Bewohner persönliche Daten is modifyable.
     */
    public boolean isPersoenlicheDatenManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);
    }

    /**
     * @return Returns true if Leistungen is modifyable.
     */
    public boolean isLeistungenManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN);
    }

    /**
     * @return Returns true if Leistungs Nachwiese is modifyable.
     */
    public boolean isLeistungennachweiseManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGSNACHWEIS);
    }

    /**
     * @return Returns true if Budgets is modifyable.
     */
    public boolean isBudgetErlaubt()
    {
        // Unlike its neighbours, this method has no Manipulieren in its name, but it checks the
        // same kind of modify right, here for budgets.
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_BUDGETS);
    }

    /**
     * @return Returns true if Antrag is modifyable.
     */
    public boolean isAntragManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_ANTRAGSMANAGEMENT);
    }

    /**
     * @return Returns true if Abwesenheit is modifyable.
     */
    public boolean isAbwesenheitenManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_ABWESENHEITEN);
    }

    /**
     * @return Returns true if Angehoerige Register
     * is modifyable.
     */
    public boolean isAngehoerigeManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_ANGEHOERIGE);
    }
    
    /**
     * @return Returns true if Betreuer Register
     * is modifyable.
     */
    public boolean isBetreuerManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_BETREUER);
    }
    
    /**
     * @return Returns true if Aerzte Register
     * is modifyable.
     */
    public boolean isAerzteManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_AERZTE);
    }
    
    /**
     * @return Returns true if Dokumente/Fristen Register
     * is modifyable.
     */
    public boolean isDokumenteFristenManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_DOKUMENTE_FRISTEN);
    }
    
    /**
     * @return Returns true if Krankenkassen Register
     * is modifyable.
     */
    public boolean isKrankenkassenManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_KRANKENKASSEN);
    }
    /**
     * @return Returns true if Pflegekassen Register
     * is modifyable.
     */
    public boolean isPflegekassenManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_PFLEGEKASSEN);
    }

    /**
     * @return Returns true if Sonstige Adressen Register
     * is modifyable.
     */
    public boolean isSonstigeAdressenManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_SONSTIGE_ADRESSE);
    }
    
    /**
     * @return Returns true if Sozialaemter Register
     * is modifyable.
     */
    public boolean isSozialaemterManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_SOZIALAEMTER);
    }
    
    /**
     * @return Returns true if Rentenstellen Register
     * is modifyable.
     */
    public boolean isRentenstellenManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_RENTENSTELLEN);
    }
    
    /**
     * @return Returns true if Eigentum/Leihstellung Register
     * is modifyable.
     */
    public boolean isEigentumLeihstellungManipulierenErlaubt()
    {
        return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_EIGENTUM_LEIHSTELLUNG);
    }
    
    
    /**
     * @return Returns true if Aufgabenteilung Register
     * is modifyable.
     */
    public boolean isAufgabenTeilungAngehoerigeErlaubt()
    {
        // isModifyAllowed uses this for AUFGABENTEILUNG_ANGEHOERIGE_TAB, and it checks the
        // task-split right that getRegisterRechte puts at index 14.
        return isModifyAllowed(StatPflegeRechte.TAB_AUFGABENTEILUNG_ANGEHOERIGE);
    }
    
    /**
     * Überschriebene Methode zum Setzen des Save-Button-Status.
     * @see dan.controlling.BasicController#setSaveButtonStatus(boolean)
     */
    public void setSaveButtonStatus(boolean flag)
    {
        getSaveButtonStatus();
        
        // The base class sets the button. updateMaskeAfterDelete calls this with false while save
        // events are ignored.
        super.setSaveButtonStatus(flag);
        
        if (ignoreSaveEvents())
        {
            return;
        }
    }
    
    public void save(boolean pWhileClosing)
    {
        try
        {
            // The detail-data button status is read before super.save, so the addressee check
            // below uses the status from the moment the user saved.
            boolean lDetailDataButtonStatus = getSaveDetailDataButtonStatus();
            
            // After this call, saveStatus tells whether saving succeeded. Both the absence
            // follow-up and the cost split below require it.
            super.save(pWhileClosing);
            
            //****************************************************************
            // Fragen nach den Adressaten der Meldungsbestätigung
            if (!isAmbulantGestartet()
                 && iBasicPanel.getTabSelected() instanceof BewohnerAbwesenheitenPanel
                 && saveStatus
                 && lDetailDataButtonStatus
                 )
            {
                // Die Daten des Bewohners aktuell aus der DB lesen
                getBewohnerModel().readBewohnerDetailPersoenlicheDaten();
                // The resident's personal data is read again just before this, so the handler sees
                // the stored state, including the absence that was just saved. The addressee
                // dialog opens only if the handler finds recipients.
                EntlassungsDialogHandler handler = 
                    new EntlassungsDialogHandler((BewohnerController)this, 
                                                 (Bewohner)getBewohnerModel().getCurrentBewohner());
                
                // Nur Fragen wenn Adressaten vorhanden sind.
                if (handler.isAdressatenVorhanden())
                {
                    showAdressatenAuswahl(handler);
                } 
            }
        } 
        catch (Exception ex)
        {   
            // On failure the error is shown and saveStatus is set to false, which also stops the
            // cost split block below. The FibuNr field is then restored between
            // setIgnoreSaveEvents(true) and setIgnoreSaveEvents(false), so the restore itself does
            // not count as a new edit.
            findAndShowErrorMessage(ex);
            saveStatus = false;
            setIgnoreSaveEvents(true);
            ((BewohnerPanelAbstract)iBasicPanel).restoreLastFibuNr();
            setIgnoreSaveEvents(false);
        }
        
        // Krankenkassen.    
        try
        {
            // This block is a separate try, so it runs even after the first block failed. It only
            // acts when saveStatus is still true, ambulant mode is active, the ambulant billing
            // licence is valid, and a cost-bearer tab is selected.
            if ((DanAmbulant.isActive())
                 && (DanAmbulant.isLicenceAmbulantAbrechnungValid())
                 //Den Code absichern, damit die folgende Verarbeitung nur auf Kassen-Listen angewendet wird
                 && ((iBasicPanel.getTabSelected() instanceof BewohnerKrankenkassenPanel)
                     || (iBasicPanel.getTabSelected() instanceof BewohnerPflegekassenPanel)
                     || (iBasicPanel.getTabSelected() instanceof BewohnerRentenstellenPanel)
                     || (iBasicPanel.getTabSelected() instanceof BewohnerSozialaemterPanel))
                    && saveStatus
                   )
            {
                KostentraegerBeziehung lNewKostentraegerbeziehung = null;
                // Pension offices and social welfare offices set this flag to true. Health and
                // care insurers leave it false. The flag is passed on to the cost split call.
                boolean lNurLeistungsnachweis = false;
                
                if (iBasicPanel.getTabSelected() instanceof BewohnerKrankenkassenPanel)
                {
                    // Each panel hands over the relationship it recorded as new and then clears
                    // it, so a later save on the same tab does not split costs for it again.
                    lNewKostentraegerbeziehung = 
                        ((BewohnerKrankenkassenPanel)iBasicPanel.getTabSelected()).getNewKostentraegerBeziehung();
                    ((BewohnerKrankenkassenPanel)iBasicPanel.getTabSelected()).resetNewKostentraegerBeziehung();
                }
                else if (iBasicPanel.getTabSelected() instanceof BewohnerPflegekassenPanel)
                {                    
                    lNewKostentraegerbeziehung = 
                        ((BewohnerPflegekassenPanel)iBasicPanel.getTabSelected()).getNewKostentraegerBeziehung();
                    ((BewohnerPflegekassenPanel)iBasicPanel.getTabSelected()).resetNewKostentraegerBeziehung();
                }
                else if (iBasicPanel.getTabSelected() instanceof BewohnerRentenstellenPanel)
                {
                    lNewKostentraegerbeziehung = 
                        ((BewohnerRentenstellenPanel)iBasicPanel.getTabSelected()).getNewKostentraegerBeziehung();
                    ((BewohnerRentenstellenPanel)iBasicPanel.getTabSelected()).resetNewKostentraegerBeziehung();
                    lNurLeistungsnachweis = true;
                }
                else if (iBasicPanel.getTabSelected() instanceof BewohnerSozialaemterPanel)
                {
                    lNewKostentraegerbeziehung = 
                        ((BewohnerSozialaemterPanel)iBasicPanel.getTabSelected()).getNewKostentraegerBeziehung();
                    ((BewohnerSozialaemterPanel)iBasicPanel.getTabSelected()).resetNewKostentraegerBeziehung();
                    lNurLeistungsnachweis = true;
                }

                // null means the save created no new relationship on this tab, and then no cost
                // split runs.
                if (lNewKostentraegerbeziehung != null)
                {
                    // The split goes through the ambulant billing bridge and gets the
                    // relationship, this controller and the proof-of-service flag.
                    DanNewFrameworkReference.getInstance()
                        .getAmAbrBridge()
                        .doKostenaufteilungAfterNewKasse(lNewKostentraegerbeziehung, 
                                                         this, 
                                                         lNurLeistungsnachweis);
                }
                
            }
        }
        catch (Exception ex)
        {   
            // Errors from the cost split are shown but do not reset saveStatus, because the save
            // itself has already succeeded.
            findAndShowErrorMessage(ex);
        }
        
    } // Ende save
    
    
    /**
     * Löscht die Detaildaten und stößt bei den Kassen-Registern anschließend
     * die Kostenaufteilung an.
     * 
     * @see dan.controlling.BasicController#deleteDetailData()
     */
    public void deleteDetailData()
    {
        // The delete runs first. The cost split afterwards uses the panel's current detail data
        // object as the affected relationship.
        super.deleteDetailData();

        try
        {
            // The controller type without a screen is skipped because this block needs the tab
            // panels of iBasicPanel.
            if (!(this instanceof BewohnerOhneMaskeController))
            {
                // Krankenkassen.
                if ((DanAmbulant.isActive())
                    && (DanAmbulant.isLicenceAmbulantAbrechnungValid())
                    //Den Code absichern, damit die folgende Verarbeitung nur auf Kassen-Listen angewendet wird
                    && ((iBasicPanel.getTabSelected() instanceof BewohnerKrankenkassenPanel)
                         || (iBasicPanel.getTabSelected() instanceof BewohnerPflegekassenPanel)
                         || (iBasicPanel.getTabSelected() instanceof BewohnerRentenstellenPanel)
                         || (iBasicPanel.getTabSelected() instanceof BewohnerSozialaemterPanel))
                   )
                {
                    // Unlike save, this block does not require saveStatus. It depends only on
                    // ambulant mode, the billing licence and the selected cost-bearer tab.
                    KostentraegerBeziehung lNewKostentraegerbeziehung = null;
                    boolean lNurLeistungsnachweis = false;
                    
                    if (iBasicPanel.getTabSelected() instanceof BewohnerKrankenkassenPanel)
                    {
                        lNewKostentraegerbeziehung = 
                          (KostentraegerBeziehung) ((BewohnerKrankenkassenPanel)iBasicPanel.getTabSelected()).getSaveDetailData();
                    }
                    else if (iBasicPanel.getTabSelected() instanceof BewohnerPflegekassenPanel)
                    {
                        lNewKostentraegerbeziehung = 
                            (KostentraegerBeziehung) ((BewohnerPflegekassenPanel)iBasicPanel.getTabSelected()).getSaveDetailData();
                    }
                    else if (iBasicPanel.getTabSelected() instanceof BewohnerRentenstellenPanel)
                    {
                        lNewKostentraegerbeziehung = 
                           (KostentraegerBeziehung) ((BewohnerRentenstellenPanel)iBasicPanel.getTabSelected()).getSaveDetailData();
                        // Pension offices and social welfare offices again ask for the
                        // proof-of-service-only split, the same as in save.
                        lNurLeistungsnachweis = true;
                    }
                    else if (iBasicPanel.getTabSelected() instanceof BewohnerSozialaemterPanel)
                    {
                        lNewKostentraegerbeziehung = 
                          (KostentraegerBeziehung) ((BewohnerSozialaemterPanel)iBasicPanel.getTabSelected()).getSaveDetailData();
                        lNurLeistungsnachweis = true;
                    }
                    if (lNewKostentraegerbeziehung != null)
                    {
                        // A relationship without an id was never stored, so no cost split is
                        // started for it.
                        if (lNewKostentraegerbeziehung.getId() != null)
                        {
                            DanNewFrameworkReference.getInstance()
                                .getAmAbrBridge()
                                .doKostenaufteilungAfterNewKasse(lNewKostentraegerbeziehung, this, lNurLeistungsnachweis);
                        }
                    }                
                }
            }        
        }
        catch (Exception ex)
        {
            // Errors from the cost split are shown. The delete done by super.deleteDetailData
            // stays in place.
            findAndShowErrorMessage(ex);
        }

        
    }
    
    /**
     * Aktualisiert die Maske nach dem Löschen eines Datensatzes: liest die
     * Detaildaten neu, setzt Navigation und Panel neu und legt einen neuen
     * Datensatz an, falls kein Bewohner mehr vorhanden ist.
     */
    private void updateMaskeAfterDelete()
    {
        // Save events are ignored during the whole refresh, so filling the panel does not mark the
        // record as changed. They are switched back on at the end.
        setIgnoreSaveEvents(true);
        setSaveButtonStatus(false);
        
        // The order matters here. The detail data is read first, then the panel receives the
        // current object, then the navigation and then the panel are updated with the current
        // modify right.
        readDetailData();
        getBewohnerPanel().setBusinessObject(getModel().getCurrentBusinessObject());        
        iBasicNavigation.updateNavigationPanelModel();
        iBasicPanel.updatePanel(isModifyAllowed());
        
        // Zur Sicherheit, wenn doch komplett gelöscht
        if (getBewohnerModel().getCurrentBewohner()==null)  
            newData();
        

        updateMask();

        // Turns save tracking back on only after updateMask, so nothing that was loaded counts as
        // a user change.
        setIgnoreSaveEvents(false);
        
    }    
    
    
    
    /**
     * Restore the last orriginal value of the FibuNr.
     */
    public void restoreFibuNr()
    {
        // Each tab casts the selected tab panel to its own type and restores that panel's FibuNr.
        // Tabs that are not listed do nothing. If the selected panel does not match the active tab
        // title, the cast throws ClassCastException.
        if (currentActivatedTab.equals(PERSOENLICHE_DATEN_TAB))
        {
            getBewohnerPanel().restoreLastFibuNr();        
        }
        else if (currentActivatedTab.equals(ANGEHOERIGE_TAB))
        {
            ((BewohnerAngehoerigePanel)getBewohnerPanel().getTabSelected()).restoreLastFibuNr();        
        }
        else if (currentActivatedTab.equals(BETREUER_TAB))
        {
            ((BewohnerBetreuerVertreterPanel)getBewohnerPanel().getTabSelected()).restoreLastFibuNr();        
        }
        else if (currentActivatedTab.equals(KRANKENKASSEN_TAB))
        {
            ((BewohnerKrankenkassenPanel)getBewohnerPanel().getTabSelected()).restoreLastFibuNr();        
        }        
        else if (currentActivatedTab.equals(PFLEGEKASSEN_TAB))
        {
            ((BewohnerPflegekassenPanel)getBewohnerPanel().getTabSelected()).restoreLastFibuNr();        
        }
        else if (currentActivatedTab.equals(SOZIALAEMTER_TAB))
        {
            ((BewohnerSozialaemterPanel)getBewohnerPanel().getTabSelected()).restoreLastFibuNr();        
        }        
        else if (currentActivatedTab.equals(RENTENSTELLEN_TAB))
        {
            ((BewohnerRentenstellenPanel)getBewohnerPanel().getTabSelected()).restoreLastFibuNr();        
        }

    }    
    
    /**
     * Bewirkt das Neuladen der Daten.
     * 
     * Je nach dem in welchem Reiter man sich befindet werden nur die dazugehörigen Daten
     * nachgeladen.
     */
    protected void readDetailData()
    {
        try
        {
            // Only the active tab's data is reloaded. Budgets, applications, task split and any
            // other tab not listed below read nothing here.
            boolean lIstPersDatenRegister = currentActivatedTab.equals(PERSOENLICHE_DATEN_TAB);
            
            // Bei der Bewerber-Maske außerhalb der persönlichen Daten die Anrede neu laden
            if ((this instanceof BewerberController)
                 && (!lIstPersDatenRegister)
               )
            {
                Bewohner lBewohner =
                getBewohnerModel().getCurrentBewohner();
              // On the applicant screen outside the personal data tab, the salutation is loaded
              // again by its id through BusinessObjectUtil and set on the resident. A null
              // resident or a null salutation skips this step.
              if (lBewohner != null)
              {
                  Anrede lAnrede = (Anrede)lBewohner.getAnrede();
                  if (lAnrede != null)
                  {
                      lBewohner.setAnrede(
                              (Anrede)BusinessObjectUtil.getBusinessObject(
                                   lAnrede.getId(), 
                                   Anrede.class)
                                   );
                  }
              }
            }

            
            if (lIstPersDatenRegister)
            {
                getBewohnerModel().readBewohnerDetailPersoenlicheDaten();
            }
            else if (currentActivatedTab.equals(LEISTUNGEN_TAB))
            {
                BewohnerPanelAbstract bewohnerPanel = getBewohnerPanel();
                
                // The services read uses the panel's billing start, filter month and its
                // correction, automatic, per-billing-run, per-budget and separate-invoice options
                // as the query parameters.
                getBewohnerModel().readBewohnerDetailLeistungen(bewohnerPanel.getAbrechnungVon(),
                                                 bewohnerPanel.getFilterDateOfLeistungenPanel(),
                                                 bewohnerPanel.isKorrektur(),
                                                 bewohnerPanel.isAutomatik(),
                                                 bewohnerPanel.isProRechnungslauf(),
                                                 bewohnerPanel.isProBudget(),
                                                 bewohnerPanel.isSeparateRechnungFuer43cSGBXI());
            }
            else if (currentActivatedTab.equals(ABWESENHEITEN_TAB))
            {
                getBewohnerModel().readBewohnerDetailAbwesenheiten();
            }
            else if (currentActivatedTab.equals(ANGEHOERIGE_TAB))
            {
                // Relatives are loaded only when the panel reports that they should be loaded.
                if (getBewohnerPanel().isLoadAngehoerige())
                {
                    getBewohnerModel().readBewohnerDetailAngehoerige();
                }
            }
            else if (currentActivatedTab.equals(BETREUER_TAB))
            {
                // Guardians are read when their card is visible, and always on the applicant
                // screen. The representative card reads representatives only; unlike
                // flipBewohnerVertreterCards, it does not read guardians as well.
                if (getBewohnerPanel().isBetreuerActiveCard() || (this instanceof BewerberController))
                {
                    getBewohnerModel().readBewohnerDetailBetreuer();
                }

                if (getBewohnerPanel().isVertreterActiveCard())
                {
                    getBewohnerModel().readBewohnerDetailVertreter();
                }
            }
            else if (currentActivatedTab.equals(AERZTE_TAB))
            {
                getBewohnerModel().readBewohnerDetailAerzte();
            }
            else if (currentActivatedTab.equals(DOKUMENTE_FRISTEN_TAB))
            {
                getBewohnerModel().readBewohnerDetailDokumenteFristen();
            }
            else if (currentActivatedTab.equals(KRANKENKASSEN_TAB))
            {
                getBewohnerModel().readBewohnerDetailKrankenkassen();
            }
            else if (currentActivatedTab.equals(PFLEGEKASSEN_TAB))
            {
                getBewohnerModel().readBewohnerDetailPflegekassen();
            }
            else if (currentActivatedTab.equals(SOZIALAEMTER_TAB))
            {
                getBewohnerModel().readBewohnerDetailSozialaemter();
            }
            else if (currentActivatedTab.equals(RENTENSTELLEN_TAB))
            {
                getBewohnerModel().readBewohnerDetailRentenstellen();
            }
            else if (currentActivatedTab.equals(EIGENTUM_LEIHSTELLUNG_TAB))
            {
                getBewohnerModel().readBewohnerDetailEigentumLeihstellungen();
            }
            else if (currentActivatedTab.equals(SONSTIGE_ADRESSEN_TAB))
            {
                getBewohnerModel().readBewohnerDetailSonstigeAdressen();
            }
        }  
        catch (Exception ex)
        {
            // Any read error is shown. The panel keeps whatever data it had before.
            findAndShowErrorMessage(ex);
        }
    }

    /**
     * Liest die Kostenträgerbeziehungen entsprechend des Filters.
     * 
     * @param gueltigVon  Anfang des gewünschten Zeitfensters
     * @param gueltigBis  Ende des gewünschten Zeitfensters
     * 
     * @return  eine Liste Kostenträger-Beziehungen gültig für das Zeitfenster
     */
    public ArrayList readKostentraegerBeziehungen(DanDate gueltigVon,DanDate gueltigBis)
    {
        try
        {
            // On error the user sees the message and gets an empty list, so callers can always
            // iterate over the result.
            return getBewohnerModel().readKostentraegerBeziehungen(gueltigVon, gueltigBis);
        }
        catch (Exception ex)
        {
            findAndShowErrorMessage(ex);
            return new ArrayList(0);
        }
    }
    
    /**
     * While the manual service entry dialog is open, filter changes are ignored, so its month does
     * not change underneath it. On the services tab a filter change moves the key date and
     * refreshes the resident, provided isFilterChangeAllowed agrees.
     */
    public void filterHasChanged()
    {
        try
        {
            // Wenn der ManuelleLeistungsErfassung-Dialog offen ist
            // nicht auf Filteränderung reagieren !
            if (getCurrentDialog() instanceof BasicInputDialog
               &&
               ((BasicInputDialog)getCurrentDialog()).getPanel()
                   instanceof BewohnerManuelleLeistungserfassungDialog
              )
                return;
            
            
            // bei Panel Leistungsplanung Filterjahr aktualisieren
            if (currentActivatedTab == LEISTUNGEN_TAB
                 && isFilterChangeAllowed())
            {
                // The new key date is the month currently set in the services panel filter.
                DanDate filterMonat = getBewohnerPanel().getFilterDateOfLeistungenPanel();
                
                updateKostentraegerBeziehungUndBewohner(filterMonat);
            }
        }
        catch (Exception ex)
        {
            findAndShowErrorMessage(ex);
        }
    }
    
    /**
     * Updated die Kostenträgerbeziehung und refreshed anschließend das Business Object
     * mitsamt seiner hier relevanten Ableitungen.
     * 
     * @param filterMonat   Das DanDate, auf welches der Stichtag gesetzt werden soll.
     */
    private void updateKostentraegerBeziehungUndBewohner(DanDate filterMonat)
    {
        // The key date is set before the refresh, so the refreshed business object shows the cost
        // bearers valid for that month.
        getBewohnerPanel().setStichtagLeistungstraeger(filterMonat);
                
        refreshBusinessObject();        
        
    }
    
    /**
     * Wechselt zwischen Betreuer- und Vertreter-Ansicht und lädt die Daten neu.
     */
    public void flipBewohnerVertreterCards()
    {
          // The cards flip only if the unsaved-changes dialog returns true. Otherwise the current
          // card and its data stay unchanged.
          if (showNotSavedWarningDialogWithSaveYesNoCancel())
          {
            getBewohnerPanel().flipBewohnerVertreterCards();

            
            try
            {
                if (getBewohnerPanel().isBetreuerActiveCard())
                {
                    getBewohnerModel().readBewohnerDetailBetreuer();
                }
  
                  
                // On the representative card, guardians are loaded first as well, because that
                // list depends on them.
                if (getBewohnerPanel().isVertreterActiveCard())
                {
                  //nachladen des Betreuers notwendig damit die Liste nicht leer ist
                    getBewohnerModel().readBewohnerDetailBetreuer();
                    getBewohnerModel().readBewohnerDetailVertreter();
                }

                // Refreshes once at the end, after both reads, so the panel shows the newly loaded
                // lists.
                refreshBusinessObject();
            }
            catch (Exception ex)
            {
                findAndShowErrorMessage(ex);
            }
          }
    }

    
    /**
     * On the services tab, a new entry requires at least one admission in the filter month. The
     * admission history is queried from the first to the last day of that month. On any other tab
     * the base behaviour creates the new row.
     */
    public void newDetailData()
    {
        // Reiter Leistungen?
        if (currentActivatedTab == LEISTUNGEN_TAB) 
        {          
            DanDate monat = getBewohnerPanel().getFilterDateOfLeistungenPanel();
            
            Bewohner bewohner =
                (Bewohner)getBewohnerModel().getCurrentBewohner();
            
            try
            {
                // Gibt es Aufnahmen in der gewählten Filterperiode?
                ArrayList table = 
                    getBewohnerModel().readAufnahmehistorie(bewohner.getId(),
                                                            monat.getMonatsanfang(),
                                                            monat.getMonatsende());
        
                // Aufnahmen vorhanden
                if (table.size() > 0)
                {   
                    // Den Dialog zum Erfassen der Leistungen anzeigen
                    BasicInputDialog.start(this, 
                                           resources, 
                                           BewohnerManuelleLeistungserfassungDialog.class, 
                                           null, 
                                           monat,
                                           null,
                                           null);
                } 
                else // Keine Aufnahme -> Warnung anzeigen
                {
                    // If there is no admission, the message is part1, the month name, the year and
                    // part2, separated by spaces. A filter month of 3 uses Monat.getMonatsname(3)
                    // followed by the filter year.
                    String infoMessage = 
                        resources.getString("messagebox.info.manuelleLeistungenPruefen.body.part1")
                        + " " +Monat.getMonatsname(monat.getMonth())+ " "+ monat.getYear()+ " "
                        + resources.getString("messagebox.info.manuelleLeistungenPruefen.body.part2");
                    
                    showInformationMessageBox(infoMessage);
                }
            }
            catch (Exception e)
            {
                findAndShowErrorMessage(e);
            }
        }
        else
            super.newDetailData();
        
        // Runs on every path, including the services-tab warning and a caught exception.
        this.resetSaveAndDetailEvents();
    }
    
    /**
     * DeleteRoutine für VereinbarteLeistungen. Es ist möglich, eine vereinbarte Leistung zu löschen.
     * 
     * @see dan.controlling.BasicController#deleteDetailData(dan.stammdaten.businessObjects.BusinessObject)
     */
    public boolean deleteDetailData(BusinessObject pBusinessObject)
    {
        // An agreed service deleted outside its history dialog goes through the storno dialog and
        // then refreshes the screen. A guardian who still has a representative is rejected with a
        // validation exception. Everything else uses the base delete.
        try
        {
            if (pBusinessObject instanceof VereinbarteLeistung
                  && !(getCurrentDialog() instanceof VereinbarteLeistungenHistorieDialog))
            {
                // Vereinbarte Leistung über den Storno-Dialog löschen
                BasicDialog lDialog = 
                    new BewohnerIndLeistungStornoDialog(getBasicWindow(), 
                                                             this, 
                                                             (VereinbarteLeistung)pBusinessObject);
                // The screen is refreshed after the storno dialog whatever the user chose there,
                // and the method still returns true.
                lDialog.show();
                updateMaskeAfterDelete();
                
            } 
            else // Dialog im Multi Select Modus oder Modus nicht Leistungs-Stornierung
            
            //******************************************************
            // Betreuer mit Vertreter nicht löschen
            // Abfangen, bevor SuperRoutine aufgerufen wird
            if (pBusinessObject instanceof BetreuerBeziehung
                  && BetreuerVertreterBeziehung.existsBetreuerVertreterBeziehung(
                         ((BetreuerBeziehung)pBusinessObject).getBewohner(),
                         ((BetreuerBeziehung)pBusinessObject).getBetreuer()
                         )
                )
            {
               // This is thrown before super.deleteDetailData, so nothing is deleted. The catch
               // below shows the message from the bundle and returns false.
               throw new DanValidationException(resources
                .getString("messagebox.error.vertreter.vorhanden"));
            }
            else
            
            {        
                super.deleteDetailData(pBusinessObject);
            }
            
            // true means that no exception occurred, not that a row was actually removed.
            return true;
        }
        catch (Exception ex)
        {
            // Every failure, including the validation exception about an existing representative,
            // ends up here as a shown message and false.
            findAndShowErrorMessage(ex);
            return false;
        }
    }

    /**
     * Druckt die Detaildaten je nach Register bzw. aktuellem Dialog.
     * Überschriebene Methode reagiert auf das Print Event.
     */
    public void printDetailData()
    {
        try
        {
            // With no dialog open, printing follows the active tab. With a dialog open, it follows
            // the dialog's type.
            BasicDialog lCurrentDialog = getCurrentDialog();
            if (lCurrentDialog == null)
            {
                if (currentActivatedTab.equals(LEISTUNGEN_TAB))
                {
                    // The services tab prints the service planning invoice for the current
                    // resident, using the application's connection and the screen window as owner.
                    RechnungReport.printRechnungLeistungsplanung(this,
                        (Bewohner) getBewohnerModel().getCurrentBewohner(),
                        isBewerber(),
                        Application.getInstance().getDanConnection(),
                        getBasicWindow() 
                        );
                }
                else if (currentActivatedTab.equals(ABWESENHEITEN_TAB))
                {
                    // Die Daten des Bewohners aktuell aus der DB lesen
                    getBewohnerModel().readBewohnerDetailPersoenlicheDaten();
                    // The resident was read again first. The addressee dialog opens only if the
                    // stored data has a last absence; otherwise nothing is printed.
                    Bewohner currentBewohner = 
                        (Bewohner) getBewohnerModel().getCurrentBewohner();
                    if (currentBewohner.getLetzteAbwesenheit() != null)
                    {
                        // Fragen nach Meldungsbestätigung
                        EntlassungsDialogHandler handler = 
                            new EntlassungsDialogHandler((BewohnerController)this, currentBewohner);
                        
                        showAdressatenAuswahl(handler);
                    }
                }
                else 
                {
                    // On the relatives and guardian register panels, a nested communication panel
                    // prints itself. Any other nested panel, and every other tab, falls back to
                    // the base print.
                    if ((!(getBasicPanel().getTabSelected() instanceof BewohnerAngehoerigeRegisterPanel))
                        && (!(getBasicPanel().getTabSelected() instanceof BewohnerBetreuerRegisterPanel)))                    
                    {                
                        super.printDetailData();
                    }
                    else if (getBasicPanel().getTabSelected().getTabSelected() instanceof BewohnerBezugspersonKommunikationPanel)
                    {
                        getBasicPanel().getTabSelected().getTabSelected().printDetailData();
                    } 
                    else 
                    {
                        super.printDetailData();
                    }
                }
            } 
            else if (lCurrentDialog instanceof BasicInputDialog)
            {
                BasicInputDialogPanel lBasicPanel = ((BasicInputDialog)lCurrentDialog).getPanel();
                if (lBasicPanel instanceof BewohnerAufnahmehistorie)
                {
                    // An admission history with no rows prints nothing.
                    if (((BewohnerAufnahmehistorie)lBasicPanel).getHistoryTableRowCount() != 0)
                    {
                        Bewohner currentBewohner = 
                            (Bewohner) getBewohnerModel().getCurrentBewohner();
                        if (isAmbulantGestartet())
                        {
                            // In ambulant mode the handler comes from the module bridge. The
                            // addressee dialog is shown only when the handler asks for the
                            // schedule hint or the discharge panel.
                            DanModuleRegister.WBModuleVSoft lFind
                                =  (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
                              
                        EntlassungsDialogHandler handler
                            = lFind.getEntlassungsDialogHandlerlAmbulantBridge()
                            .getEntlassungsDialogHandler(this, currentBewohner);
                            
                            if (   handler.isShowEinsatzplanTourenplanHinweis()
                                || handler.isShowEntlassungPanel()
                               )
                            {
                                // Fragen nach den Adressaten der Meldungsbestätigung
                                showAdressatenAuswahl(handler);
                            }
                        }
                        else
                        {
                                // In stationary mode the addressee dialog always opens for a
                                // non-empty admission history, without a recipients check.
                                EntlassungsDialogHandler handler = 
                                    new EntlassungsDialogHandler((BewohnerController)this, currentBewohner);
                                showAdressatenAuswahl(handler);
                        }
                    }
                }
                else
                {
                    // Any other input dialog panel handles printing itself.
                    lBasicPanel.printDetailData();
                }
            }    
            else if (lCurrentDialog instanceof BewohnerAbwesenheitenHistorieDialog 
                && ((BasicOldHistorieDialog)getCurrentDialog()).getHistoryTableRowCount() != 0)
            {
                // Fragen nach Meldungsbestätigung
                EntlassungsDialogHandler handler = 
                    new EntlassungsDialogHandler((BewohnerController)this, 
                    (Bewohner)getBewohnerModel().getCurrentBewohner());
                
                // In the absence history dialog with rows, printing always offers the addressee
                // selection for the current resident.
                showAdressatenAuswahl(handler);
            }    
            else 
            {
                // Dialogs of any other type use the base print.
                super.printDetailData();
            }
        }
        catch (Exception ex)
        {
            findAndShowErrorMessage(ex);
        }

    } 

    
    
    /**
     * @return  true wenn die alte Reporter-Version verwendet wird, false bei Dan-Report
     * @throws Exception
     */
    private boolean isAenderungsmeldungOldReporter() throws Exception
    {
        // Creates a new reporter on each call. A false isDanReport selects the older
        // printAenderungsmeldung path.
        return !(new AenderungsmeldungReporter().isDanReport());
    }
    

    /**
     * Called with the addresses chosen in the addressee dialog. An empty list only shows an info
     * box. Which notice is printed depends on the active tab and on the open dialog.
     */
    public void checkPrintAenderungsmitteilung(ArrayList adressaten)
    {
        try
        {
            //****************************************************************
            //**** VALIDIERUNGEN VORAB *  *  *  *  *  *  *  *  *  *  *  *  *
            //****************************************************************
            String messageInfoTitle = 
                resources.getString("messagebox.info.aenderungsmeldung.title");
            String messageInfo =
                resources.getString("messagebox.info.aenderungsmeldung");
            if (adressaten.isEmpty())
            {
                // Returns early, so no document is built without recipients.
                showInformationMessageBox(messageInfoTitle, messageInfo);
                return;
            }
    
            //****************************************************************
            //**** DRUCK *  *  *  *  *  *  *  *  *  *  *  *  *  *  *  *  *  *
            //****************************************************************
            BasicDialog lCurrentDialog = getCurrentDialog();
    
            // In an absence history dialog, its selected absence is printed with the dialog as
            // owner. Otherwise the resident's last absence is printed with the screen window as
            // owner.
            if (currentActivatedTab.equals(ABWESENHEITEN_TAB))
            {
                Abwesenheit lAbwesenheit;
                Window lOwner;
                if (lCurrentDialog instanceof BewohnerAbwesenheitenHistorieDialog)
                {
                    lAbwesenheit = 
                        (Abwesenheit)((BewohnerAbwesenheitenHistorieDialog) lCurrentDialog).getCurrentBusinessObject();
                    lOwner       = ((BewohnerAbwesenheitenHistorieDialog) lCurrentDialog).getDialog();
                }
                else
                {
                    lAbwesenheit = 
                        (Abwesenheit) getBewohnerModel().getCurrentBewohner().getLetzteAbwesenheit();
                    lOwner       = getBasicWindow();
                }
                
                if (isAenderungsmeldungOldReporter())
                {
                    printAenderungsmeldung(lAbwesenheit, lOwner, adressaten);
                }
                else
                {                    
                    // The newer report path builds one document per recipient, so three addresses
                    // produce three notices in a single report.
                    ArrayList<DanRReportDocumentClassicDefault> lDocList 
                        = new ArrayList();
                    
                    Iterator lIterator = adressaten.iterator();
                    
                    while (lIterator.hasNext())
                    {
                        Object lEmpfaenger = lIterator.next();
                        
                        AenderungsmeldungModelFactory lFactory = new AenderungsmeldungModelFactory();
                        
                        // The factory builds the model from the current business object, cast to
                        // Bewohner, the absence and one recipient.
                        DanRModel lMainModel 
                            = lFactory.buildMeldungAbwesenheit((Bewohner) getCurrentBusinessObject(),
                                                               lAbwesenheit,
                                                               lEmpfaenger);
                        
                        
                        DanRReportDocumentClassicDefault lMeldungDoc 
                            = lFactory.buildDocument(lMainModel, lAbwesenheit);
                                                    
                        lDocList.add(lMeldungDoc);                        
                    }
                    
                    // All documents are put together into one report table owned by the chosen
                    // window.
                    DanRReportTable lReport 
                        = AenderungsmeldungModelFactory.buildReport(lDocList, lOwner);
                    
                    WBRPreviewData lPreviewData = new WBRPreviewData();
                    // Preview is switched on, so the report is shown before printing, and the
                    // resident is attached to the report.
                    lPreviewData.setMitPreview(true);
                    
                    lReport.setBewohner(getBewohnerModel().getCurrentBewohner());
                    
                    lReport.print(lPreviewData);
                }
            }
            else if (currentActivatedTab.equals(PERSOENLICHE_DATEN_TAB)
                && lCurrentDialog instanceof BasicInputDialog)
            {
                // An admission notice is printed only from the personal data tab with the
                // admission history input dialog open. For any other combination, after the
                // recipients check, nothing is printed.
                BasicInputDialogPanel lCurrentPanel = ((BasicInputDialog)lCurrentDialog).getPanel();
                if (lCurrentPanel instanceof BewohnerAufnahmehistorie)
                {
                    // The admission history entry is the dialog panel's current detail data, and
                    // the dialog window becomes the owner of the report.
                    Aufnahmehistorie lAufnahmehistorie = (Aufnahmehistorie)lCurrentPanel.getCurrentDetailData();
                    Window lOwner = ((BasicInputDialog)lCurrentDialog).getDialog();
                    
                    if (isAenderungsmeldungOldReporter())
                    {
                        printAenderungsmeldung(lAufnahmehistorie, lOwner, adressaten);
                    }
                    else
                    {                       
                        // Mirrors the absence branch, but the model comes from
                        // buildMeldungAufnahme for the selected admission.
                        ArrayList<DanRReportDocumentClassicDefault> lDocList 
                            = new ArrayList();
                        
                        Iterator lIterator = adressaten.iterator();
                        
                        while (lIterator.hasNext())
                        {
                            Object lEmpfaenger = lIterator.next();
                            
                            AenderungsmeldungModelFactory lFactory = new AenderungsmeldungModelFactory();
                            
                            DanRModel lMainModel 
                                = lFactory.buildMeldungAufnahme((Bewohner) getCurrentBusinessObject(),
                                                                lAufnahmehistorie,
                                                                lEmpfaenger);
                            
                            
                            DanRReportDocumentClassicDefault lMeldungDoc 
                                = lFactory.buildDocument(lMainModel, lAufnahmehistorie);
                                                        
                            lDocList.add(lMeldungDoc);                        
                        }
                        
                        DanRReportTable lReport 
                            = AenderungsmeldungModelFactory.buildReport(lDocList, lOwner);
                        
                        WBRPreviewData lPreviewData = new WBRPreviewData();
                        lPreviewData.setMitPreview(true);
                        
                        lReport.setBewohner(getBewohnerModel().getCurrentBewohner());
                        
                        lReport.print(lPreviewData);
                    }
                }
            }    
        }
        catch (Exception pEx) 
        {
            findAndShowErrorMessage(pEx);
        }

    }
    
    
    
    /**
     * Öffnet den Dialog, in welchem man entscheiden kann, ob und an welche
     * Angehörige/den Betreuer eine Abwesenheitsmeldung gedruckt wird.
     * 
     * @param pHandler    Enthält neben den Handler für den Dialog auch
     *                    die zu behandelden Personen aka Angehörige und 
     *                    den Betreuer.
     * @return true, wenn der Dialog angezeigt werden konnte
     */
    public boolean showAdressatenAuswahl(EntlassungsDialogHandler pHandler)
    {
        // The ambulant dialog comes from the module bridge and the stationary one is built
        // directly. Both get the screen window, this controller and the handler.
        try
        {
            
            if (isAmbulantGestartet())
            {
                DanModuleRegister.WBModuleVSoft lModule 
                    = (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
                  
                  dialogAdressaten = lModule.getAmAbrDialogFolgeaktionenBetreuungsVertragsendeBridge()
                                .getBasicDialogAmbulant(
                                             this.getBasicWindow(),
                                             this, 
                                             pHandler
                                             );
            }
            else
            {
                dialogAdressaten = 
                    new BewohnerMeldungDruckenAdressatenAuswahlDialog(this.getBasicWindow(),
                                                                           this, 
                                                                           pHandler);
            }
            
            // currentWindow points at the addressee dialog while it is shown. On failure it is
            // reset to null.
            currentWindow = dialogAdressaten.getDialog();
            
            try
            { 
                // true is returned only if show() completes without an exception.
                dialogAdressaten.show();
                return true;
            }
            catch (Exception e)
            {
                // The error message uses the dialog window as owner, because currentWindow still
                // points at it at this point.
                AbstractController.showErrorMessage(resources.getString("messagebox.error.adressatenBody"),
                        resources.getString("messagebox.error.adressatenTitel"),
                        currentWindow, e);
                currentWindow = null;
                return false;
            }
        }
        finally 
        {
            // The finally block clears the reference on every path. So requestFieldFocus routes
            // focus to this dialog only while show() is running.
            dialogAdressaten = null;
        } 

    }    
    
    /**
     * Stößt die Aufbereitung der Abwesenheitsdaten und anschließend das Drucken dieses
     * Reportes an.
     * 
     * Fehler werden an den Fehlerhandler weitergeleitet.
     * 
     * @param abwesenheit        Eine Abwesenheit als Grundlage des Reportes
     * @param pWindow            Ein Fensterelement als Senior für das Druckfenster
     * @param adressaten         Die Liste der Adressaten
     */
    public void printAenderungsmeldung(Abwesenheit abwesenheit,
                                       Window pWindow,
                                       ArrayList adressaten
            )
    {
        try
        {
            // Uses the current business object as resident and the application connection. Errors
            // are shown and not passed to the caller.
            AenderungsmeldungReport.printAenderungsmeldung((Bewohner)getCurrentBusinessObject(),
                                isBewerber(),
                                abwesenheit,
                                Application.getInstance().getDanConnection(),
                                pWindow,
                                adressaten);
        } 
        catch (Exception ex)
        {   
            findAndShowErrorMessage(ex);
        }
    
    }

    /**
     * Stößt das Drucken des Änderungsformulars für eine Aufnahme an.
     * 
     * @param aufnahmehistorie      Eine Aufnahme als Grundlage des Reportes
     * @param pWindow               Ein Fensterelement als Senior für das Druckfenster
     * @param adressaten            Die Liste der Adressaten
     */
    public void printAenderungsmeldung(Aufnahmehistorie aufnahmehistorie,
                                       Window pWindow,
                                       ArrayList adressaten)
    {
        try
        {
            // The resident is taken from getBewohnerModel().getCurrentBewohner() here, while the
            // absence variant uses getCurrentBusinessObject().
            AenderungsmeldungReport.printAenderungsmeldung(getBewohnerModel().getCurrentBewohner(),
                                                                              isBewerber(),
                                                                              aufnahmehistorie,
                                                                              Application.getInstance().getDanConnection(),
                                                                              pWindow, 
                                                                              adressaten);                                            
 
        }
        catch (Exception ex)
        {   
            findAndShowErrorMessage(ex);
        }
    
    }
    
    /**
     * Wenn der Kontoinhaber sich nicht mit dem Bewohner deckt, wird er angezeigt
     * 
     * @return  der abweichende Kontoinhaber.
     */
    public Bezugsperson getAbweichenderKontoinhaber(Long personId)
        throws Exception
    {
        // Exceptions from the model are passed on to the caller, unlike the lookup methods above.
        return getBewohnerModel().getAbweichenderKontoinhaber(personId);
    }
    
    
    /**
     * Methode zum Auswaehlen eines Klientenfotos.
     * 
     * @return der neu ausgewaehlte Dateiname
     */
    public String setImageBewohner( String file ) throws Exception
    {
        // Passes the current file and the screen window to the shared image selection and returns
        // the name of the file that was chosen.
        return DanObject.getUserImageSelection( file, getBasicWindow(), this );
    }
    
    /**
     * Zeigt eine Information, dass sich der Rechnungsempfänger geändert hat.
     */
    
    public void rechnungsempfaengerChangedInformationMessage()
    {
        // Both texts come from this screen's bundle. The box is shown through the superclass.
        String title = resources.getString("messagebox.info.rechnungsempfaengerChanged.title");
        String body = resources.getString("messagebox.info.rechnungsempfaengerChanged.body");
        super.showInformationMessageBox(title, body);
    }
    
    /**
     * Zeigt eine Information, dass die Adresse nicht von hier aus geändert werden kann.
     */
    
    public void changeOfAdressNotFromHereInformationMessage()
    {
        // This information box follows the same pattern as the invoice recipient notice.
        String title = resources.getString("messagebox.info.changeOfAdressNotFromHere.title");
        String body = resources.getString("messagebox.info.changeOfAdressNotFromHere.body");
        super.showInformationMessageBox(title, body);
    }
    
 /* (non-Javadoc)
 * @see dan.controlling.AbstractController#showErrorMessage(dan.exceptionHandling.database.DanRowValidationException, java.awt.Window)
 */
public void showErrorMessage(DanRowValidationException ex, java.awt.Window owner)
{
    // The default is the generic title with the exception message as body. The reason checks below
    // run one after another and each can replace the title, the body or both. Only reason 6 skips
    // the common display at the end.
    String messageTitle = abstractResources.getString("messagebox.error.undefinedError.title");
    String messageBody = ex.getMessage();
    
    // Reason 4 uses the DELETE_RESTRICTION_VIOLATED title. The body is chosen by the dependent
    // table's name. For a table that is not listed, the original exception message stays as the
    // body.
    if (ex.getReason() == 4)
    {
        messageTitle = abstractResources.getString(
                "messagebox.error.DanRowValidationException.DELETE_RESTRICTION_VIOLATED.title");
        
        String dependendTableName = ex.getDependendTable().getName();
        String fkColumnName = ex.getDependendTable().getFkColumnName();
        
        if (dependendTableName == "ABWESENHEITEN")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.abwesenheiten");}
        if (dependendTableName == "AUFNAHMEHISTORIE")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.aufnahmehistorie");}
        if (dependendTableName == "CLIENT_BEHINDERUNG")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.behinderungen");}
        if (dependendTableName == "CLIENT_FRISTEN")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.fristen");}
        if (dependendTableName == "CLIENT_AERZTE")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.aerzte");}
        // For relatives and guardians the text depends on the foreign key column. Each table has
        // one specific column text and a general text for any other column.
        if (dependendTableName == "CLIENT_ANGEHOERIGE")
        {
            if (fkColumnName == "CLAN_ANGEHOER_ID")
            {
                messageBody = 
                    resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.angehoerige.CLAN_ANGEHOER_ID");
            }
            else
            {
                messageBody = 
                    resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.angehoerige");
            }
        }
        if (dependendTableName == "CLIENT_BETREUER")
        {
            if (fkColumnName == "CLBT_BETREUER_ID")
            {
                messageBody = 
                    resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.betreuer.CLBT_BETREUER_ID");
            }
            else
            {
                messageBody = 
                    resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.betreuer");
            }
        }
        if (dependendTableName == "CLIENT_EIGENTUM")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.eigentum");}
        if (dependendTableName == "CLIENT_FREIHEITENT")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.freiheitsEntzugMassnahmen");}
        if (dependendTableName == "CLIENT_KOSTENTRAEG")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.kostentraeger");}
        if (dependendTableName == "CLIENT_LEIHGERAETE")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.leihgeraete");}
        if (dependendTableName == "PFLEGESTUFEN_HIST")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.pflegestufenHistorie");}
        if (dependendTableName == "BETTENBELEGUNGEN")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.bettenbelegungen");}
        if (dependendTableName == "VOLLMACHTEN")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.vollmachten");}
        if (dependendTableName == "ERTEILTE_AUFGABEN")
        {messageBody = 
            resources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.body.erteilteAufgaben");}
    }
    
    // Reason 1 changes the body only for a resident. For a resident, the cache entry is rejected
    // and the object is reloaded before the message is shown. For other objects only the title
    // changes.
    if (ex.getReason() == 1)
    {
        messageTitle = abstractResources.getString(
                "messagebox.error.DanRowValidationException.ROW_CHANGED_BY_ANOTHER_USER.title");
        
        if (ex.getBusinessObject() instanceof Bewohner)
        {
            messageBody = resources.getString("messagebox.error.ROW_CHANGED_BY_ANOTHER_USER.body")
                            + (((Bewohner)ex.getBusinessObject()).toString())
                            + abstractResources.getString("messagebox.error.DanRowValidationException.ROW_CHANGED_BY_ANOTHER_USER.body");
            
            // Cache zurücksetzen
            BasicBewohnerCache.getInstance().rejectCache((Bewohner)ex.getBusinessObject());
            // BO reloaden
            refreshBusinessObject();
        }
    }
    
    if (ex.getReason() == 2)
    {
        // Reason 2 builds the body from the changed-by-another-user intro, the object text and the
        // deleted-row suffix.
        messageTitle = abstractResources.getString(
                "messagebox.error.DanRowValidationException.ROW_DELETED_BY_ANOTHER_USER.title");
        messageBody = resources.getString("messagebox.error.ROW_CHANGED_BY_ANOTHER_USER.body")
                            + ex.getBusinessObject().toString()
                            + abstractResources.getString("messagebox.error.DanRowValidationException.ROW_DELETED_BY_ANOTHER_USER.body");
        
        try
        {
            // The model removes the deleted object before the screen is rebuilt. A failure here is
            // reported separately, and the screen refresh still runs.
            iBasicModel.updateModelAfterDatabaseDelete(ex.getBusinessObject());
        } 
        catch (Exception exception)
        {
           findAndShowErrorMessage(exception);
        }
        
        // Aktualisiere BewohnerMaske
        updateMaskeAfterDelete();
    }
    
    if (ex.getReason() == 3)
    {
        // Reason 3 starts with the generic unique-key texts and then refines the body by business
        // object type. Only the freedom-restriction case also changes the title.
        messageTitle = abstractResources.getString(
                "messagebox.error.DanRowValidationException.UNIQUE_KEY_VIOLATED.title");
        messageBody = abstractResources.getString("messagebox.error.danFieldValidationException.UNIQUE_KEY_VIOLATED.body");
        if (ex.getBusinessObject() instanceof Bewohner)
        {
            // Each row of the pairs holds a column name and its value. Row 0 is checked for the
            // client number and row 1 for the account number.
            String[][] columnValuePairs = ex.getColumnValuePairs();
            if (columnValuePairs[0][0] == "PERS_FIBU_KLIENT_NR")
            {
                messageBody = resources.getString("messagebox.error.UNIQUE_KEY_VIOLATED.body.bewohner.klientnr");
                // The value text is parsed as a Long, and the matching client and Mandant names
                // are appended. A value of "1234" becomes 1234L and adds the lines built by
                // buildMandantAndKlientForFibuKlientNr.
                messageBody += (buildMandantAndKlientForFibuKlientNr(Long.valueOf(columnValuePairs[0][1])));
                // Moves the focus to the field that caused the conflict by passing a field
                // validation exception for that column.
                iBasicPanel.requestFieldFocus(
                        new DanFieldValidationException("PERS_FIBU_KLIENT_NR", ex.getBusinessObject()));
            }
            else if (columnValuePairs[1][0] == "PERS_FIBU_KONTO_NR")
            {
                messageBody = resources.getString("messagebox.error.UNIQUE_KEY_VIOLATED.body.bewohner.fibuNr");
                iBasicPanel.requestFieldFocus(
                        new DanFieldValidationException("PERS_FIBU_KONTO_NR", ex.getBusinessObject()));
            }
            else
            {
                // Any other unique conflict on a resident is reported as a duplicate name, and the
                // focus goes to the last name field.
                messageBody = resources.getString("messagebox.error.UNIQUE_KEY_VIOLATED.body.bewohner");
                iBasicPanel.requestFieldFocus(
                        new DanFieldValidationException("PERS_NACHNAME", ex.getBusinessObject()));
            }
        }
        else if (ex.getBusinessObject() instanceof BewohnerFreiheitsentzug)
        {
            messageTitle = resources.getString("messagebox.error.UNIQUE_KEY_VIOLATED.title.freiheitsentzug");
            messageBody = resources.getString("messagebox.error.UNIQUE_KEY_VIOLATED.body.freiheitsentzug");
            
        }
        else if (ex.getBusinessObject() instanceof SonstigeAdressenBeziehung)
        {
            messageBody = resources.getString("messagebox.error.UNIQUE_KEY_VIOLATED.body.sonstigeAdressenBeziehung");
        }
    }   
    
    if (ex.getReason() == 7)
    {
        messageTitle = abstractResources.getString(
                "messagebox.error.DanRowValidationException.UEBERSCHEIDUNG.title");
        messageBody = abstractResources.getString(
                "messagebox.error.DanRowValidationException.UEBERSCHEIDUNG.body");
        // Reason 7 reports an overlap. Care level history, admission history and bed occupancy
        // each have their own body, and other types keep the generic overlap text.
        if (ex.getBusinessObject() instanceof Pflegestufenhistorie)
        {
            messageBody = resources.getString("messagebox.error.UBERSCHNEIDUNG.pflegestufenhistorie");
        }
        if (ex.getBusinessObject() instanceof Aufnahmehistorie)
        {
            messageBody = resources.getString("messagebox.error.UBERSCHNEIDUNG.aufnahmehistorie");
        }
        if (ex.getBusinessObject() instanceof Bettenbelegung)
        {
            messageBody = resources.getString("messagebox.error.UBERSCHNEIDUNG.bettenbelegung");
        }
    }
    
    if (ex.getReason() == 17)
    {
        // Reason 17 replaces both texts with the occupied-bed message, whatever the business
        // object is.
        messageTitle = resources.getString("messagebox.error.BETT_BELEGT.title");
        messageBody = resources.getString("messagebox.error.BETT_BELEGT.body");
    }
   
    // Reason 6 is left entirely to the superclass. The texts built above and addExtraMessage are
    // not used for it.
    if (ex.getReason() == 6)
    {
        // Dieser Fall wird im BasicController behandelt
        super.showErrorMessage(ex, owner);
    }
    else
    {
        // Every other reason gets the extra message added and is shown with the screen window as
        // owner, not with the owner that was passed in.
        messageBody = addExtraMessage(ex, messageBody);
        
        showErrorMessage(messageBody, messageTitle, 
                          getBasicWindow(), ex);
    }
}

    
    /**
     * Baut die Mandanten und Klienten/Bewerber Namen auf, welche zu dieser
     * FibuKlientNr zurück geliefert werden.
     *   
     * pKlientFibuNummer Die FibuKlientNr, zu der die Klienten/Bewerber - Mandanten-Kombination
     *                   zurück geliefert wird
     *    
     * @return Eine fertige UserTaugliche Message, welche die Mandanten und Klienten/Bewerber
     *         Namen enthält.
     */
    private String buildMandantAndKlientForFibuKlientNr(Long pKlientFibuNummer)
    {
        try
        {
            // Returns "" when no resident has the number, and also after an error.
            String lMessage = "";              
            DanConnection lDanConnection = getDanConnection();
            
            Bewohner lBewohner = Bewohner.queryBewohnerMitMandantForFibuKlientenNr(
                                      pKlientFibuNummer,
                                      lDanConnection
                                      );  
            
            if (lBewohner != null)
            {
                
                // Each match adds a line with the Mandant's name. It uses the user's up-to-date
                // copy when the Mandant is among the allowed ones, and otherwise reads it again
                // through readFallsSpalteNull.
                Mandant lMandant = ((Mandant)lBewohner.getValue("PERS_MAND_ID"));
                
                // Erlaubte Mandanten des Users liefern die aktuelle Fassung,
                // ansonsten wird der Mandant nachgelesen.
                if (lDanConnection.getCurrentUser().getErlaubteMandanten().contains(lMandant))
                {
                // Aktuelle Fassung von Mandant holen
                lMandant = ((Mandant) 
                    lDanConnection.getCurrentUser().getErlaubteMandanten().get( 
                        lDanConnection.getCurrentUser().getErlaubteMandanten().indexOf(lMandant)));
                }
                else
                {
                    // Mandant nachlesen
                    lMandant = (Mandant) lMandant.readFallsSpalteNull(
                            lDanConnection
                            );
                }

                
                // Produces a line such as "\nMandant: " followed by the name.
                lMessage += "\nMandant: "
                         + lMandant.getBezeichnung();


                // Den Klienten nur anzeigen, wenn der User für diesen Mandanten
                // Leserecht auf die persönlichen Daten besitzt.
                if (lDanConnection.getCurrentUser().getErlaubteMandanten().contains(lMandant))
                {
                    // LeserechteTest
                    boolean lRechtPersDaten = false;
                    
                    // Beim aktuellen Mandanten ist keine Abfrage der DB nötig
                    if (lDanConnection.getCurrentMandant().equals(lMandant) 
                        &&
                        Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN)
                    )
                    {
                        // For the current Mandant the application's own read right is enough, and
                        // the database is not asked.
                        lRechtPersDaten = true;
                    }
                    // Recht muss bestimmt werden
                    else
                    {
                        // For another allowed Mandant, the user's function rights are loaded for
                        // that Mandant. The personal data right then has to be among the keys.
                        HashMap<DanUserAuthorization, FunktionsRechtImpl> lFunktionsRechte
                            = (HashMap<DanUserAuthorization, FunktionsRechtImpl>)
                                lDanConnection.getStammdatenQuery()
                                .getFunktionsRechte(lDanConnection.getCurrentUser(), true, lMandant);
                    
                        lRechtPersDaten 
                            = lFunktionsRechte.containsKey(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN); 
                    }
                    
                    if (lRechtPersDaten)
                    {
                        // The client name is added only with that read right. Otherwise the
                        // message names just the Mandant.
                        lMessage += "\nKlient: "
                            + lBewohner
                                     .getNachnameVorname(); 
                    }
                }
                
            } 
            
            return lMessage;
        }
        
        catch (Exception lEx) 
        {        
            findAndShowErrorMessage(lEx);
            // On error the message is shown and an empty addition is returned, so the calling
            // error text is still built.
            return "";
        }
    }
    
    /**
     * Zeigt Fehlermeldungen für fehlende Pflichtfelder der Klienten-Maske an.
     * @see dan.controlling.AbstractController#showErrorMessage(dan.exceptionHandling.database.DanFieldValidationException, java.lang.String, java.awt.Window)
     */
    public void showErrorMessage(DanFieldValidationException ex, String fieldName, java.awt.Window owner)
    {
        // Only reason 1 for residents and bed occupancies is handled here. Fields are matched by
        // their localized label. A match builds the title as the generic title plus the quoted
        // label, and the body as part1, the quoted label and part2. For a label Name the body is
        // part1 "Name" part2.
        if (ex.getReason() == 1)
        {
            if (ex.getBusinessObject() instanceof Bewohner)
            {
                    if (fieldName.equals(resources.getString("bewohner.labelName")))
                    {
                        String messageTitle = abstractResources.getString(
                                "messagebox.error.danFieldValidationException.title") 
                                    + " \"" + resources.getString("bewohner.labelName") + "\"";
                        String messageBody = resources.getString("messagebox.error.MISSING_VALUE.body.part1") 
                                    + " \"" + resources.getString("bewohner.labelName") + "\" " 
                                    + resources.getString("messagebox.error.MISSING_VALUE.body.part2"); 
                        showErrorMessage(messageBody, messageTitle, owner, ex);
                        return;
                    }
                    if (fieldName.equals(resources.getString("label.geschlecht")))
                    {
                        String messageTitle = abstractResources.getString(
                                "messagebox.error.danFieldValidationException.title") 
                                    + " \"" + resources.getString("label.geschlecht") + "\"";
                        String messageBody = resources.getString("messagebox.error.MISSING_VALUE.body.part1") 
                                    + " \"" + resources.getString("label.geschlecht") + "\" " 
                                    + resources.getString("messagebox.error.MISSING_VALUE.body.part2"); 
                        showErrorMessage(messageBody, messageTitle, owner, ex);
                        return;
                    }
                    if (fieldName.equals(resources.getString("label.rechnungsverbleib")))
                    {
                        String messageTitle = abstractResources.getString(
                                "messagebox.error.danFieldValidationException.title") 
                                    + " \"" + resources.getString("label.rechnungsverbleib") + "\"";
                        String messageBody = resources.getString("messagebox.error.MISSING_VALUE.body.part1") 
                                    + " \"" + resources.getString("label.rechnungsverbleib") + "\" " 
                                    + resources.getString("messagebox.error.MISSING_VALUE.body.part2"); 
                        showErrorMessage(messageBody, messageTitle, owner, ex);
                        return;
                    }
                    if (fieldName.equals(resources.getString("label.leistungen.fuerDenRechnungslaufSperren")))
                    {
                        String messageTitle = abstractResources.getString(
                                "messagebox.error.danFieldValidationException.title") 
                                    + " \"" + resources.getString("label.leistungen.fuerDenRechnungslaufSperren") + "\"";
                        String messageBody = resources.getString("messagebox.error.MISSING_VALUE.body.part1") 
                                    + " \"" + resources.getString("label.leistungen.fuerDenRechnungslaufSperren") + "\" " 
                                    + resources.getString("messagebox.error.MISSING_VALUE.body.part2"); 
                        showErrorMessage(messageBody, messageTitle, owner, ex);
                        return;
                    }
                    if (fieldName.equals(resources.getString("label.dokumenteFristen.inFristenverwaltungAnzeigen")))
                    {
                        String messageTitle = abstractResources.getString(
                                "messagebox.error.danFieldValidationException.title") 
                                    + " \"" + resources.getString("label.dokumenteFristen.inFristenverwaltungAnzeigen") + "\"";
                        String messageBody = resources.getString("messagebox.error.MISSING_VALUE.body.part1") 
                                    + " \"" + resources.getString("label.dokumenteFristen.inFristenverwaltungAnzeigen") + "\" " 
                                    + resources.getString("messagebox.error.MISSING_VALUE.body.part2"); 
                        showErrorMessage(messageBody, messageTitle, owner, ex);
                        return;
                    }
                    if (fieldName.equals(resources.getString("label.sonstiges.auswertungseinstellungen.drucken")))
                    {
                        String messageTitle = abstractResources.getString(
                                "messagebox.error.danFieldValidationException.title") 
                                    + " \"" + resources.getString("label.sonstiges.auswertungseinstellungen.drucken") + "\"";
                        String messageBody = resources.getString("messagebox.error.MISSING_VALUE.body.part1") 
                                    + " \"" + resources.getString("label.sonstiges.auswertungseinstellungen.drucken") + "\" " 
                                    + resources.getString("messagebox.error.MISSING_VALUE.body.part2"); 
                        showErrorMessage(messageBody, messageTitle, owner, ex);
                        return;
                    }
            }
            // For bed occupancies only the bed and occupied-from labels get their own message. All
            // other fields and reasons go to the superclass.
            if (ex.getBusinessObject() instanceof Bettenbelegung)
            {
                if (fieldName.equals(resources.getString("label.bewohnerBettenwechsel.bett")))
                {
                    String messageTitle = abstractResources.getString(
                            "messagebox.error.danFieldValidationException.title") 
                                + " \"" + resources.getString("label.bewohnerBettenwechsel.bett") + "\"";
                    String messageBody = resources.getString("messagebox.error.MISSING_VALUE.body.part1") 
                                + " \"" + resources.getString("label.bewohnerBettenwechsel.bett") + "\" " 
                                + resources.getString("messagebox.error.MISSING_VALUE.body.part2"); 
                    showErrorMessage(messageBody, messageTitle, owner, ex);
                    return;
                }
                if (fieldName.equals(resources.getString("label.bewohnerBettenwechsel.belegenVon")))
                {
                    String messageTitle = abstractResources.getString(
                            "messagebox.error.danFieldValidationException.title") 
                                + " \"" + resources.getString("label.bewohnerBettenwechsel.belegenVon") + "\"";
                    String messageBody = resources.getString("messagebox.error.MISSING_VALUE.body.part1") 
                                + " \"" + resources.getString("label.bewohnerBettenwechsel.belegenVon") + "\" " 
                                + resources.getString("messagebox.error.MISSING_VALUE.body.part2"); 
                    showErrorMessage(messageBody, messageTitle, owner, ex);
                    return;
                }
            }
        }
        // ... und weiter geht's
        super.showErrorMessage(ex, fieldName, owner);
    }
    
    
    /**
     * Zeigt das Panel zum Bearbeiten der Adressen, welche dem in der Bezugspersonliste
     * gewählten Objekt (Kontakt) entspricht, an.
     * 
     * @param Id Interne Kontakt Id
     * @param PtypId Interne ID des Personentyps
     */

    public void getAdressenBearbeiten(Long Id, Long PtypId)
    {
        // Does nothing unless both ids are given. The target screen is chosen by comparing the
        // person type with the Person type constants.
        if (    (Id != null)
             && (PtypId != null)
           )
        { 
             // Die Maske wird über Filter und Selektion der Id positioniert
             ArrayList lMethods = new ArrayList();
             // Before the target screen starts, its filter is set to show all records, so the
             // contact is not hidden by a filter.
             lMethods.add(new DanMethod(
                          DanMethod.STATUS_INIT_PRE,
                          "setDefaultFilterAlle",
                          new Class[]{},
                          new Object[]{}
                          ));
             // After the screen is shown, it selects the contact by this id.
             lMethods.add(new DanMethod(
                          DanMethod.STATUS_SHOW_POST,
                          "selektiereId",
                          new Class[]{ Long.class },
                          new Object[]{ Id }
                          ));

             //*** Mitarbeiter
             if ( PtypId.intValue() == Person.PTYP_MITARBEITER.intValue() )
             {
                 // A missing display right returns at once, so the refresh at the end is skipped
                 // as well.
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_MITARBEITER_PERSOENLICHE_DATEN) )
                     return;          
                 ApplicationProgrammLauncher.startMaske(MitarbeiterController.class,
                                                          getBasicWindow(),
                                                          null,
                                                          lMethods,
                                                          true);     
             }
             
             //*** Bewohner 
             else if ( PtypId.intValue() == Person.PTYP_BEWOHNER.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN) )
                     return;
                 // A resident contact does not open a screen. Only an information message is
                 // shown.
                 showInformationMessageBox(resources.getString("messagebox.info.personentypBewohner"));
             }
             
             //*** Bezugsperson 
             else if ( PtypId.intValue() == Person.PTYP_BEZUGSPERSON.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE) )
                     return;
                 ApplicationProgrammLauncher.startMaske(BezugspersonController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);     
             }
                 
             //*** Gericht 
             else if ( PtypId.intValue() == Person.PTYP_GERICHT.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_GERICHT) )
                     return;
                 ApplicationProgrammLauncher.startMaske(GerichtController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);
             
             }
             
             //*** Arzt 
             else if ( PtypId.intValue() == Person.PTYP_ARZT.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_ARZT) )
                     return;
                 ApplicationProgrammLauncher.startMaske(ArztController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);
             
             }
             
             //*** Bearbeiter
             else if ( PtypId.intValue() == Person.PTYP_BEARBEITER.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_BEARBEITER) )
                     return;
                 ApplicationProgrammLauncher.startMaske(BearbeiterController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);
                 
             }
             
             //*** Kranken-/Pflegekasse
             else if ( PtypId.intValue() == Person.PTYP_KRANKEN_PFLEGE_KASSE.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE) )
                     return;
                 ApplicationProgrammLauncher.startMaske(KrankenPflegeKasseController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);
                 
                 
             }
             
             //*** Sozialamt
             else if ( PtypId.intValue() == Person.PTYP_SOZIALAMT.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_SOZIALAMT) )
                     return;
                 ApplicationProgrammLauncher.startMaske(SozialamtController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);
                 
             }
             //*** Rentenstelle
             else if ( PtypId.intValue() == Person.PTYP_RENTENSTELLE.intValue() )
             {
                 // Pension offices are checked against the right for other invoice recipients, not
                 // against a right of their own.
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_RECHNUNGSEMPFAENGER) )
                     return;
                 ApplicationProgrammLauncher.startMaske(RentenstelleController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);
                 
                 
             }
             
             //*** Geistliche
             else if ( PtypId.intValue() == Person.PTYP_PFARRER.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_GEISTLICHE) )
                     return;
                 ApplicationProgrammLauncher.startMaske(PfarrerController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);
                 
             }
             
             //*** Besuchsdienst
             else if ( PtypId.intValue() == Person.PTYP_BESUCHSDIENST.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_BESUCHSDIENST) )
                     return;
                 ApplicationProgrammLauncher.startMaske(BesuchsdienstController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);
             }
             
             //*** Bestattungsinstitut
             else if ( PtypId.intValue() == Person.PTYP_BESTATTUNGSINSTITUT.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_BESTATTUNGSINSTITUT) )
                     return;
                 ApplicationProgrammLauncher.startMaske(BestattungsinstitutController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);
                 
             }

             //*** Sonstige Adresse
             else if ( PtypId.intValue() == Person.PTYP_SONSTIGE_ADRESSE.intValue() )
             {
                 if ( !isDisplayAllowed(StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_ADRESSEN) )
                     return;
                 ApplicationProgrammLauncher.startMaske(SonstigeAdresseController.class,
                                                        getBasicWindow(),
                                                        null,
                                                        lMethods,
                                                        true);
             }
             // Runs for every person type that did not return early, including types that match no
             // branch.
             refreshBusinessObject();
        }
    
    }
   
    /**
     * Prüft für den aktuellen Bewohner, ob Bettenbelegungen und Aufnahmen
     * zeitlich zueinander passen, und zeigt Abweichungen als Information an.
     * Bei ambulantem Start findet keine Prüfung statt.
     */
    public void pruefeBelegungGegenAufnahme()
    { 
        // Ambulant starts skip the check completely.
        if (isAmbulantGestartet())
        {
            return; // Keine Prüfung bei Ambulanten
        }
        
        try
        {
            pruefeBelegungGegenAufnahme_inner();
        } 
        catch  (Exception ex)
        {
            findAndShowErrorMessage(ex);
        }
    }
    
    private void pruefeBelegungGegenAufnahme_inner() throws Exception
     {
         // These keys mark the time segments. The caller chooses the key texts and passes them to
         // the static split method.
         final String IS_BELEGT      = "IS_BELEGT";
         final String IS_AUFGENOMMEN = "IS_AUFGENOMMEN";
         
         // With no resident selected, DanNoSelectException is thrown. The public wrapper catches
         // and reports it.
         Bewohner currentBewohner = (Bewohner)getCurrentBusinessObject();
         if (currentBewohner==null)
         {
             throw new DanNoSelectException();
         }
         
         // The admission history and the bed occupancies of the current resident are merged into
         // one list of time segments.
         ArrayList baseListe = getSplitlisteBettenbelegungAufnahmehistorie(
                 currentBewohner, 
                 Aufnahmehistorie.queryAufnahmehistorieEinfach(currentBewohner.getId(), false, null, null), 
                 getStammdatenQueryHandler().queryBettenbelegungEinfach(currentBewohner.getId()),
                 IS_AUFGENOMMEN,
                 IS_BELEGT,
                 "AUFNAHMEHISTORIE"
         );
         
         String sInfo = resources.getString("msg.pruefeBelegAufn.top");
         
         boolean isOK = true;
         // Each segment is read for the two markers. A segment with both markers, or with neither,
         // is skipped by the continue.
         for (int i=0;i<baseListe.size();i++)
         {
             HashMap zeitraum = (HashMap)baseListe.get(i);
             
             Object belegt      = zeitraum.get(IS_BELEGT);
             Object aufgenommen = zeitraum.get(IS_AUFGENOMMEN);
             
             if ((belegt==null)&&(aufgenommen!=null))
             {
                 Aufnahmehistorie lHistorie = 
                         (Aufnahmehistorie)zeitraum.get("AUFNAHMEHISTORIE");
                 // A segment with an admission but no bed is reported only if that admission
                 // requires a bed.
                 if (lHistorie.getIsBettenbelegungNotwendig())
                 {
                     sInfo += "\n\t"+resources.getString("msg.pruefeBelegAufn.AufnOhneBett");
                     isOK   = false;    
                 }
             }
             else if ((belegt!=null)&&(aufgenommen==null))
             {
                 sInfo += "\n\t"+resources.getString("msg.pruefeBelegAufn.BettOhneAufn");
                 isOK   = false;
             }
             else continue;
             
             // The from and until dates of the reported segment are added after the problem text.
             // A null date is left out, so an open-ended segment shows only its start date.
             DanDate von = (DanDate)zeitraum.get(ZeitPeriode.VON);
             DanDate bis = (DanDate)zeitraum.get(ZeitPeriode.BIS);
             
             if (von!=null)
             {
                 sInfo += " "+resources.getString("msg.pruefeBelegAufn.von")+" "+von;
             }
             
             if (bis!=null)
             {
                 sInfo += " "+resources.getString("msg.pruefeBelegAufn.bis")+" "+bis;
             }
         }
         
         // The message box appears only if at least one segment was reported, with the closing
         // instruction text added at the end.
         if (!isOK)
         {
             sInfo += "\n"+resources.getString("msg.pruefeBelegAufn.todo");
             
             showInformationMessageBox(sInfo);
         }
     }
     
     /**
      * Starts with a single segment for the resident with no from or until date, then splits it by
      * non-cancelled occupancies and then by non-cancelled admissions. baseListe itself is
      * returned, so the result is whatever the two split calls leave in it.
      */
     public static ArrayList getSplitlisteBettenbelegungAufnahmehistorie(
             Bewohner pBewohner,
             ArrayList pAufnahmehistorie,    
             ArrayList pBettenbelegung,    
             String pIS_AUFGENOMMEN,
             String pIS_BELEGT,
             String pAUFNAHMEHISTORIE)
             
     throws Exception
     {   
         ArrayList bewohnerListe = new ArrayList(1);
         bewohnerListe.add(pBewohner);
         
         ArrayList baseListe = new ArrayList(1);
         HashMap   baseHashMap = new HashMap(3);
         baseHashMap.put(ZeitPeriode.BEWOHNER_ID, pBewohner.getId());
         baseHashMap.put(ZeitPeriode.VON,         null);
         baseHashMap.put(ZeitPeriode.BIS,         null);
         baseListe.add(baseHashMap);
         
         // Cancelled occupancies are skipped, so they never mark a segment as occupied.
         ArrayList splitListe = new ArrayList(pBettenbelegung.size());
         
         for (int i=0;i<pBettenbelegung.size();i++)
         {
             Bettenbelegung belegung = (Bettenbelegung)pBettenbelegung.get(i);
             if (!belegung.getStorniert())
             {
                 HashMap splitHashMap = new HashMap(4);
                 splitHashMap.put(ZeitPeriode.BEWOHNER_ID, pBewohner.getId());
                 splitHashMap.put(ZeitPeriode.VON,         belegung.getBelegtVon());
                 splitHashMap.put(ZeitPeriode.BIS,         belegung.getBelegtBis());
                 // The marker value is the key string itself. A caller only needs a non-null get
                 // to know that a segment is occupied.
                 splitHashMap.put(pIS_BELEGT,              pIS_BELEGT);
                 
                 splitListe.add(splitHashMap);
             }
         }
         
         ZeitPeriode.split(bewohnerListe, baseListe, splitListe);
         
         // A new list is created for the admissions. The occupancy list has already been used by
         // the first split.
         splitListe = new ArrayList(pAufnahmehistorie.size());
         
         for (int i=0;i<pAufnahmehistorie.size();i++)
         {
             Aufnahmehistorie aufnahme = (Aufnahmehistorie)pAufnahmehistorie.get(i);
             if (!aufnahme.getStorniert())
             {
                 HashMap splitHashMap = new HashMap(4);
                 splitHashMap.put(ZeitPeriode.BEWOHNER_ID, pBewohner.getId());
                 splitHashMap.put(ZeitPeriode.VON,         aufnahme.getGueltigVon());
                 splitHashMap.put(ZeitPeriode.BIS,         aufnahme.getGueltigBis());
                 splitHashMap.put(pIS_AUFGENOMMEN,         pIS_AUFGENOMMEN);
                 // The admission itself is stored under the caller's key. The check method reads
                 // getIsBettenbelegungNotwendig from it.
                 splitHashMap.put(pAUFNAHMEHISTORIE,       aufnahme);
                 
                 splitListe.add(splitHashMap);
             }
         }
         
         ZeitPeriode.split(bewohnerListe, baseListe, splitListe);
         
         return baseListe;    
     }
     
    /**
     * ueberschriebene Methode um Dialogfenster mit entsprechenden FieldValidatoren
     * sicherzustellen.
     * 
     * @param ex die Exception aus deren FieldName die FieldValidation ausgelesen wird.
     * @return der zugehoerige FieldName
     */
    protected String requestFieldFocus(DanFieldValidationException ex)
    {
        // An open addressee dialog gets the focus request first, before any tab panel.
        if (dialogAdressaten != null)
        {
            return dialogAdressaten.requestFieldFocus(ex);
        }
        
        // The controller type without a screen skips the tab panels. Only the listed tab panel
        // types handle field focus themselves; all others use the base behaviour.
        if (!(this instanceof BewohnerOhneMaskeController))
        {
            // BasicRegisterPanel holen
            BasicPanel lCurrentTab = iBasicPanel.getTabSelected();
            if (    (lCurrentTab instanceof BewohnerAbwesenheitenPanel)
                     || (lCurrentTab instanceof BewohnerAngehoerigePanel)
                     || (lCurrentTab instanceof BewohnerBetreuerPanel)
                     || (lCurrentTab instanceof BewohnerBetreuerVertreterPanel)
                     || (lCurrentTab instanceof BewohnerAerztePanel)
                     || (lCurrentTab instanceof BewohnerKrankenkassenPanel)                
                     || (lCurrentTab instanceof BewohnerPflegekassenPanel)                
                     || (lCurrentTab instanceof BewohnerSozialaemterPanel)
                     || (lCurrentTab instanceof BewohnerSonstigeAdressenPanel)
                    )
            {
                return lCurrentTab.requestFieldFocus(ex);
            }        
        }
        
        // ... und weiter geht's
        return super.requestFieldFocus(ex);
    }
    /**
     * The Register Fristen of a Bewohner has a look-state
     * Method looks into the register, if this Register is selectet and
     * then passes this information to the Panel
     * @see dan.controlling.BasicController#activateAbgelaufeneFristen()
     */
    public void activateAbgelaufeneFristen()
    {
        // Does nothing unless the documents and deadlines tab panel is the one that is selected.
        BasicPanel lPanel = iBasicPanel.getTabSelected();
        
        if (lPanel instanceof BewohnerDokumenteFristenPanel)
        {
            ((BewohnerDokumenteFristenPanel)lPanel).activateAbgelaufeneFristen();
        }
        
    }
    
    
    /**
     * Selektiert den übergebenen Bewohner, wählt das Register "Abwesenheiten"
     * aus und legt dort einen neuen Datensatz an.
     * Erst am Ende darf im Register Abwesenheiten der Neu-Button gedrückt werden.
     */
    public void setAbwesenheitRegister(Bewohner pBewohner)
    {
        // The save filter is turned off and the combo box filter is cleared before selection, so
        // that the given resident can be found.
        iBasicModel.setSaveFilter(false);
        if (iComboBoxFilter != null)
        {
            iComboBoxFilter.setSelectedItem(null);
        }
        
        // selektiere den übergebenen Bewohner
        selektiereIdOderSelectiereErsteWannNichtDa(pBewohner.getId());
        
        // The tab is switched using its localized title. That also makes newDetailData follow the
        // absence path through the base class.
        iBasicPanel.setTabSelected(resources.getString("register.abwesenheiten"));        
       
       //Einfügen neuer Zeile in Jtable 
       newDetailData();    
       ((BewohnerAbwesenheitenPanel)iBasicPanel.getTabSelected()).getButtonPanel().setNew();
    }
    
public void openPflegehistoriendialogExtern()
{
    // The panel is looked up by its localized tab title. If no such tab exists, nothing happens.
    final BewohnerPersoenlicheDatenPanel lPanel =(BewohnerPersoenlicheDatenPanel) 
    getBewohnerPanel().getTab(resources.getString("register.persoenlicheDaten"));
    
    if (lPanel != null)
    {
        // The button action is handed to DanSwingInvoker and started with invokeLater, so it runs
        // after the current call and not inside it.
        DanSwingInvoker lDanSwingInvoker = new DanSwingInvoker()
        {
            public void construct()
            {
                 lPanel.buttonPflegeHistorie_ActionPerformed();
                
            }
        };
        lDanSwingInvoker.invokeLater();
        
    }
    
}

    /* (non-Javadoc)
     * @see dan.controlling.BasicController#buildBasicDisplayTabNameChangeHandler()
     */
    public BasicDisplayTabNameChangeHandler buildBasicDisplayTabNameChangeHandler()
    {
        // The instance handler is bound to this controller and its bundle, and buildFrameTitle
        // reads the frame title from it.
        return buildBasicDisplayTabNameChangeHandler(this, resources);
    }
    
    /**
     * Liefert Menü-Titel zurück.
     * 
     * @return Der Menüdefinitions-Title
     */
    public static BasicDisplayTabNameChangeHandler buildBasicDisplayTabNameChangeHandlerMenuDef()
    {
        // Menu definitions get a handler without a controller, built from the same bundle name
        // that getResources uses.
        return buildBasicDisplayTabNameChangeHandler(null,
            DanProgram
                .getActivatedProgram()
                .getResourceHandler()
                .getResource("dan.resources.bewohner"));
    }
    
    
    /**
     * Baut den Handler für den Titel der Maske.
     */
    private static BasicDisplayTabNameChangeHandler buildBasicDisplayTabNameChangeHandler(
            BasicController pController,            
            ResourceBundle pResource)
    {
        // The handler is given the key bewohnerstammblatt, the bundle title and the personal data
        // right.
        return new BasicDisplayTabNameChangeDefaultHandler(
            pController,
            "bewohnerstammblatt",
            pResource.getString("bewohner.titel"),    
            StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);          
    }
    
    /**
     * Liefert, ob der New-Button in der aktuellen Position möglich ist.
     * 
     * @return true, wenn die persönlichen Daten geändert werden dürfen
     */
    protected boolean isModifyAllowedNewButton()
    {
        // The New button depends on the personal data modify right on every tab.
        return isModifyAllowed(RECHT_PERSOENLICHE_DATEN);
    }
    
}
