/*
 * Boots the desktop client as a process-wide singleton, holds its shared database connection, and
 * answers rights and owner-window questions for the rest of the program. start() checks for
 * maintenance, runs startUp() and initApplication(), and then calls getInstance(). getInstance()
 * builds the singleton and calls init(), which shows a welcome frame, checks the Java runtime and
 * runs a program-specific start frame. Static handler slots for rights, mail, auto-start, user,
 * owner and controller are filled by the constructor or by callers, and later checks delegate to
 * them. Key-reader events go through keyErkannt and keyNichtErkanntInternal, which log in, assign
 * a key or show messages. Pending GUI settings and tree states collect in two static maps until
 * flushModifiedValues() writes them before a disconnect.
 */
package dan.application;

import dan.application.dialogs.ApplicationDatenbankPruefenPanel;
import dan.application.dialogs.ApplicationDatenbankStatistikenAktualisierenPanel;
import dan.application.dialogs.ApplicationDatensicherungPanel;
import dan.application.dialogs.ApplicationInfoPanel;
import dan.application.dialogs.ApplicationLoginPanel;
import dan.application.dialogs.ApplicationMandantPanel;
import dan.application.dialogs.ApplicationNewsTickerUtil;
import dan.application.dialogs.ApplicationPasswordPanel;
import dan.application.frame.DanAppFrameAutoStartHandler;
import dan.application.frame.DanAppFrameControllerHandler;
import dan.application.frame.DanAppFrameMailHandler;
import dan.application.frame.DanAppFrameOwnerHandler;
import dan.application.frame.DanAppFrameRightsHandler;
import dan.application.frame.DanAppFrameUserHandler;
import dan.application.sessions.DanWartungCheck;
import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.DanGarbageCollect;
import dan.controlling.SystemProperties;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.display.BasicDisplay;
import dan.controlling.basic.display.BasicDisplayFrame;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomNewsTicker;
import dan.controlling.systemproperties.customids.CustomTitelExtension;
import dan.controlling.systemproperties.customids.CustomTitelExtensionDir;
import dan.database.DanConnection;
import dan.database.FunktionsRecht;
import dan.database.User;
import dan.database.metaData.databaseCreation.DatabaseManipulator;
import dan.database.metaData.databaseCreation.DatabaseUpdate;
import dan.database.privileges.UserImpl;
import dan.exceptionHandling.DanLicenceException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.framework.DanNewFrameworkReference;
import dan.gui.DanDesktopPane;
import dan.gui.DanDialog;
import dan.gui.DanDialogReal;
import dan.gui.DanFrame;
import dan.gui.DanGUIElementSettings;
import dan.gui.DanJavaLogfilesCleanup;
import dan.gui.DanSumatraCacheDir;
import dan.gui.DanTempDir;
import dan.gui.GUIFactory;
import dan.gui.dantree.DanTreeReal;
import dan.gui.dantree.DanTreeSavingLoading;
import dan.gui.tabs.DanBasicDisplayTab;
import dan.keyreader.DanKeyReader;
import dan.keyreader.DanKeyReader_CachedThreadpool;
import dan.keyreader.events.DanKeyReaderListenerWithStatus;
import dan.keyreader.events.DanKeyReaderSchluessel;
import dan.keyreader.events.DanKeyReaderStatus;
import dan.project.ambulant.DanAmbulant;
import dan.project.licence.WBModuleLicenceTypes;
import dan.project.reporter.core.script.util.DanRScriptTyp;
import dan.shared.DanLicence;
import dan.shared.DanLicenceUtil;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.shared.DanProgramLogoutData;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessageRecipient;
import dan.touch.DanTouch;
import dan.touch.TBildschirmschonerPositionsTimer;
import dan.touch.TCache;
import dan.touch.gui.TFrame;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanFile;
import dan.util.DanFilePath;
import dan.util.DanGraveDigger;
import dan.util.DanJavaVersion;
import dan.util.DanNetwork;
import dan.util.DanRootDir;
import dan.util.DanRootDirApplication;
import dan.util.DanUtil;
import dan.util.TMaskeHandler;
import dan.util.Uhr;
import dan.util.Version;
import dan.util.event.DanKeyboardFocusManager;
import dan.util.logging.DanLogger;
import dan.util.security.DanAESHandler;
import dan.util.telematik.CardTerminalUpdateHandler;
import dan.util.thread.DanSwingInvoker;
import dan.util.thread.DanSwingWorker;
import dan.util.win32native.DanDOSFileFactory;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

/**
 * Start of the application. Creates the main frame
 * 
 * @see ApplicationFrame
 *
 */
public class Application implements ActionListener, SystemProperties {
	public static final Object LOGIN_LOCK = new Object();

	@SuppressWarnings("unused") private static final boolean DEBUG_STARTUP = false;

	/**
	 * Assigned once in the static block below. A field stays null when its bundle could not be
	 * loaded, because the error is only logged.
	 */
	private static final ResourceBundle resources;
	private static final ResourceBundle tResources;
	private static final ResourceBundle appResources;

	static {
		// Locals are filled inside the try so that each static final field can still be assigned
		// exactly once afterwards, even when one of the bundle lookups throws part way.
		ResourceBundle lResources = null;
		ResourceBundle ltResources = null;
		ResourceBundle lAppResources = null;

		try {
			lResources = AbstractController.getResourcesAbstract();
			ltResources = ResourceBundle.getBundle("dan.resources.tAbstractController");
			lAppResources = ResourceBundle.getBundle("dan.resources.application");
		}
		catch (Exception pEx) {
			// Only log the problem here, no stack trace is printed
			DanLogger.getLogger().error("Error loading static resources in Application, are resources added as library?");
		}
		resources = lResources;
		tResources = ltResources;
		appResources = lAppResources;
	}

	/**
	 * checkVersion compares this against the version stored in the database; checkDBHotfixVersion
	 * compares its hotfix number against a minimum held in a system parameter.
	 */
	public static final Version VERSION = Version.CURRENT_DAN_VERSION;

	public static String LIZENZ_PROPERTIES = "lizenz.properties";

	public static String TESTS_PROPERTIES = "JUnit/tests.properties";

	/**
	 * Resolved under the main directory of DanRootDir by getEnpClassLoader. The IdA and Rip jar
	 * names, in contrast, are passed to File as they are and therefore resolve against the working
	 * directory.
	 */
	private static String APPLICATION_ENP_FILE_NAME = "lib/DanEnp.jar";
	/**
	 * Created on the first successful call to getEnpClassLoader and returned unchanged on every
	 * later call; the IdA and Rip loaders below follow the same pattern.
	 */
	private static ClassLoader iEnpClassLoader;

	public static String APPLICATION_RIP_FILE_NAME = "lib/DanRip.jar";
	private static ClassLoader iRipClassLoader;

	public static String APPLICATION_IDA_FILE_NAME = "lib/DanIdA.jar";
	private static ClassLoader iIdAClassLoader;

	public static String APPLICATION_DANLAUNCHER_FILE_NAME = "DanLauncher.exe";

	public static String APPLICATION_DTA_KOTR_PFAD = "KOTR";

	public static String APPLICATION_NEWS_PFAD = "NEWS";

	public static String DANTOUCH_LAUNCHER_FILE_NAME = "DanTouch.jar";

	public static String DANTOUCH_PFORTENAUSKUNFT_FILE_NAME = "DanTouchPfortenauskunft.jar";

	public static String DAN_RISICARE_LAUNCHER_FILE_NAME = "DanRisicare.jar";

	public static String DAN_RISICARE_NOTIZ_LAUNCHER_FILE_NAME = "DanRisicareNotiz.jar";

	public static String DAN_IDA_STANDALONE_LAUNCHER_FILE_NAME = "DanIdA.jar";

	public static String DAN_AMBULANT_LAUNCHER_FILE_NAME = "DanAmbulant.jar";

	/**
	 * getOwner consults this first: while it is set, the owner window comes from the controller's
	 * progress thread, dialog or basic window.
	 */
	private BasicController controller = null;
	private ApplicationFrame frame = null;
	private ApplicationWelcomeFrame welcomeFrame = null;

	/**
	 * The single login dialog. startLoginDialog disposes any earlier one before creating a new
	 * one, and the key handlers and isLoggingIn read it to decide how a key event is treated.
	 */
	private ApplicationLoginPanel iLoginFrame = null;
	/**
	 * Only used by getOwner when no controller is set. It is returned while visible and reset to
	 * null as soon as getOwner finds it hidden.
	 */
	private Dialog iMainDialog = null;

	// simple DB connection in multithreading mode
	private final AtomicReference<DanConnection> iDanConnection = new AtomicReference<DanConnection>();

	/**
	 * Set by startUp from the system property DanTouch.mitarbeiter, which must equal exactly
	 * "skip". isSkipMitarbeiter returns it only for developers.
	 */
	private static boolean iSkipMitarbeiter = false;

	private boolean iAllowDataRefreshOnActivateFrame = false;

	/**
	 * internal memory array for checking memory consumption
	 */
	protected static long[] sMem = new long[6];

	/**
	 * internal memory array index for checking memory consumption
	 */
	protected static int sMemIndex = 0;

	/**
	 * internal memory minimum consumption
	 */
	protected static long sOldMin = Long.MAX_VALUE;

	/**
	 * internal memory maximum consumption
	 */
	protected static long sOldMax = Long.MIN_VALUE;

	/**
	 * Raised by each key-related message box helper while its box call runs and lowered
	 * afterwards, so readers of getIgnoreKeyHolderChangeEvents can tell that a box is open.
	 */
	private static boolean iIgnoreKeyHolderChangeEvents = false;
	/**
	 * Records whether the current login came from a key. It is set to true by the key handlers
	 * right after a key login.
	 */
	private WBSynchronizedBoolean iLoginByKey = new WBSynchronizedBoolean(false);

	/**
	 * Nesting depth of startWaitCursor/stopWaitCursor calls. The cursor is only changed when the
	 * depth moves between 0 and 1.
	 */
	private static int iProgressCounter = 0;

	/**
	 * Keyed by the setting's unique name, so a later setting with the same name replaces the
	 * earlier one. Every access synchronizes on the map itself.
	 */
	private static HashMap<String, DanGUIElementSettings> sModifiedGUISettings = new HashMap<String, DanGUIElementSettings>();
	/**
	 * Pending tree states keyed by tree. They are written by DanTreeReal.flushModifiedTrees under
	 * this map's lock, and cleared on disconnect.
	 */
	private static HashMap<DanTreeReal, DanTreeSavingLoading> sModifiedTrees = new HashMap<DanTreeReal, DanTreeSavingLoading>();

	/**
	 * Set to the welcome frame in init and replaced later through setActiveMainFrame. It is the
	 * fallback owner for messages and the target of setActiveFrameTitle.
	 */
	private static DanFrame sActiveMainFrame;

	private static DanAppFrameControllerHandler sAppControllerHandler;
	private static DanAppFrameRightsHandler sAppRightsHandler;
	private static DanAppFrameOwnerHandler sAppOwnerHandler;
	private static DanAppFrameMailHandler sAppMailHandler;
	private static DanAppFrameAutoStartHandler sAppAutoStartHandler;
	private static DanAppFrameUserHandler sAppUserHandler;

	/**
	 * Filled on the first call to getDanKeyReader and reused afterwards.
	 */
	private static DanKeyReader sKeyReader; // !!! dont access directly
	private static DanKeyReaderListenerWithStatus sApplicationKeyReaderListener;
	/**
	 * Once true, the listener can no longer be replaced: setKeyReaderListener throws, and
	 * registerChangeListenerForKeyReader returns early.
	 */
	private static boolean sApplicationKeyReaderListenerIsRegistered;

	/**
	 * Notified with the new connection by setDanConnection and switchMandant, and with null by
	 * closeAndDisconnectDanConnection. As a HashSet it notifies a listener added twice only once,
	 * in no fixed order.
	 */
	private final HashSet<Consumer<DanConnection>> iMandantBenutzerWechselListener = new HashSet<>();

	/**
	 * Key-removal handling runs on this pool, so keyNichtErkannt returns to the key reader at once
	 * instead of blocking while the frame or touch logout reacts.
	 */
	private final DanKeyReader_CachedThreadpool iKeyReaderRemovedThreadPool = new DanKeyReader_CachedThreadpool("keyRemovedEvent");

	/**
	 * Handed out by nextThreadCount with post-increment, so the first number returned is 0.
	 */
	private static long sThreadCount = 0L;

	/**
	 * Default constructor.
	 */
	private Application() {
		// ConnectMode: APPLICATION_SERVER ?
		ApplicationServerDBConnectionMode.getInstance().check();

		// Rights, mail and user handlers are replaced on every construction. The auto-start
		// handler is only installed when none exists yet, so one set through setAutoStartHandler
		// before construction is kept.
		setRightsHandler(new DefaultRechteManager(this));
		setMailHandler(new DefaultMailHandler(this));
		if (Application.getAutoStartHandler() == null) {
			setAutoStartHandler(new DefaultAutoStartHandler(this));
		}
		setUserHandler(new DefaultUserHandler(this));

		// The key reader listener is not registered here, it is registered later via registerChangeListenerForKeyReader()
		sApplicationKeyReaderListenerIsRegistered = false;
		// This has to run while the registration flag is false, because setKeyReaderListener
		// throws once a listener has been registered with the key reader.
		setKeyReaderListener(new ApplicationKeyReaderListener());
	}

	public static DanKeyReaderStatus getLastKeyReaderStatus() {
		// Returns null when no listener has been set, instead of failing.
		if (getKeyReaderListener() != null) {
			return getKeyReaderListener().getLastKeyReaderStatus();
		}
		return null;
	}

	/**
	 * Registers the key reader listener once.
	 */
	public static synchronized void registerChangeListenerForKeyReader() {
		// Synchronized, and the flag is set before the listener is added, so concurrent or
		// repeated calls register the listener with the key reader only once.
		if (sApplicationKeyReaderListenerIsRegistered) {
			return;
		}

		sApplicationKeyReaderListenerIsRegistered = true;
		getDanKeyReader().addKeyReaderListener(getKeyReaderListener());
	}

	/**
	 * Returns the key reader, created lazily on first access.
	 */
	public static DanKeyReader getDanKeyReader() {
		// The assertion is only evaluated when assertions are enabled. Without them the reader is
		// created even if key login is switched off for the active program.
		assert (DanProgram.getActivatedProgram().isSchluesselLoginActivated()) : "KeyReader ist nicht Erlaubt";
		if (sKeyReader == null) {
			sKeyReader = DanKeyReader.getInstance();
		}
		return sKeyReader;
	}

	private void javaVersionCheck() {
		// Schauen ob eine Version installiert ist die DAN freigegeben hat
		DanJavaVersion.getInstance();
		// check() returns a text describing what is wrong with the running Java, or null when it
		// is accepted.
		final String lVersionFehler = DanJavaVersion.getInstance().check();
		if (lVersionFehler != null) {
			AbstractController.showErrorMessage("Ihre Java Version ist nicht korrekt (" + lVersionFehler
					+ "). Bitte wenden Sie sich an Ihren Systemverantwortlichen!", "Java Version Fehler",
					getActiveMainFrame(), null);
			// Startup only continues after the error box when the system property jre.check is
			// exactly "false". A missing property or any other value exits with status -1.
			String lJreCheck = DanFactory.getSystemProperty("jre.check");
			if (lJreCheck == null || !lJreCheck.equals("false")) {
				systemExit(-1);
			}
		}
	}

	/**
	 * Initializes Components of Applications.
	 * In fact it starts from Splash Screen
	 */
	private void init() {
		// The welcome frame becomes the active main frame first, so the Java version error shown
		// next already has an owner window.
		welcomeFrame = new ApplicationWelcomeFrame();

		setActiveMainFrame(welcomeFrame);

		javaVersionCheck();

		Object lStartFrame;

		// The start frame class depends on whether Risicare is the active program. Both variants
		// are then driven through the DanStartFrame interface.
		if (DanProgram.Risicare.isActive()) {
			lStartFrame = new DanStartFrameRisicare(this);
		}
		else {
			lStartFrame = new DanStartFrameOld(this);
		}

		// In fixed test mode construct() and finished() are called directly, one after the other,
		// on the current thread. Otherwise start() is called.
		if (DanProgram.isFestTestBetrieb()) {
			((DanStartFrame) lStartFrame).construct();
			((DanStartFrame) lStartFrame).finished();
		}
		else {
			((DanStartFrame) lStartFrame).start();
		}

	}

	public static DanFrame getActiveMainFrame() {
		return sActiveMainFrame;
	}

	public static void setActiveMainFrame(DanFrame pFrame) {
		sActiveMainFrame = pFrame;
	}

	public static DanAppFrameControllerHandler getControllerHandler() {
		return sAppControllerHandler;
	}

	public static void setControllerHandler(DanAppFrameControllerHandler pControllerHandler) {
		sAppControllerHandler = pControllerHandler;
	}

	public static DanAppFrameRightsHandler getRightsHandler() {
		return sAppRightsHandler;
	}

	public static void setRightsHandler(DanAppFrameRightsHandler pRightsHandler) {
		// Null is rejected only when assertions are enabled; without them a null handler is
		// stored. The same applies to the mail, auto-start and owner setters.
		assert (pRightsHandler != null);
		sAppRightsHandler = pRightsHandler;
	}

	public static DanAppFrameMailHandler getMailHandler() {
		return sAppMailHandler;
	}

	public static void setMailHandler(DanAppFrameMailHandler pMailHandler) {
		assert (pMailHandler != null);
		sAppMailHandler = pMailHandler;
	}

	public static DanAppFrameAutoStartHandler getAutoStartHandler() {
		return sAppAutoStartHandler;
	}

	public static void setAutoStartHandler(DanAppFrameAutoStartHandler pAutoStartHandler) {
		assert (pAutoStartHandler != null);
		sAppAutoStartHandler = pAutoStartHandler;
	}

	public static DanAppFrameOwnerHandler getOwnerHandler() {
		return sAppOwnerHandler;
	}

	public static void setOwnerHandler(DanAppFrameOwnerHandler pOwnerHandler) {
		assert (pOwnerHandler != null);
		sAppOwnerHandler = pOwnerHandler;
	}

	private HashMap<DanUserAuthorization, FunktionsRecht> getRechteList() {
		return sAppRightsHandler.getRechteList();
	}

	/**
	 * Call this method to pre-load classes, depending on your environment. This way you can reduce the 
	 * loading time on slow workstations.
	 */
	public static void preLoadClasses() {

		// Each step loads and initialises a subsystem ahead of its first real use. Failures in the
		// description and encryption steps are only logged, so the later steps still run.
		ApplicationServerDBConnectionMode.getInstance().check();

		Logger log = DanLogger.getLogger();

		DanModule.getHandler().initialize();

		// 1. Load Businessobjects Table description
		try {
			log.debug("Load Businessobjects Table descriptions");
			DatabaseManipulator.getDescriptions(false, false);
		}
		catch (Exception e) {
			ErrorHandling.printStackTraceOfException(e);
		}

		// 2. Encryption stuff
		try {
			log.debug("Load Encryption classes");
			// Round-trips a fixed sample text through encrypt and decrypt with the database
			// password key. This only forces the cipher classes to load; the result is discarded.
			String lTest1 = "abcde";
			String lTest2 = DanAESHandler.getInstance().encrypt(DanAESHandler.iKeyForDBPW, lTest1);
			DanAESHandler.getInstance().decrypt(DanAESHandler.iKeyForDBPW, lTest2);
		}
		catch (Exception e) {
			ErrorHandling.printStackTraceOfException(e);
		}

		// 3. Preload Dos stuff
		DanDOSFileFactory.getInstance().getHandler().preLoadDll();

		// 4. Preload R script types
		DanRScriptTyp.preloadTypes();
	}

	/** 
	 * Shows the login dialog for the current user. Must be called on the event dispatch thread.
	 * 
	 * @see ApplicationFrame
	 * 
	 */
	public void startLoginDialog() {
		// Swing components are created below, so the caller must already be on the event dispatch
		// thread. The assertion checks this only when assertions are enabled.
		assert EventQueue.isDispatchThread();
		DanLogger.getLogger().debug("Starting Login frame");
		// The frame, if one exists yet, and the user handler refresh their user state before the
		// new login dialog is built.
		if (frame != null) {
			frame.refreshUser();
		}
		refreshUser();

		ApplicationProgrammLauncher.update(null);
		// Any earlier login dialog is hidden and disposed, so at most one dialog is referenced by
		// iLoginFrame.
		if (iLoginFrame != null) {
			iLoginFrame.setVisible(false);
			iLoginFrame.dispose();
			iLoginFrame = null;
		}

		// Owned by the active main frame. From here on keyErkannt, keyNichtErkanntInternal and
		// isLoggingIn see this dialog.
		iLoginFrame = new ApplicationLoginPanel(getActiveMainFrame(), false, null);
		DanLogger.getLogger().debug("Starting Login frame -> setVisible(true)");
		try {
			// A RuntimeException while showing the dialog is only logged, so the caller continues.
			iLoginFrame.setVisible(true);
		}
		catch (RuntimeException e) {
			ErrorHandling.printStackTraceOfException(e);
		}
	}

	public static void refreshUser() {
		sAppUserHandler.refreshUser();
	}

	private static Application iApplication = null;
	private static boolean iDeleteDanConnection = false;

	/*
	 * Returns always the same instance of before created Application
	 */
	public static Application getInstance() {
		// Only the call that finds no instance constructs one and runs init(). Later calls return
		// the same object and do not run init() again.
		if (iApplication == null) {
			iApplication = new Application();
			iApplication.init();
		}
		return iApplication;
	}

	/**
	 * Method, for not updating DesktopPane
	 */
	public static Application getInstanceWithoutInit() {
		// Constructs the instance without init(), so no welcome or start frame appears. A later
		// getInstance() then finds a non-null instance and also skips init().
		if (iApplication == null) {
			iApplication = new Application();
		}
		return iApplication;
	}

	/**
	 * Sets the given DanConnection and creates a new Instance of Application
	 * 
	 * @param pDanConnection
	 * @return
	 */
	public static Application getInstance(DanConnection pDanConnection) {
		// When an instance already exists, the flag is set so that clearInstance later only drops
		// this connection and keeps the instance.
		if (iApplication == null) {
			iApplication = new Application();
		}
		else {
			iDeleteDanConnection = true;
		}
		// Listeners are notified with the given connection before the database formatter is reset
		// for it.
		iApplication.setDanConnection(pDanConnection);

		BusinessObjectUtil.resetDatabaseFormatter(pDanConnection);
		return iApplication;
	}

	/*
	 * Returns true if an Instance has been already created
	 */
	public static boolean isInstance() {
		return iApplication != null;
	}

	/*
	 * Sets the Instance to null
	 */
	public static void clearInstance() {
		// Just dereference the owning danconnection
		if (iDeleteDanConnection) {
			iApplication.setDanConnection(null);
		}
		else {
			iApplication = null;
		}
	}

	public static void checkVersion(final DanConnection pDanConnection) {
		checkVersion(pDanConnection, true);
	}

	/**
	 * Check versions of DAN Software and Database.
	 * 
	 * @param pDanConnection
	 */
	public static void checkVersion(final DanConnection pDanConnection, final boolean pWithExit) {
		// A null connection skips every check.
		if (pDanConnection != null) {
			final Version lDatabaseVersion = pDanConnection.getDatabaseVersion();

			// A null database version skips straight to the hotfix check. Any other version that
			// differs from VERSION shows a message, disconnects and, when pWithExit is true, exits
			// with -1.
			if (lDatabaseVersion != null && !lDatabaseVersion.equals(getVersion())) {

				final ResourceBundle lResources = ResourceBundle.getBundle("dan.resources.application");
				final String messageTitle = lResources.getString("versioncheck.exception.title");
				final String messageBody = getVersioncheckExceptionMessage(pDanConnection);

				ErrorInfoHandling.showInformationMessageBox(messageTitle, messageBody, getInstance().getOwner());

				try {
					pDanConnection.disconnect();
				}
				catch (Exception ex) {
					ErrorHandling.printStackTraceOfException(ex);
				}

				if (pWithExit) {
					systemExit(-1); // -1 = Error ; 0 = Normal termination
				}
			}
			else {
				checkDBHotfixVersion(pDanConnection, pWithExit);
			}
		}
	}

	private static void checkDBHotfixVersion(final DanConnection pDanConnection, final boolean pWithExit) {
		final SystemParameter lParameter;
		try {
			lParameter = SystemParameter.getParameter("MIN_HOTFIX_VERSION", pDanConnection);

			// Without this system parameter no minimum hotfix is required.
			if (lParameter == null) {
				return;
			}

			// The check passes when the required minimum is at most the running hotfix number. For
			// example, a minimum of 3 against a running hotfix of 5 returns here, while a minimum
			// of 7 against 5 goes on to the error.
			if (lParameter.getWertInteger().intValue() <= getVersion().getHotfixNr().intValue()) {
				return;
			}

			final String lCurrentVersion = getVersion().getDisplayText();
			// The reported database version is the running display text up to and including its
			// last dot, followed by the required number. For display text 1.2.5 and minimum 7 it
			// reads 1.2.7.
			final String lMessage = "Die Datenbank meldet die Version "
					+ lCurrentVersion.substring(0, lCurrentVersion.lastIndexOf('.') + 1) + lParameter.getWertInteger()
					+ ". Sie versuchen die Anwendung jedoch mit der Version " + lCurrentVersion
					+ " zu starten.\n" + "\nBitte wenden Sie sich an Ihren Systemadministrator oder den DAN Support, um die korrekte Version zu installieren.";

			AbstractController.showErrorMessage(lMessage, "Falsche Version", getInstance().getApplicationFrame(), new RuntimeException(lMessage));

			// A developer hook that returns TRUE leaves the connection open and the process
			// running. Any other result disconnects and, when pWithExit is true, exits with -1.
			if (!Boolean.TRUE.equals(DanUtil.callDeveloperFunction("checkDBHotfixVersion", null, null))) {
				try {
					pDanConnection.disconnect();
				}
				catch (Exception ex) {
					ErrorHandling.printStackTraceOfException(ex);
				}

				if (pWithExit) {
					systemExit(-1);
				}
			}
		}
		catch (Exception pEx) {
			// Checked exceptions from the parameter lookup or the message are rethrown unchecked,
			// so callers of checkVersion do not need to declare them.
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/**
	 * Get the exception-message for database version mismatch
	 * 
	 * @param pDanConnection
	 */
	public static String getVersioncheckExceptionMessage(final DanConnection pDanConnection) {
		final ResourceBundle lResources = ResourceBundle.getBundle("dan.resources.application");
		// Built from three bundle parts with the database version after the first part and the
		// running version after the second. Each version is followed by a period, and the last
		// part starts on a new line.
		return lResources.getString("versioncheck.exception.body.part1") + " "
				+ pDanConnection.getDatabaseVersion() + ". "
				+ lResources.getString("versioncheck.exception.body.part2") + " "
				+ Version.CURRENT_DAN_VERSION + ".\n"
				+ lResources.getString("versioncheck.exception.body.part3");
	}

	private void showErrorMessageDBAktualisierenAndExit(String pID) {
		AbstractController.showErrorMessage(new RuntimeException("Die Datenbank muss aktualisiert werden.\n"
				+ "Bitte wenden Sie sich an den DAN-Support (" + pID + ")."), getInstance().getApplicationFrame());
		Application.systemExit(-1);
	}

	public void checkDatenbankadministration() throws Exception {

		// A non-null result names an unfinished one-time update and ends the program. The return
		// keeps the remaining checks from running if systemExit comes back.
		String lMessageDBupdate = DatabaseUpdate.checkEinmaligesUpdateUnvollstaendig(getDanConnection());
		if (lMessageDBupdate != null) {
			showErrorMessageDBAktualisierenAndExit(lMessageDBupdate);
			return;
		}

		checkLicenceModuleProblem();

		// Check
		checkKorianDBOhneID();

		// Statistics & Reorganize
		String message = null;

		// Each reminder is null when nothing is due. When both are present they are joined with a
		// blank line into one warning; when both are null, no box is shown.
		String messageBackup = ApplicationDatensicherungPanel.checkBackup();
		String messageCheckDatabase = ApplicationDatenbankPruefenPanel.checkCheckDatabase();

		if (messageBackup != null) {
			message = messageBackup;
		}
		if (messageCheckDatabase != null) {
			if (message == null) {
				message = messageCheckDatabase;
			}
			else {
				message = message + "\n\n" + messageCheckDatabase;
			}
		}
		if (message != null) {
			AbstractController.showWarningMessageBox(message, getInstance().getApplicationFrame());
		}
		// Conflicts are only computed outside test mode and for users with EXEC_KONFLIKTE, and
		// only for the current Mandant of the connection.
		if (DanProgram.isTestBetrieb() == false) {
			if (this.hasReadRights(StatPflegeRechte.EXEC_KONFLIKTE)) {
				// Konflikte für den aktuellen Mandanten ermitteln
				final Long pMandantId = getInstance().getDanConnection().getCurrentMandant().getId();
				DanNewFrameworkReference.getInstance().getAmAbrBridge().getKonflikt(pMandantId);
			}
		}
	}

	private void checkLicenceModuleProblem() throws Exception {
		// Each active program is checked against module families that should not be installed
		// alongside it. A match only shows a warning, and startup continues.
		DanNewFrameworkReference.DanFramework lModuleHandler = DanNewFrameworkReference.getInstance();

		if (DanProgram.Ambulant.isActive()) {
			if (lModuleHandler.isModuleBehindertenhilfeInstalled()) {
				doWarningLicenceModule("Cannyline", "DAN life");
			}
		}
		if (DanProgram.Behindertenhilfe.isActive()) {
			if (lModuleHandler.isModuleAmbulantAbrechnungInstalled()
					|| lModuleHandler.isModuleAmbulantPflegeInstalled()) {
				doWarningLicenceModule("DAN life", "Cannyline");
			}
		}
		if (DanProgram.TouchBasis.isActive()) {
			if (lModuleHandler.isModuleBehindertenhilfeInstalled()) {
				doWarningLicenceModule("DAN Touch", "DAN life");
			}
			if (lModuleHandler.isModuleAmbulantAbrechnungInstalled()
					|| lModuleHandler.isModuleAmbulantPflegeInstalled()) {
				doWarningLicenceModule("DAN Touch", "Cannyline");
			}
		}
		if (DanProgram.TulZZ2.isActive()) {
			if (lModuleHandler.isModuleAmbulantAbrechnungInstalled()
					|| lModuleHandler.isModuleAmbulantPflegeInstalled()) {
				doWarningLicenceModule("Tulipan", "Cannyline");
			}
		}

	}

	private void doWarningLicenceModule(String pProgram, String pModule) {
		// The placeholders <Program> and <Module> are replaced after the hint is appended.
		// Developers are told to check their start configurations, everyone else to contact
		// support.
		String lMessage = "<Program> sollte nicht in Kombination mit den <Module>-Module gestartet werden.";
		if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
			lMessage += "\nBitte alle \"Verknüpfungen\"/\"Start möglichkeiten\" anschauen!";
		}
		else {
			lMessage += "\nBitte melden Sie sich bei DAN-Support";
		}
		lMessage = DanUtil.replaceAll(lMessage, "<Program>", pProgram);
		lMessage = DanUtil.replaceAll(lMessage, "<Module>", pModule);
		AbstractController.showWarningMessageBox(lMessage, getInstance().getApplicationFrame());
	}

	private void checkKorianDBOhneID() throws Exception {
		// Developers and installations with this customizing active skip the check. For everyone
		// else, the mere presence of the named CUSTOM_ID_DB_UPDATE parameter shows an error and
		// exits with -1.
		if (!(DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()
				|| SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive())) {
			if (SystemParameter.getParameter("CUSTOM_ID_DB_UPDATE#" + "customizing.id4424") != null) {
				AbstractController.showErrorMessage(
						new RuntimeException("Bitte wenden Sie sich an den DAN-Support (4424)."),
						getInstance().getApplicationFrame());
				systemExit(-1);
			}
		}
	}

	public void showGgfNewMailInformation() throws Exception {
		// The mail handler is switched to one of two states from the current user's new-mail flag,
		// so the toolbar follows the database on every call.
		if (getDanConnection().getCurrentUser().getHasNeueMail()) {
			sAppMailHandler.setHasMail();
		}
		else {
			sAppMailHandler.setHasNoMail();
		}
	}

	/**
	 * Closes the interal danConnection and disconnects it. Modified values that are not
	 * stored yet are flushed before, if the connection is still connected.
	 * 
	 * @throws Exception 
	 * 
	 * @see #flushModifiedValues()
	 */
	public void closeAndDisconnectDanConnection() throws Exception {
		// Returns at once without a connection; no flush, licence rejection or listener notice
		// happens in that case.
		if (getDanConnection() == null) {
			return;
		}

		// Pending values are only written while the connection is still connected, since they
		// cannot be stored afterwards. Flush failures are swallowed so that the disconnect still
		// happens.
		if (getDanConnection().isConnected()) {
			try {
				flushModifiedValues();
			}
			catch (Exception ex) {}
		}

		// Both maps are cleared whether or not the flush ran, so entries from this session never
		// reach a later connection.
		try {
			synchronized (sModifiedGUISettings) {
				sModifiedGUISettings.clear();
			}
		}
		catch (Exception ex) {}

		try {
			synchronized (sModifiedTrees) {
				sModifiedTrees.clear();
			}
		}
		catch (Exception ex) {}

		// setDanConnection(null) notifies the listeners here when disconnect succeeds; the loop at
		// the end notifies them with null once more after the licences are rejected.
		if (getDanConnection() != null) {
			try {
				getDanConnection().disconnect();
				iApplication.setDanConnection(null);
			}
			catch (Exception ex) {}
		}

		DanLicenceUtil.getInstance().rejectLicences();
		for (Consumer<DanConnection> lListener : iMandantBenutzerWechselListener) {
			lListener.accept(null);
		}
	}

	public void changeDesktopToCurrentLicence() {
		try {
			// DesktopPane aktualisieren
			final ApplicationFrame lApplicationFrame = getApplicationFrame();
			if (lApplicationFrame != null) {
				final DanBasicDisplayTab lDanBasicDisplayTab = lApplicationFrame.getDanBasicDisplayTab();
				if (lDanBasicDisplayTab != null) {
					final DanDesktopPane lDanDesktopPane = lDanBasicDisplayTab.getDanDesktopPane();
					if (lDanDesktopPane != null) {
						lDanDesktopPane.changeDesktopToCurrentLicence();
					}
				}
			}

		}
		catch (Exception ex) {
			Application.showErrorMessage(ex, getOwner());
			ErrorHandling.printStackTraceOfException(ex);
		}
	}

	protected void switchMandant(Mandant newMandant) {
		try {
			// The connection gets the new Mandant before the user refresh, the desktop update, the
			// logging reconfiguration and the listener notice, so all of these run after the
			// switch.
			getDanConnection().setCurrentMandant(newMandant);
			this.refreshUser();

			changeDesktopToCurrentLicence();

			// Reconfigure Logging in case of Group change
			DanLogger.reConfigure(DanProgram.getActivatedProgram());

			// Flush cached DurchführungsLogger (zwingend notwendig)
			getDanConnection().clearDurchfuehrungsLogger();

			// Notify listeners of changed Mandant
			for (Consumer<DanConnection> lListener : iMandantBenutzerWechselListener) {
				// Listeners are called last, after the cached logger has been cleared, and receive
				// the same connection object with its new Mandant.
				lListener.accept(getDanConnection());
			}
		}
		catch (Exception ex) {
			Application.showErrorMessage(ex, getOwner());
			ErrorHandling.printStackTraceOfException(ex);
		}
	}

	/**
	 * Return the frame
	 * 
	 * @return the main frame
	 * 
	 * @see ApplicationFrame
	 * 
	 */
	public ApplicationFrame getApplicationFrame() {
		return frame;
	}

	public static Version getVersion() {
		return VERSION;
	}

	/**
	 * return the panel for Password change
	 * 
	 * @return the panel for Password change
	 * 
	 * @see dan.application.dialogs.ApplicationPasswordPanel
	 * 
	 */
	public ApplicationPasswordPanel getPasswordFrame() {
		// Each call creates a new panel; none of the panel getters keep a reference to what they
		// return.
		return new ApplicationPasswordPanel(this);
	}

	/**
	 * return the panel for switching the Mandant
	 * 
	 * @return the panel for switching the Mandant
	 * 
	 * @see dan.application.dialogs.ApplicationMandantPanel
	 * 
	 */
	public ApplicationMandantPanel getMandantFrame() {
		return new ApplicationMandantPanel(this);
	}

	/**
	 * return the panel for handling the Licence informations
	 * 
	 * @return the panel for handling the Licence informations
	 * 
	 * @see dan.application.dialogs.ApplicationInfoPanel
	 * 
	 */
	public ApplicationInfoPanel getInfoFrame() {
		return new ApplicationInfoPanel(this);
	}

	public ApplicationDatensicherungPanel getDatensicherungFrame() {
		return new ApplicationDatensicherungPanel(this);
	}

	public ApplicationDatenbankPruefenPanel getDatenbankPruefenFrame() {
		return new ApplicationDatenbankPruefenPanel(this);
	}

	public ApplicationDatenbankStatistikenAktualisierenPanel getDatenbankAktualisierenFrame() {
		return new ApplicationDatenbankStatistikenAktualisierenPanel(this);
	}

	public BasicController getController() {
		return controller;
	}

	public void setController(BasicController c) {
		controller = c;
	}

	/**
	 * Sets the new danConnection which responds as simple database connection for multithreading
	 * and notifies the registered listeners.
	 * 
	 * @param pDanConnection
	 */
	public void setDanConnection(DanConnection pDanConnection) {
		// The reference is set first, then each listener is called synchronously on the calling
		// thread, also when the new value is null.
		iDanConnection.set(pDanConnection);
		for (Consumer<DanConnection> lListener : iMandantBenutzerWechselListener) {
			lListener.accept(pDanConnection);
		}
	}

	/**
	 * Fügt einen Listener hinzu, der bei Änderungen an der Datenbankanbindung
	 * benachrichtigt wird (neue Verbindung, logout/disconnect, Mandantenwechsel)
	 */
	public void addMandantBenutzerWechselListener(Consumer<DanConnection> pListener) {
		// Listeners are kept in a HashSet, so adding the same listener twice has no further
		// effect.
		iMandantBenutzerWechselListener.add(pListener);
	}

	/**
	 * returns the danConnection which responds as simple database connection for multithreading.
	 * 
	 * @return the danConnection
	 */
	public DanConnection getDanConnection() {
		// ConnectMode: APPLICATION_SERVER ?
		ApplicationServerDBConnectionMode.getInstance().check();

		return iDanConnection.get();
	}

	/**
	 * Returns the danConnection of the instance, or null if there is no instance yet.
	 * 
	 * @return danConnection
	 */
	public static DanConnection getDanConnectionWhenInstance() {
		// ConnectMode: APPLICATION_SERVER ?
		ApplicationServerDBConnectionMode.getInstance().check();

		// Checks isInstance first so that reading the connection never constructs the singleton
		// and runs init() as a side effect.
		if (isInstance()) {
			return getInstance().getDanConnection();
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the current user of the connection, or null if there is no connection.
	 * 
	 * @return user
	 */
	public User getCurrentUser() {
		// Returns null when there is no connection instead of failing.
		if (getDanConnection() == null) {
			return null;
		}
		return getDanConnection().getCurrentUser();
	}

	/**
	 * Action Listener. Listens for Actions in the Panels.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Climbs from the event source through its parent containers until it reaches the
			// Mandant panel. A DanDialogReal on the way is first replaced by its DanDialog
			// wrapper.
			Object source = e.getSource();
			while (source != null) {
				if (source instanceof DanDialogReal) {
					source = ((DanDialogReal) source).getDanDialog();
				}
				if (source instanceof ApplicationMandantPanel) {
					final ApplicationMandantPanel lMandantPanel = (ApplicationMandantPanel) source;
					lMandantPanel.setVisible(false);
					// A chosen Mandant switches the connection and requests licences again. It
					// also re-enables the toolbar buttons, checks KIM mail and connector status
					// when the user has the matching rights, runs the news ticker check and starts
					// the autostarter.
					if (lMandantPanel.getChoosenMandant() != null) {
						switchMandant(lMandantPanel.getChoosenMandant());
						// Lizenzen mussen neu angefordert werden
						DanLicenceUtil.getInstance().rejectLicences();
						DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.TOUCH);

						lMandantPanel.restoreMainRegister();

						getApplicationFrame().getToolbar().setMailButtonEnabled(true);

						getApplicationFrame().getToolbar().setKIMButtonVisible(true);

						getApplicationFrame().getToolbar().setKonnektorButtonVisible(true);
						getApplicationFrame().getToolbar().setKIMButtonEnabled(true);
						getApplicationFrame().getToolbar().setKonnektorButtonEnabled(true);

						if (getDanConnection().getUserRightsHandler().hasReadRights(StatPflegeRechte.TAB_KIM)) {
							showGgfKIMMailDialog();
						}

						if (getDanConnection().getUserRightsHandler().hasReadRights(StatPflegeRechte.TAB_TELEAMTIK)) {
							setKonnektorStatus();
						}
						getApplicationFrame().getToolbar().setNewsTickerButtonVisible(true);
						final ApplicationNewsTickerUtil lUtil = new ApplicationNewsTickerUtil(CustomNewsTicker.isDeveloperMode(), getDanConnection());
						lUtil.check(getApplicationFrame().getToolbar());

						Application.startAutostarter();

						break;
					}
					else {
						// A cancelled selection only restores the main register and changes
						// nothing else.
						lMandantPanel.restoreMainRegister();
						break;
					}
				}
				else {
					// Any other source is treated as a Container so the walk can move up. The loop
					// ends when a parent is null.
					source = ((Container) source).getParent();
				}
			}
		}
		catch (Exception ex) {
			// Any exception in this handling is logged and ends the program with status -1.
			ErrorHandling.printStackTraceOfException(ex);
			Application.systemExit(-1);
		}
	}

	public static void startAutostarter() {
		sAppAutoStartHandler.startAutostarter();
	}

	public static void startUp(String pLaunchingJar) throws Exception {
		final Logger log = DanLogger.getLogger();

		// detect correct startup.
		final File lTest = new DanFile(new DanFilePath(SystemPropertiesHandler.getSystemPropertyFilename()));
		// Without an existing, readable main property file the start attempt is logged and the
		// process exits with -1.
		if (!lTest.exists() || !lTest.isFile() || !lTest.canRead()) {
			log.error("No main property file found: [" + SystemPropertiesHandler.getSystemPropertyFilename() + "]");
			final String lMessage = "Start/Stop Application :Version, time: " + getVersion() + ", " + Uhr.getTime().toDateTimeString();
			log.error(lMessage);
			systemExit(-1);
		}

		// Only the exact value "skip" sets the flag; anything else, including a missing property,
		// clears it.
		if ("skip".equals(DanFactory.getSystemProperty("DanTouch.mitarbeiter"))) {
			iSkipMitarbeiter = true;
		}
		else {
			iSkipMitarbeiter = false;
		}
		final String lMessage = "Start Application: " + pLaunchingJar + ", " + ErrorHandling.getErrorInfoString()
				+ ", Java-Version: " + System.getProperty("java.version") + " (" + System.getProperty("sun.arch.data.model") + " Bit)"
				+ ", Betriebssystem: " + System.getProperty("os.name");
		DanLogger.getLogger().info(lMessage);

		// Logs memory data once at startup, after the start line with the launcher, Java version,
		// bitness and operating system.
		DanGarbageCollect.getInstance().dumpMemoryData();

		return;
	}

	public static String getHostName(String pPrefix, boolean pReturnPrefixIfNull) {
		try {
			String lNetworkHostName = DanNetwork.getHostName();
			// A non-blank host name yields the prefix, a space and the name. For prefix ",
			// Hostname:" and host pc1 that is ", Hostname: pc1". A blank name or a failing lookup
			// yields the bare prefix or "", depending on pReturnPrefixIfNull.
			if ((lNetworkHostName != null) && ("".equals(lNetworkHostName.trim()) == false)) {
				return pPrefix + " " + lNetworkHostName;
			}
		}
		catch (Exception ex) {}
		if (pReturnPrefixIfNull) {
			return pPrefix;
		}
		else {
			return "";
		}
	}

	public static String getHostName() {
		// Returns "" when the host is unknown, so the result can be appended to log text as it is.
		return getHostName(", Hostname:", false);
	}

	/**
	 * Starts the application. DAN Invocation
	 */
	public static void start() {

		// ConnectMode: APPLICATION_SERVER ?
		ApplicationServerDBConnectionMode.getInstance().check();

		//=============================== Check DatabaseVersion Compatibility ======================
		if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
			// Developer-only hook called with a fixed version label, before anything else starts.
			DanUtil.callDeveloperFunction("checkDsmDbVersion", new Class[]{String.class}, new Object[] { "B23_11_0" });
		}

		try {
			// Only start when no maintenance is running
			if (istWartung() == false) {
				DanKeyboardFocusManager.getInstance().switchToDanSoftware();
				DanGraveDigger.getInstance().setVersion(getVersion().toString());
				DanGraveDigger.getInstance().setHostName(getHostName());
				DanNetwork.dumpNetworkInfo();

				if (DanProgram.Risicare.isActive()) {
					try {
						// A failing Risicare look and feel is only logged, and startup goes on
						// with the default look.
						GUIFactory.setLookAndFeelRisicare();
					}
					catch (Exception pEx) {
						ErrorHandling.printStackTraceOfException(pEx);
					}
				}

				// The launcher name passed to startUp depends on the active program. For any other
				// program startUp is not called at all, so its property file check and skip flag
				// are left out.
				if (DanProgram.Risicare.isActive()) {
					startUp(DAN_RISICARE_LAUNCHER_FILE_NAME);
				}
				else if (DanProgram.IdaStandAlone.isActive()) {
					startUp(DAN_IDA_STANDALONE_LAUNCHER_FILE_NAME);
				}
				else if (DanAmbulant.isProgramOrAppServerActive()) {
					startUp(DAN_AMBULANT_LAUNCHER_FILE_NAME);
				}

				// Look and feel and file cleanup run before getInstance builds the first frames,
				// so those frames are created with the application look.
				initApplication();

				getInstance();
			}
		}
		catch (Throwable ex) {
			// Any Throwable, errors included, is logged, and the exit sits in finally so it still
			// happens when logging itself fails.
			try {
				ErrorHandling.printStackTraceOfException(ex);
			}
			finally {
				Application.systemExit(-1);
			}
		}
	} // start

	public static boolean istWartung() {
		// Returns true while maintenance is running.
		return DanWartungCheck.startWartungCheckThread();
	}

	public static boolean isTestBetrieb() {
		return DanProgram.isTestBetrieb();
	}

	/**
	 * Entwickleroption um den kompletten Mitarbeiter Login (inkl. Schlüsselzuordnung) zu überspringen
	 */
	public static boolean isSkipMitarbeiter() {
		// Always false for non-developers, whatever startUp read from the property.
		if (isDeveloper()) {
			return iSkipMitarbeiter;
		}
		else {
			return false;
		}
	}

	public static boolean isDeveloper(boolean pActive, String pHDZ) {
		return DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper(pActive, pHDZ);
	}

	public static boolean isDeveloper() {
		return DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper();
	}

	/**
	 * Initialize app: look and feel and cleanup of old temporary files.
	 * 
	 * @throws Exception general initapp exception
	 */
	public static void initApplication() throws Exception {
		// Each cleanup below has its own try, so a failure in one is logged and the remaining
		// cleanups still run.
		GUIFactory.initiateDanLookAndFeel();

		DanUtil.callDeveloperFunction("initDsmDbVersion", new Class[0], new Object[0]);

		// Remove old temporary files
		try {
			DanTempDir.getInstance().flushOldFiles();
		}
		catch (final Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}

		// Remove old Java logging files
		try {
			DanJavaLogfilesCleanup.flushOldFiles();
		}
		catch (final Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}

		// Cleanup Temporary extracted SumatraPDF program directory
		try {
			new DanSumatraCacheDir().flushOldFiles();
		}
		catch (final Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}
	}

	/**
	 * Show Yes No message box with.
	 * 
	 * @param messageBody
	 * @return the message
	 */
	public String showYesNoMessageBox(final String messageBody) {
		// Like the other message helpers, this uses getOwner so the box is parented to the window
		// the user is currently working in.
		return AbstractController.showYesNoMessageBox(messageBody, getOwner());
	}

	/**
	 * Show an information message box.
	 * 
	 * @param messageBody
	 */
	public void showInformationMessageBox(final String messageBody) {
		AbstractController.showInformationMessageBox(messageBody, getOwner());
	}

	/**
	 * Show a warning message box.
	 * 
	 * @param messageBody
	 */
	public void showWarningMessageBox(final String messageBody) {
		AbstractController.showWarningMessageBox(messageBody, getOwner());
	}

	// Internal error message

	/**
	 * Show an internal error, with additional message body <i> pMessageBody </i>.
	 * 
	 * @param messageBody
	 * @param messageTitle
	 * @param pException
	 */
	public void showErrorMessage(String messageBody, String messageTitle, Window owner, Exception pException) {
		AbstractController.showErrorMessage(messageBody, messageTitle, owner, pException);
	}

	/**
	 * Show an internal error, with additional message body <i> pMessageBody </i>.
	 * 
	 * @param messageBody
	 * @param messageTitle
	 */
	public void showErrorMessage(String messageBody, String messageTitle, Exception pException) {
		AbstractController.showErrorMessage(messageBody, messageTitle, getOwner(), pException);
	}

	/**
	 * Return the active main frame
	 * 
	 * @return the active main frame
	 */
	public DanFrame getOwnerFrame() {
		return getActiveMainFrame();
	}

	public static Window getBasicOwner() {
		if (isInstance()) {
			// Touch licences always use the touch frame. When the application frame is active, the
			// dialog-aware owner from getOwner is used. Otherwise, and when there is no instance,
			// the active main frame is returned.
			if (DanLicence.isTouch() || DanLicence.isTouchUEberBasis()) {
				return DanTouch.getInstance();
			}

			if (getActiveMainFrame() == getInstance().getApplicationFrame()) {
				return getInstance().getOwner();
			}
		}
		return getActiveMainFrame();

	}

	/**
	 * Return the owner window.
	 * 
	 * @return return the owner
	 */
	public Window getOwner() {
		if (controller != null) {
			BasicController basicController = controller;

			// With a controller, the order is: the window of a running progress thread, then the
			// current dialog's window when a visible dialog exists, then the basic window.
			if (basicController.getActiveProgressThread() != null) {
				return basicController.getActiveProgressThread().getWindow();
			}
			else if (basicController.getTopVisibleDialog() != null) {
				return ((DanDialog) basicController.getCurrentDialog()).getWindow();
			}
			else {
				return basicController.getBasicWindow(false);
			}
		} // controller != null:
		else {
			// Without a controller, a visible main dialog comes first. A hidden one is forgotten
			// here so later calls skip it.
			if (iMainDialog != null) {
				if (iMainDialog.isVisible()) {
					return iMainDialog;
				}
				else {
					iMainDialog = null;
				}
			}

			// Next comes the owner handler when one is set, and the active main frame only when
			// neither applies.
			if (sAppOwnerHandler != null) {
				return sAppOwnerHandler.getDanAppOwner();
			}
		}
		return getActiveMainFrame();
	}

	/**
	 * @param pMainDialog
	 */
	public void setMainDialog(Dialog pMainDialog) {
		iMainDialog = pMainDialog;
	}

	/**
	 * Return true, if refresh of rights, etc is allowed at action performed
	 * of the frame
	 * 
	 * @return true, if refresh of rights, etc is allowed at action performed
	 * of the frame
	 */
	public boolean isAllowDataRefreshOnActivateFrame() {
		return iAllowDataRefreshOnActivateFrame;
	}

	/**
	 * Set, if refresh of rights, etc is allowed at action performed
	 * of the frame
	 */
	public void setAllowDataRefreshOnActivateFrame(boolean pActivate) {
		iAllowDataRefreshOnActivateFrame = pActivate;
	}

	/**
	 * Exits the program via the grave digger.
	 * 
	 * @param status
	 */
	public static void systemExit(int status) {
		// The message is explicitly null; both overloads end in the grave digger's normal exit.
		systemExit(status, (String) null);
	}

	/**
	 * Exits the program via the grave digger with the given message text (can be null).
	 * 
	 * @param status
	 * @param pMessage
	 */
	public static void systemExit(int status, final String pMessage) {
		DanGraveDigger.getInstance().exitNormal(status, pMessage);
	}

	/**
	 * Compares the given right with the permission list of the current user.
	 * <br/>
	 * The right may be a <b>DanUserAuthorization</b>, an <b>ArrayList</b> of rights (at least one of them
	 * must be granted) or null (always granted).
	 * 
	 * @param pRight authorization element from StatPflegeRights
	 * @return true or false
	 */
	public static boolean hasReadRights(Object pRight) {
		// ConnectMode: APPLICATION_SERVER ?
		ApplicationServerDBConnectionMode.getInstance().check();

		// Calls getInstance(), so the first rights check in a process constructs the singleton and
		// runs init() if nothing has yet.
		return getInstance().hasReadRightsInternal(pRight);
	} // hasReadRights

	/**
	 * Fuehrt den eigentlichen RechteCheck für <i>pRecht</i> durch
	 * Bei pRecht=null gilt es als freigegeben
	 */
	private boolean hasReadRightsInternal(Object pRight) {
		// Dispatches on the runtime type: a single right, a list of alternatives, or null, which
		// is always granted. Any other type is logged as a wrong query and denied.
		if (pRight instanceof DanUserAuthorization) {
			DanUserAuthorization lStatPflegeRecht = (DanUserAuthorization) pRight;
			return hasReadRightsInternal(lStatPflegeRecht);
		}
		else if (pRight instanceof ArrayList) {
			ArrayList lStatPflegeRechtList = (ArrayList) pRight;
			return hasReadRightsInternal(lStatPflegeRechtList);
		}
		else if (pRight == null) {
			// no right given: always granted
			return true;
		}

		ErrorHandling
				.printStackTraceOfException(new Exception("Fehler: Falsche rechte abfrage: " + pRight.getClass().getName()));
		return false;
	}

	/**
	 * Checks the given right against the rights of the current user.
	 * @param pRight
	 */
	private boolean hasReadRightsInternal(DanUserAuthorization pRight) {
		// Without a logged-in user every right is denied. Otherwise the right only has to be a key
		// in the rights handler's map; its FunktionsRecht value is not looked at for reading.
		if (getCurrentUser() == null) {
			return false;
		}
		final HashMap<DanUserAuthorization, FunktionsRecht> userRechte = getRechteList();
		return hasReadRightsInternal(pRight, userRechte);
	}

	/**
	 * Checks the given right against the given rights list instead of the rights of the rights handler.
	 * 
	 * @see #hasReadRights(Object)
	 * 
	 * @param pRight authorization element from StatPflegeRights
	 * @param pRechteList rights element hashmap
	 * @return true or false
	 */
	public static boolean hasReadRights(DanUserAuthorization pRight, HashMap pRechteList) {
		// ConnectMode: APPLICATION_SERVER ?
		ApplicationServerDBConnectionMode.getInstance().check();

		return getInstance().hasReadRightsInternal(pRight, pRechteList);
	} // hasReadRights

	/**
	* Fuehrt den eigentlichen RechteCheck für <i>pRecht</i> durch
	* Bei pRecht=null gilt es als freigegeben
	*
	* @param pRecht authorization element from StatPflegeRights
	* @param pRechteList rights element hashmap
	* @return true or false
	*
	*/
	public boolean hasReadRightsInternal(DanUserAuthorization pRecht, HashMap<DanUserAuthorization, FunktionsRecht> pRechteList) {
		// A null map denies everything, even a null right. A null right with a non-null map is
		// granted.
		boolean lRight = false;
		if (pRechteList != null) {
			if (pRecht != null) {
				if (pRechteList.containsKey(pRecht)) {
					lRight = true;
				}
			}
			else {
				lRight = true;
			}
		}
		return lRight;
	}

	/**
	 * Checks, if the current user has at least one of the given 
	 * <i>pRights</i>
	 * @param pRights
	 */
	private boolean hasReadRightsInternal(ArrayList pRights) {
		boolean lRight = false;
		if (pRights != null) {
			// Stops at the first granted entry, and nested lists recurse through the Object
			// overload. For example, [A, [B, C]] passes if any of A, B or C is held. An empty list
			// is denied, while a null list is granted.
			for (int i = 0; i < pRights.size() && !lRight; i++) {
				if (hasReadRightsInternal(pRights.get(i))) {
					lRight = true;
				}
			}
		}
		else {
			lRight = true;
		}
		return lRight;
	}

	/**
	 * Entfernt pToRemove aus dem Recht (egal ob das Objekt Recht selbst, 
	 * oder eine Liste von Rechten)
	 * @param pRight
	 * @param pToRemove
	 * @return
	 */
	public static Object removeSingleRight(Object pRight, StatPflegeRechte pToRemove) {
		// Rebuilds lists recursively without pToRemove, dropping entries that became null; a list
		// that ends up empty collapses to null. For example, [A, B] without A gives [B], and [A]
		// without A gives null.
		if (pRight instanceof ArrayList) {
			final ArrayList lNewList = new ArrayList();
			for (Object lRight : (ArrayList) pRight) {
				Object lNew = removeSingleRight(lRight, pToRemove);
				if (lNew != null) {
					lNewList.add(lNew);
				}
			}
			if (lNewList.isEmpty()) {
				return null;
			}
			else {
				return lNewList;
			}
		}
		else if (pRight instanceof StatPflegeRechte) {
			// Compares by identity, since rights are constants of StatPflegeRechte.
			if (pRight == pToRemove) {
				return null;
			}
			else {
				return pRight;
			}
		}
		// Any other object, including null, is rejected with an exception.
		throw new RuntimeException("Unbekanntes Rechten Objekt");
	}

	/**
	 * Liefert ein Recht (oder eine Liste von Rechten) als lesbaren String.
	 * @param pRight
	 * @return
	 */
	public static String getRightsDisplay(Object pRight) {
		// Flattens the right into a list and joins each description in double quotes with ", ".
		// For rights X and Y the result is "X", "Y" with the quotes included.
		return DanUtil.append(", ", buildRechteList(pRight), (lRecht) -> {
			return "\"" + ((StatPflegeRechte) lRecht).getBezeichnung() + "\"";
		});
	}

	public static ArrayList<StatPflegeRechte> buildRechteList(Object pRight) {
		return addRechteToList(new ArrayList<StatPflegeRechte>(), pRight);
	}

	/**
	 * Baut die List aller im Recht möglichen Rechte auf
	 * @param pRechteList
	 * @param pRight
	 * @return
	 */
	public static ArrayList<StatPflegeRechte> addRechteToList(ArrayList<StatPflegeRechte> pRechteList, Object pRight) {
		// Lists are flattened recursively in order. Values that are neither a right nor a list,
		// including null, add nothing.
		if (pRight instanceof DanUserAuthorization) {
			pRechteList.add((StatPflegeRechte) pRight);
		}
		else if (pRight instanceof ArrayList) {
			((ArrayList<Object>) pRight).forEach((lRight) -> {
				addRechteToList(pRechteList, lRight);
			});
		}
		return pRechteList;
	}

	/**
	 * Compares the given right with the permission list of the current user. If the right 
	 * from the authorization list contains manipulation permission, that permission will be granted.
	 * <br/>
	 * 
	 * @see #hasReadRights(Object)
	 * 
	 * @param pRight authorization element from StatPflegeRights
	 * @return true or false
	 */
	public static boolean hasModifyRights(Object pRight) {
		// ConnectMode: APPLICATION_SERVER ?
		ApplicationServerDBConnectionMode.getInstance().check();

		return getInstance().hasModifyRightsInternal(pRight);
	} // hasModifyRights

	public static boolean hasModifyRights(DanUserAuthorization pRight, HashMap pRechteList) {
		// ConnectMode: APPLICATION_SERVER ?
		ApplicationServerDBConnectionMode.getInstance().check();

		return getInstance().hasModifyRightsInternal(pRight, pRechteList);
	} // hasModifyRights

	/**
	 * Fuehrt den eigentlichen RechteCheck für <i>pRecht</i> durch
	 * Bei pRecht=null gilt es als freigegeben
	 */
	private boolean hasModifyRightsInternal(Object pRight) {
		// Same dispatch as the read check: a single right, a list where one granted right
		// suffices, or null, which is granted. Any other type is logged and denied.
		if (pRight instanceof DanUserAuthorization) {
			DanUserAuthorization lStatPflegeRecht = (DanUserAuthorization) pRight;
			return hasModifyRightsInternal(lStatPflegeRecht);
		}
		else if (pRight instanceof ArrayList) {
			ArrayList lStatPflegeRecht = (ArrayList) pRight;
			return hasModifyRightsInternal(lStatPflegeRecht);
		}
		else if (pRight == null) {
			return true;
		}
		ErrorHandling.printStackTraceOfException(new Exception("Fehler: Falsche rechte abfrage: " + pRight.getClass().getName()));
		return false;
	}

	/**
	 * Führt den eigentlichen RechteCheck für <i>pRecht</i> durch
	 * Bei pRecht=null gilt es als freigegeben
	 * @param pRecht
	 * @param pRechteList 
	 */
	private boolean hasModifyRightsInternal(DanUserAuthorization pRecht, HashMap<DanUserAuthorization, FunktionsRecht> pRechteList) {
		// Even when a map is passed in, this requires a logged-in user. The right must then be
		// present in the map and have isManipulErlaubt() true; being present alone is not enough.
		if (getCurrentUser() == null) {
			return false;
		}

		boolean lRight = false;
		final HashMap<DanUserAuthorization, FunktionsRecht> userRechte = pRechteList;
		if (userRechte != null) {
			if (pRecht != null) {
				final FunktionsRecht lRecht = userRechte.get(pRecht);
				if ((lRecht != null) && lRecht.isManipulErlaubt()) {
					lRight = true;
				}
			}
			else {
				lRight = true;
			}
		}
		return lRight;
	}

	/**
	 * Führt den eigentlichen RechteCheck für <i>pRecht</i> mit der Rechteliste des Rechte-Handlers durch
	 * @param pRecht
	 */
	private boolean hasModifyRightsInternal(DanUserAuthorization pRecht) {
		return hasModifyRightsInternal(pRecht, getRechteList());
	}

	/**
	 * Checks, if the current user has at least one of the given 
	 * <i>pRights</i>
	 * @param pRights
	 */
	private boolean hasModifyRightsInternal(ArrayList pRights) {
		boolean lRight = false;
		if (pRights != null) {
			// Stops at the first right that allows modification. An empty list is denied, a null
			// list is granted.
			for (int i = 0; i < pRights.size() && !lRight; i++) {
				if (hasModifyRightsInternal(pRights.get(i))) {
					lRight = true;
				}
			}
		}
		else {
			lRight = true;
		}
		return lRight;
	}

	public static void showErrorMessage(Exception ex, Window owner) {
		AbstractController.showErrorMessage(ex, owner);
	}

	// ---------------------------------------------------------------------------------
	// StatGUIElementList

	public static void addModifiedGUISetting(DanGUIElementSettings pGUIElementSettings) {
		synchronized (sModifiedGUISettings) {
			// A setting with the same unique name replaces the pending one, so only the latest
			// object for each name is flushed.
			sModifiedGUISettings.put(pGUIElementSettings.getUniqueName(), pGUIElementSettings);
		}
	}

	public static DanGUIElementSettings getModifiedGUISetting(String pUniqueName) {
		synchronized (sModifiedGUISettings) {
			return sModifiedGUISettings.get(pUniqueName);
		}
	}

	// ---------------------------------------------------------------------------------
	// DanTrees

	public static void addModifiedTree(DanTreeReal pKey, DanTreeSavingLoading pValue) {
		synchronized (sModifiedTrees) {
			// Storing a tree again replaces its pending state.
			sModifiedTrees.put(pKey, pValue);
		}

	}

	/**
	 * Flushes all modified values, which have not been stored yet. This is useful to store the values
	 * before a logout because the values cannot be stored after the logout.
	 */
	public static void flushModifiedValues() {
		// Skipped entirely when DanSwingWorker reports a potential problem case; otherwise this
		// flushes as for an ordinary logout.
		if (!DanSwingWorker.isPotentialProblemCase()) {
			flushModifiedValues(false);
		}
	}

	/**
	 * Flushes all modified values, which have not been stored yet.
	 * This is useful to store the values before a logout because
	 * the values cannot be stored after the logout.
	 * @param pUponKeyLogout
	 * 
	 * @see #flushModifiedValues()
	 */
	public static void flushModifiedValues(boolean pUponKeyLogout) {

		try {
			// The guards run in this order: unconditional logout (unless called for a key logout),
			// a read-only connection, a missing or disconnected connection, an open transaction.
			// Any of them skips the flush and leaves the pending entries in the maps.
			if ((pUponKeyLogout == false) && getUnconditionalLogout()) {
				return;
			}

			// keine Schreiboperationen in Reportingdatenbank ausführen
			if (DanConnection.sReadonlySynchronizer.isReadonly()) {
				return;
			}

			final DanConnection lConnection = getDanConnectionWhenInstance();
			if ((lConnection == null) || (lConnection.isConnected() == false)) {
				return;
			}

			if (lConnection.isInTransaction()) {
				return;
			}


			// GUI settings are flushed first and cleared afterwards. The trees are handed over as
			// a whole map while its lock is held.
			flushGuiSettings(sModifiedGUISettings);

			synchronized (sModifiedTrees) {
				DanTreeReal.flushModifiedTrees(sModifiedTrees);
			}
		}
		catch (final Exception ex) {}
	}

	private static void flushGuiSettings(HashMap<String, ? extends DanGUIElementSettings> pGuiSettings) throws Exception {
		// Holds the map's lock while every entry flushes. clear() only runs when all flushes
		// succeed, since an exception leaves the loop before it.
		synchronized (pGuiSettings) {
			for (DanGUIElementSettings lSettings : pGuiSettings.values()) {
				lSettings.flushModifiedSettings();
			}
			pGuiSettings.clear();
		}
	}

	protected static DanKeyReaderListenerWithStatus getKeyReaderListener() {
		return sApplicationKeyReaderListener;
	}

	public static void setKeyReaderListener(DanKeyReaderListenerWithStatus pKeyReaderListener) {
		// Replacing the listener after registration would leave the key reader calling the old
		// one, so it is refused.
		if (sApplicationKeyReaderListenerIsRegistered) {
			// the listener can not be replaced once it is registered
			throw new RuntimeException("Internal Error: Can not set key listener");
		}

		sApplicationKeyReaderListener = pKeyReaderListener;
	}

	/**
	 * @return null, when there is no key
	 */
	public static String getDanTouchKeyCode() {
		// Uses the key last seen by the registered listener; returns null when no key is present.
		DanKeyReaderSchluessel lKey = getKeyReaderListener().getLastKeyReaderSchluessel();
		if (lKey != null) {
			return lKey.getKeyCode();
		}

		return null;
	}

	/**
	 * Sets the listening to key holder change events.
	 * If iIgnoreKeyHolderChangeEvents is set to true,
	 * the events are being ignored.
	 * 
	 * @param pIgnoreKeyHolderChangeEvents
	 */
	public static void setIgnoreKeyHolderChangeEvents(boolean pIgnoreKeyHolderChangeEvents) {
		iIgnoreKeyHolderChangeEvents = pIgnoreKeyHolderChangeEvents;
	}

	/**
	 * Returns iIgnoreKeyHolderChangeEvents. If it is true,
	 * the listened key holder change events must be ingorned.
	 * 
	 * @return boolean
	 */
	public static boolean getIgnoreKeyHolderChangeEvents() {
		return iIgnoreKeyHolderChangeEvents;
	}

	/**
	 * A key has been plugged in.
	 */
	public void keyErkannt(final String pKeyCode) {
		// Beim plugin des Schlüssels in jedem Fall Bildschirmschoner beenden
		TCache.setBildschirmSchonerMessage(true, this.tResources.getString("messagebox.info.dantouch.schluesselPruefen"));

		// A missing connection is created and attached to the singleton. Only a connection that
		// was disconnected and is opened here with the simple sysadm connect counts as owned, and
		// only an owned one is closed after the lookup.
		boolean lIsOwnerConnection = false;
		try {
			if (Application.getInstance().getDanConnection() == null) {
				final DanConnection lDanConnection = DanConnection.getDanConnection();
				Application.getInstance(lDanConnection);
			}
			if (Application.getInstance().getDanConnection().isConnected() == false) {
				Application.getInstance().getDanConnection().connectSysadmSimple();
				lIsOwnerConnection = true;
			}
			// With the default overload a version mismatch exits the program before any employee
			// lookup.
			Application.checkVersion(getDanConnection());

			final DanConnection lDanConnection = Application.getInstance().getDanConnection();
			if (lDanConnection != null) {
				final Mitarbeiter lMitarbeiter;
				// The finally closes an owned connection as soon as the lookup is done, before the
				// branch handlers run. keyErkanntUndNichtZugeordnet therefore opens a connection
				// again where it needs one.
				try {
					lMitarbeiter = Mitarbeiter.queryMitarbeiterWithKeyCode(lDanConnection, pKeyCode);
				}
				finally {
					if (lIsOwnerConnection) {
						Application.getInstance().closeAndDisconnectDanConnection();
					}
				}

				if (lMitarbeiter != null) {
					keyErkanntUndBereitsZugeordnet(lMitarbeiter);
				}
				else {
					keyErkanntUndNichtZugeordnet(pKeyCode);
				}
			}
		}
		catch (final Exception e) {
			ErrorHandling.printStackTraceOfException(e);
			// On failure the touch program shows a connection message on the screensaver;
			// otherwise an open login dialog shows the exception text.
			if (DanProgram.Touch.isActive()) {
				TCache.setBildschirmSchonerMessage(true, this.tResources.getString("messagebox.error.DanSQLException.noConnect.touch.login"));
			}
			else if (iLoginFrame != null) {
				iLoginFrame.displayText(e.getMessage(), true);
			}
		}
	}

	private void keyErkanntUndBereitsZugeordnet(final Mitarbeiter pMitarbeiter) throws Exception {
		// These programs log in through the login dialog. With the dialog showing, the key logs
		// in; without it, the key is compared against the current user.
		if (DanProgram.TouchBasis.isActive() || DanProgram.TulZZ2.isActive() || DanProgram.Risicare.isActive() || DanProgram.IdaStandAlone.isActive()) {
			if (iLoginFrame != null && iLoginFrame.isShowing()) {
				// While the dialog is busy with a login, when it does not accept one, the key is
				// ignored.
				if (!iLoginFrame.acceptsLogin()) {
					return;
				}

				// Employees who are no longer current are refused, except the one with handzeichen
				// ADMIN.
				if (pMitarbeiter != null && !pMitarbeiter.getIsAktuell() && !"ADMIN".equals(pMitarbeiter.getHandzeichen())) {
					String lMessage = appResources.getString("login.exception.schluessel.userNichtAktuell.1");
					lMessage = DanUtil.replaceAll(lMessage, "<Mitarbeiter>", pMitarbeiter.getNachnameVorname());
					iLoginFrame.displayText(lMessage, true);
					return;
				}

				// The key login password is stored encrypted in Bemerkung3;
				// keyErkanntUndNichtZugeordnet writes it there when a key is assigned.
				final String lPassword = DanAESHandler.getInstance().decrypt(DanAESHandler.iKeyForDBPW, pMitarbeiter.getBemerkung3());

				// Kennwort gleich Handzeichen (im Klartext oder als Hash) ist beim Schlüssel-Login nicht erlaubt
				if (pMitarbeiter.getHandzeichen().equals(lPassword)
						|| (DanConnection.getDanConnection().buildPasswordHash(pMitarbeiter.getHandzeichen().toUpperCase()).equals(lPassword))) {
					final String lMessage = appResources.getString("login.exception.schluessel.kennwort.gleich.hdz");
					iLoginFrame.displayText(lMessage, true);
				}
				else {
					// The login flag is only set after login() has returned without throwing.
					iLoginFrame.login(pMitarbeiter.getHandzeichen(), lPassword, true);
					Application.getInstance().setLoginByKey(true);
				}
			}
			else {
				// falls man das Programm vergessen hat zu schliessen waehrend man weg ist und andere einen Schluessel einstecken
				checkCurrentUserIsKeyUser(pMitarbeiter);
			}
		}
		else if (DanLicence.isTouchUEberBasis()) {
			// With touch over the base program, the key only has to belong to the user already
			// logged in; a different key shows a message.
			checkCurrentUserIsKeyUser(pMitarbeiter);
		}
		else if (DanLicence.isTouch()) {
			// In the touch program, a non-current employee or a password equal to the handzeichen
			// aborts on the event thread. Otherwise the employee is logged in through TCache.
			if (pMitarbeiter != null && !pMitarbeiter.getIsAktuell()) {
				SwingUtilities.invokeLater(new ApplicationTouchAbbruchUserNichtAktuell(this));
			}
			else {
				final String lPassword = DanAESHandler.getInstance().decrypt(DanAESHandler.iKeyForDBPW, pMitarbeiter.getBemerkung3());
				if (pMitarbeiter.getHandzeichen().equals(lPassword)) {
					SwingUtilities.invokeLater(new ApplicationTouchAbbruchKennwortGleichHdz(this));
					return;
				}
				Application.getInstance().setLoginByKey(true);
				TCache.login(pMitarbeiter);
			}
		}
	}

	private void keyErkanntUndNichtZugeordnet(String pKeyCode) throws Exception {

		boolean lIsOwnerConnection = false;
		if (DanProgram.TouchBasis.isActive() || DanProgram.TulZZ2.isActive() || DanProgram.Risicare.isActive() || DanProgram.IdaStandAlone.isActive()) {
			// With the login dialog showing, the typed credentials decide the message. If they
			// belong to an employee who already has a key, a wrong-key message names that user;
			// otherwise the key is reported as not assigned.
			if (iLoginFrame != null && iLoginFrame.isShowing()) {
				if (Application.getInstance().getDanConnection() == null) {
					final DanConnection lDanConnection = DanConnection.getDanConnection();
					Application.getInstance(lDanConnection);
				}

				if (getInstance().getDanConnection().isConnected() == false) {
					Application.getInstance().getDanConnection().connectSysadmSimple();
					lIsOwnerConnection = true;
				}

				final String lUsername = iLoginFrame.getUsername();
				final String lPassword = iLoginFrame.getPassword(lUsername);
				// Both the username and the password must be present for the lookup. If either is
				// null, the not-assigned text is shown.
				if (lUsername != null && lPassword != null && Mitarbeiter.hasMitarbeiterAlreadyKeyCode(Application.getInstance().getDanConnection(), lUsername, lPassword)) {
					showFalscherSchluessel(lUsername);
				}
				else {
					iLoginFrame.displayText(resources.getString("messagebox.info.schluessel.nicht.zugeordnet"), true);
				}

				if (lIsOwnerConnection) {
					Application.getInstance().closeAndDisconnectDanConnection();
				}

			}
			else {
				// Nutzer moechte den erkannten Schluessel dem derzeitigen Benutzer zuordnen
				if (Application.getInstance().getDanConnection().isConnected() == false) {
					// Without the login dialog, the key is offered to the current user. If that
					// user already has a key, a wrong-key message is shown instead.
					Application.getInstance().getDanConnection().connectSysadmSimple();
					lIsOwnerConnection = true;
				}
				if (Mitarbeiter.hasMitarbeiterAlreadyKeyCode(Application.getInstance().getDanConnection(), (Mitarbeiter) Application.getInstance().getCurrentUser())) {
					showFalscherSchluessel();
				}
				else {
					final UserImpl lUser = (UserImpl) Application.getInstance().getCurrentUser();
					// Assignment is refused when the password equals the handzeichen, either in
					// plain text or as a hash, unless the developer check with these arguments
					// passes. An owned connection is disconnected before returning.
					if ( ! isDeveloper(true, "XYZ")
						&& ((lUser.getHandzeichen().equals(lUser.getPassword().toUpperCase()))
							|| (DanConnection.getDanConnection().buildPasswordHash(lUser.getHandzeichen().toUpperCase()).equals(lUser.getPassword().toUpperCase())))) {
						showPasswortGleichHDZZuordnung();
						// the own connection is closed before returning
						if (lIsOwnerConnection) {
							Application.getInstance().getDanConnection().disconnect();
						}
						return;
					}
					// The key code is taken from the listener's last key, not from pKeyCode. The
					// upper-cased password is stored encrypted in Bemerkung3 so that
					// keyErkanntUndBereitsZugeordnet can decrypt it for a key login.
					lUser.setKeyCode(this.getDanTouchKeyCode());
					lUser.setBemerkung3(DanAESHandler.getInstance().encrypt(DanAESHandler.iKeyForDBPW, lUser.getPassword().toUpperCase()));
					TransactionHandler.save(new ApplicationSchluesselZuordnungSpeichern(this, lUser));
					showZuordnungErfolgt();
				}

				// An owned connection is disconnected directly, not through
				// closeAndDisconnectDanConnection, so no flush or listener notice happens here.
				if (lIsOwnerConnection) {
					Application.getInstance().getDanConnection().disconnect();
				}
			}
		}
		else if (DanLicence.isTouchUEberBasis()) {
			showFalscherSchluessel();
		}
		else {
			// With this customizing active, an on-screen keyboard for linking the key is opened on
			// the event thread, even in the touch program.
			if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424_TouchKeyConnect()) {
				final DanSwingInvoker lKeyConnectKeyboard = new ApplicationKeyConnectKeyboard(this, pKeyCode);
				lKeyConnectKeyboard.invokeLater();
			}
			else if (DanLicence.isTouch()) {
				final DanSwingInvoker lShowError = new ApplicationTouchSchluesselNichtZugeordnet(this);

				lShowError.invokeLater();

				// Bildschirmschoner wird erst nach ok/timeout des DialogFensters gestartet, deshalb unabhaengig hiervon starten...
				if (TCache.getCurrentMaskeClass() != TMaskeHandler.getInstance().getScreensaver()) {
					startBildschirmschoner();
				}
			}
		}
	}

	/**
	 * A key has been removed.
	 */
	public void keyNichtErkannt() {
		// Handled in the key reader thread pool
		iKeyReaderRemovedThreadPool.getKeyReaderThreadPool().execute(() -> keyNichtErkanntInternal());
	}

	protected void keyNichtErkanntInternal() {

		if ((DanProgram.TouchBasis.isActive() && !DanLicence.isTouchUEberBasis())
				|| DanProgram.TulZZ2.isActive()
				|| DanProgram.IdaStandAlone.isActive()
				|| (DanAmbulant.isProgramOrAppServerActive() && !DanLicence.isTouchUEberBasis())) {
			// Runs on the removal pool thread. Removing a key while the login dialog is showing is
			// ignored; otherwise the application frame reacts.
			if (iLoginFrame == null || !iLoginFrame.isShowing()) {
				Application.getInstance().getApplicationFrame().keyRemovedEvent();
			}
		}
		else if (DanLicence.isTouchUEberBasis()) {
			// Zurückwechseln zur Basis-Anwendung
			TCache.logout(false);

			// The unconditional-logout flag is raised only for closeDanTouch and reset in finally,
			// even if closing throws. The assertions expect it to be false before and after.
			final DanProgramLogoutData lLogoutData = DanProgram.getActivatedProgram().getLogoutData();
			try {
				assert !lLogoutData.getUnconditionalLogout();
				lLogoutData.setUnconditionalLogout(true);
				DanTouch.closeDanTouch();
			}
			finally {
				lLogoutData.setUnconditionalLogout(false);
				assert !lLogoutData.getUnconditionalLogout();
			}

			Application.getInstance().getApplicationFrame().keyRemovedEvent();
		}
		else if (DanLicence.isTouch()) {
			// The pure touch program logs out through TCache instead of the frame.
			TCache.logout(true);
		}
	}

	/**
	 * Der aktuelle User wird mit dem Schlüssel verglichen
	 * 
	 * @param pMitarbeiter
	 * @return True wenn der User gleich dem Schlüssel ist. False wenn kein User angemeldet ist oder
	 * der Schlüssel zu einem anderen User gehört, dann wird eine Meldung ausgegeben
	 */
	private boolean checkCurrentUserIsKeyUser(final Mitarbeiter pMitarbeiter) {
		// Returns false without a message when nobody is logged in.
		final User lCurrentUser = Application.getInstance().getCurrentUser();

		if (null == lCurrentUser) {
			return false;
		}
		String lCurrentHDZ = lCurrentUser.getHandzeichen();

		// Compares handzeichen only. On a mismatch the message names the logged-in user, not the
		// key owner.
		if (!lCurrentHDZ.equals(pMitarbeiter.getHandzeichen())) {
			iIgnoreKeyHolderChangeEvents = true;
			ErrorInfoHandling.showInformationMessageBox(this.tResources.getString("messagebox.info.dantouch.falscher.schluessel.title"), this.tResources.getString("messagebox.info.dantouch.falscher.schluessel.body").replaceFirst("<HDZ>", lCurrentHDZ), getOwner());
			iIgnoreKeyHolderChangeEvents = false;
			// When the screensaver positioning timer is running, it is restarted after the box, so
			// the time the box was open does not count toward it.
			if (TBildschirmschonerPositionsTimer.isRunningTimer()) {
				TBildschirmschonerPositionsTimer.restartTimer();
			}
			return false;
		}
		return true;
	}

	private void startBildschirmschoner() {
		final DanSwingInvoker lInvoker = new ApplicationBildschirmschonerStarten(this);
		// The screensaver is started through a Swing invoker on the Swing thread.
		lInvoker.runInSwingThread();
	}

	private void showInfoOnTouchLoginAbort(String pKey) {
		iIgnoreKeyHolderChangeEvents = true;
		AbstractController.showInformationMessageBox(appResources.getString(pKey), getOwner());
		iIgnoreKeyHolderChangeEvents = false;
		if (TBildschirmschonerPositionsTimer.isRunningTimer()) {
			TBildschirmschonerPositionsTimer.restartTimer();
		}
	}

	private void showFehlenderSchluessel() {
		iIgnoreKeyHolderChangeEvents = true;
		ErrorInfoHandling.showInformationMessageBox(this.tResources.getString("messagebox.info.dantouch.fehlende.schluessel.aktivieren.title"), this.tResources.getString("messagebox.info.dantouch.fehlende.schluessel.aktivieren.body"), getOwner());
		iIgnoreKeyHolderChangeEvents = false;
		if (TBildschirmschonerPositionsTimer.isRunningTimer()) {
			TBildschirmschonerPositionsTimer.restartTimer();
		}
	}

	public void showFalscherSchluessel() {
		iIgnoreKeyHolderChangeEvents = true;
		final User lCurrentUser = Application.getInstance().getCurrentUser();
		ErrorInfoHandling.showInformationMessageBox(this.tResources.getString("messagebox.info.dantouch.falscher.schluessel.title"), this.tResources.getString("messagebox.info.dantouch.falscher.schluessel.body").replaceFirst("<HDZ>", lCurrentUser.getHandzeichen()), getOwner());
		iIgnoreKeyHolderChangeEvents = false;
		if (TBildschirmschonerPositionsTimer.isRunningTimer()) {
			TBildschirmschonerPositionsTimer.restartTimer();
		}
	}

	/**
	 * @param pUsername
	 */
	public void showFalscherSchluessel(String pUsername) {
		iIgnoreKeyHolderChangeEvents = true;
		// The typed username is shown upper-cased in the handzeichen placeholder.
		ErrorInfoHandling.showInformationMessageBox(this.tResources.getString("messagebox.info.dantouch.falscher.schluessel.title"), this.tResources.getString("messagebox.info.dantouch.falscher.schluessel.body").replaceFirst("<HDZ>", pUsername.toUpperCase()), getOwner());
		iIgnoreKeyHolderChangeEvents = false;
		if (TBildschirmschonerPositionsTimer.isRunningTimer()) {
			TBildschirmschonerPositionsTimer.restartTimer();
		}
	}

	private void showZuordnungErfolgt() {
		iIgnoreKeyHolderChangeEvents = true;
		final User lCurrentUser = Application.getInstance().getCurrentUser();
		// Unlike the wrong-key boxes, the success boxes do not restart the screensaver timer.
		ErrorInfoHandling.showInformationMessageBox(this.tResources.getString("messagebox.info.dantouch.zuordnung.schluessel.title"), this.tResources.getString("messagebox.info.dantouch.zuordnung.schluessel.body").replaceFirst("<HDZ>", lCurrentUser.getHandzeichen()), getOwner());
		iIgnoreKeyHolderChangeEvents = false;
	}

	/**
	 * @param pConnection
	 * Shows just that the key is added sucessfully
	 */
	public void showZuordnungErfolgt(final DanConnection pConnection) {
		iIgnoreKeyHolderChangeEvents = true;
		// Names the user of the given connection instead of the singleton's current user.
		final User lCurrentUser = pConnection.getCurrentUser();
		ErrorInfoHandling.showInformationMessageBox(this.tResources.getString("messagebox.info.dantouch.zuordnung.schluessel.title"), this.tResources.getString("messagebox.info.dantouch.zuordnung.schluessel.body").replaceFirst("<HDZ>", lCurrentUser.getHandzeichen()), getOwner());
		iIgnoreKeyHolderChangeEvents = false;
	}

	public void showPasswortGleichHDZZuordnung() {
		iIgnoreKeyHolderChangeEvents = true;
		ErrorInfoHandling.showInformationMessageBox(this.tResources.getString("messagebox.info.dantouch.passwort.gleich.hdz.zuordnung.title"), this.tResources.getString("messagebox.info.dantouch.passwort.gleich.hdz.zuordnung.body"), getOwner());
		iIgnoreKeyHolderChangeEvents = false;
	}

	/**
	 * Liefert true, wenn alle Filter, die einen Logout verhindern, aufgehoben sein sollen
	 * @return
	 */
	public static boolean getUnconditionalLogout() {
		// Read from the logout data of the active program; keyNichtErkanntInternal raises it
		// around closing the touch frame.
		return DanProgram.getActivatedProgram().getLogoutData().getUnconditionalLogout();
	}

	public boolean isLoginByKey() {
		return iLoginByKey.getBoolean();
	}

	public void setLoginByKey(boolean pFlag) {
		iLoginByKey.setBoolean(pFlag);
	}

	public static boolean isLoggingIn() {
		// Returns false when no instance exists, without creating one. Otherwise it is true while
		// the login dialog is showing and busy.
		return isInstance() && getInstance().isInternalLoggingIn();
	}

	private boolean isInternalLoggingIn() {
		return (iLoginFrame != null) && iLoginFrame.isShowing() && !iLoginFrame.acceptsLogin();
	}

	public static void startWaitCursor() {
		// Only the step from 0 to 1 sets the wait cursor; nested calls just count. For example,
		// two starts and one stop keep the wait cursor, and the second stop restores the default.
		// Both the owner frame and an existing touch frame are updated.
		if (iProgressCounter == 0) {
			DanFrame lFrame = Application.getInstance().getOwnerFrame();
			Cursor lCursor = new Cursor(Cursor.WAIT_CURSOR);
			if (lFrame != null)
				lFrame.setAllCursor(lCursor);

			if (DanTouch.isInstance()) {
				TFrame lTouch = DanTouch.getInstance();
				lTouch.setAllCursor(lCursor);
			}

		}
		iProgressCounter++;
	}

	public static void stopWaitCursor() {
		// The default cursor returns only when the count falls back to exactly 0.
		iProgressCounter--;
		if (iProgressCounter == 0) {
			DanFrame lFrame = Application.getInstance().getOwnerFrame();
			Cursor lCursor = new Cursor(Cursor.DEFAULT_CURSOR);
			if (lFrame != null)
				lFrame.setAllCursor(lCursor);
			if (DanTouch.isInstance()) {
				TFrame lTouch = DanTouch.getInstance();
				lTouch.setAllCursor(lCursor);
			}

		}
	}

	/**
	 * @param pThrowableX
	 */
	public static void handleThrowableErrors(Throwable pThrowableX) {
		Throwable lThrowable = pThrowableX;

		// unwrap InvocationTargetExceptions
		while (lThrowable instanceof InvocationTargetException) {
			InvocationTargetException lInvException = (InvocationTargetException) lThrowable;
			if (lInvException.getCause() != null) {
				lThrowable = lInvException.getCause();
			}
			else {
				break;
			}
		}

		// Exceptions are only logged. Out-of-memory ends the program, and a missing class triggers
		// a software check before logging.
		if (lThrowable instanceof Exception) {
			ErrorHandling.printStackTraceOfException(lThrowable);
		}
		else if (lThrowable instanceof OutOfMemoryError) {
			handleOutOfMemory((OutOfMemoryError) lThrowable);
		}
		else if (lThrowable instanceof NoClassDefFoundError) {
			handleNoClassDefFound((NoClassDefFoundError) lThrowable);
		}
		else if (lThrowable instanceof AssertionError) {
			// Assertion and link errors are logged. A message box is added only when application
			// server mode is not active.
			handleThrowable(lThrowable);
			if (ApplicationServerDBConnectionMode.getInstance().isNotActive()) {
				showErrorMessage(new Exception(lThrowable), getBasicOwner());
			}
		}
		else if (lThrowable instanceof UnsatisfiedLinkError) {
			handleThrowable(lThrowable);
			if (ApplicationServerDBConnectionMode.getInstance().isNotActive()) {
				showErrorMessage(new Exception(lThrowable), getBasicOwner());
			}
		}
		else {
			// irgendein anderes Throwable
			handleThrowable(lThrowable);
		}
	}

	private static void handleNoClassDefFound(NoClassDefFoundError pException) {
		ErrorHandling.checkDanSoftware();

		DanLogger.getLogger().error("DANSoftware - Klasse nicht gefunden: " + pException.getMessage());

		ErrorHandling.printStackTraceOfException(pException);
	}

	/**
	 * @param pException
	 */
	private static void handleThrowable(Throwable pException) {
		DanLogger.getLogger().error("DANSoftware - Throwable " + pException.getClass().getName() + ": " + pException.getMessage());

		ErrorHandling.printStackTraceOfException(pException);
	}

	/**
	 * @param pException
	 */
	private static void handleOutOfMemory(OutOfMemoryError pException) {
		// Runs gc first to free memory for logging, and catches anything logging throws. The exit
		// in finally always happens, even when logging fails.
		try {
			// Speicher freigeben
			System.gc();

			ErrorHandling.printStackTraceOfException(pException);
		}
		catch (Throwable pThrowable) {
			// evtl. koennen die exceptions nicht mehr gespeichert werden
			DanLogger.getLogger().error("An error occured while handling the error.");
		}
		finally {
			DanProgram.getActivatedProgram().getGraveDigger().exitOnError(-1, "DANSoftware - Kein freier Speicher");
		}
	}

	public static ClassLoader getIdAClassLoader() throws MalformedURLException, DanLicenceException {
		// The module must be installed, otherwise licence error 21 is thrown before any loader
		// exists. The jar path resolves against the working directory.
		if (!DanModule.getHandler().find("MODULE_IDA").isInstalled()) {
			throw new DanLicenceException(21);
		}
		if (iIdAClassLoader == null) {
			final URL lUrl = new File(Application.APPLICATION_IDA_FILE_NAME).toURI().toURL();
			iIdAClassLoader = new URLClassLoader(new URL[] { lUrl });
		}

		return iIdAClassLoader;
	}

	public static ClassLoader getRipClassLoader() throws MalformedURLException, DanLicenceException {

		// Licence check first, then one shared loader for the Rip jar, created on the first
		// allowed call.
		if (!DanModuleRegister.MODULE_RIP.isAllowed()) {
			throw new DanLicenceException(21);
		}

		if (iRipClassLoader == null) {
			final URL lUrl = new File(Application.APPLICATION_RIP_FILE_NAME).toURI().toURL();
			iRipClassLoader = new URLClassLoader(new URL[] { lUrl });
		}

		return iRipClassLoader;
	}

	public static ClassLoader getEnpClassLoader() throws MalformedURLException, DanLicenceException {

		if (!DanModuleRegister.MODULE_ENP.isAllowed()) {
			throw new DanLicenceException(21);
		}

		if (iEnpClassLoader == null) {
			// The Enp jar is located under the main directory of DanRootDir.
			final URL lUrl = new File(DanRootDir.getInstance().getMainDir() + APPLICATION_ENP_FILE_NAME).toURI().toURL();
			iEnpClassLoader = new URLClassLoader(new URL[] { lUrl });
		}

		return iEnpClassLoader;
	}

	public static DanAppFrameUserHandler getUserHandler() {
		return sAppUserHandler;
	}

	public static void setUserHandler(DanAppFrameUserHandler pAppUserHandler) {
		sAppUserHandler = pAppUserHandler;
	}

	public static boolean ggfBeendenQuestion() {
		// True only when the answer equals YES_OPTION; any other answer returns false.
		return BasicController.YES_OPTION.equals(BasicController.showYesNoMessageBox(appResources.getString("messagebox.beenden.titel"), appResources.getString("messagebox.beenden.body"), getActiveMainFrame()));
	}

	public static String getProgramName() {
		return getProgramName(DanProgram.getActivatedProgram());
	}

	public static String getProgramName(DanProgram pProgram) {
		// Ambulant and AmbulantAppServer share one title. Programs not listed get the generic
		// application title.
		if (DanProgram.TouchBasis == pProgram) {
			return appResources.getString("application.title.touch");
		}
		if ((DanProgram.Ambulant == pProgram) || (DanProgram.AmbulantAppServer == pProgram)) {
			return appResources.getString("application.title.ambulant");
		}
		else if (DanProgram.Behindertenhilfe == pProgram) {
			return appResources.getString("application.title.behindertenhilfe");
		}
		else if (DanProgram.IdaStandAlone == pProgram) {
			return appResources.getString("application.title.idastandalone");
		}
		else if (DanProgram.Risicare == pProgram) {
			return appResources.getString("application.title.risicare");
		}
		else {
			return appResources.getString("application.title");
		}
	}

	/**
	 * Setzt den Titel des aktiven Frames
	 */
	public void setActiveFrameTitle() {
		// Parts in order: an optional extension followed by " ; ", optional root directory info,
		// the program name, then the Mandant label. For program P, Mandant M and user U, without
		// extension, this gives P - label: M - label: U.
		final StringBuilder lTitle = new StringBuilder();
		String lTitelExt = CustomTitelExtension.getTitelExt();
		if (lTitelExt != null) {
			lTitle.append(lTitelExt);
			lTitle.append(" ; ");
		}

		if (CustomTitelExtensionDir.isAktive()) {
			lTitle.append("AnwendungsRootDir: ");
			lTitle.append(DanRootDirApplication.getInstance().getRootDirApplication());
			if (DanRootDir.getInstance().hasRootDir()) {
				lTitle.append(" (Verteilt von: ");
				lTitle.append(DanRootDir.getInstance().getMainDirFull());
				lTitle.append(")");
			}
			lTitle.append(" ; ");
		}

		lTitle.append(getProgramName());

		lTitle.append(" - ");
		lTitle.append(appResources.getString("application.title.mandant"));
		lTitle.append(": ");

		User user = getInstance().getCurrentUser();
		if (user != null) {
			// Without a user, the title ends after the Mandant label and colon. A user without a
			// Mandant gets the none label.
			if (user.getCurrentMandant() == null) {
				lTitle.append(appResources.getString("application.title.mandant.kein"));
			}
			else {
				lTitle.append(user.getCurrentMandant());
				if (!DanUtil.isEmpty(user.getCurrentMandant().getKundennummer())) {
					lTitle.append(" - ");
					lTitle.append(appResources.getString("application.title.kundennummer"));
					lTitle.append(": ");
					lTitle.append(user.getCurrentMandant().getKundennummer());
				}
			}

			lTitle.append(" - ");
			lTitle.append(appResources.getString("application.title.user"));
			lTitle.append(": ");
			lTitle.append(user);
		}

		// The not-registered label is only added when a user with a Mandant is present and no
		// valid licence exists.
		if (user != null && user.getCurrentMandant() != null && !DanLicence.getHandler().hasValidLicence()) {
			lTitle.append(" ");
			lTitle.append(appResources.getString("nicht.registriert"));
		}

		if (getActiveMainFrame() != null) {
			getActiveMainFrame().setTitle(lTitle.toString());
		}
	}

	public static void doSystemPropertyDialogClosing() {
		// Repaints the frames and applies the look and feel again after the system property dialog
		// closes.
		final WBDialogStuff lDialogStuff = new WBDialogStuff(null);
		lDialogStuff.doFrameRepaint();
		lDialogStuff.changeLookAndFeel();
	}

	/**
	 * One controller per controller class. setFrameController replaces an earlier one for the same
	 * class; the map is created on the first registration.
	 */
	private static HashMap<Class<? extends BasicController>, BasicController> iFrameController;

	/**
	 * Returns the registered controller of an additional frame.
	 */
	public BasicController getControllerFrame(Class<? extends BasicController> pController) {
		if (iFrameController != null) {
			return iFrameController.get(pController);
		}

		return null;
	}

	public void setFrameController(Class<? extends BasicController> pControllerClass, BasicController pController) {
		if (iFrameController == null) {
			iFrameController = new HashMap<Class<? extends BasicController>, BasicController>();
		}
		iFrameController.put(pControllerClass, pController);
	}

	public void cleanUpZusatzFrameController() {
		if (iFrameController != null) {
			// Each registered controller is closed through a Swing invoker on the Swing thread,
			// then the whole map is dropped.
			for (Class<? extends BasicController> lClass : iFrameController.keySet()) {
				final BasicController lBasicController = iFrameController.get(lClass);
				if (lBasicController != null) {
					final DanSwingInvoker lDanSwingInvoker = new ApplicationMaskeSchliessen(this, lBasicController);

					lDanSwingInvoker.runInSwingThread();
				}
			}
			iFrameController = null;
		}
	}

	public ArrayList<BasicDisplayFrame> getZusatzFrameWindows() {
		final ArrayList<BasicDisplayFrame> lWindowList = new ArrayList<BasicDisplayFrame>();

		if (iFrameController != null) {
			for (Class<? extends BasicController> lClass : iFrameController.keySet()) {
				final BasicController lBasicController = iFrameController.get(lClass);
				if (lBasicController != null) {
					final BasicDisplay lBasicDisplay = lBasicController.getBasicDisplay();
					if (lBasicDisplay != null) {
						// Controllers without a display are skipped; every display that is found
						// is treated as a BasicDisplayFrame.
						lWindowList.add((BasicDisplayFrame) lBasicController.getBasicDisplay());
					}
				}
			}
		}
		return lWindowList;
	}

	public ArrayList<BasicController> getZusatzFrameController() {
		final ArrayList<BasicController> lControllerList = new ArrayList<BasicController>();
		if (iFrameController != null) {
			for (Class<? extends BasicController> lClass : iFrameController.keySet()) {
				final BasicController lBasicController = iFrameController.get(lClass);
				// Only controllers that still have a display are returned.
				if ((lBasicController != null) && (lBasicController.getBasicDisplay() != null)) {
					lControllerList.add(lBasicController);
				}
			}
		}
		return lControllerList;
	}

	/**
	 * Prüft ob ungelesene Mail im Postfach vorhanden sind und zeigt diese an
	 * 
	 * @throws Exception
	 */
	public void showGgfKIMMailDialog() throws Exception {
		if (getDanConnection() != null) {
			final User lCurrentUser = getDanConnection().getCurrentUser();
			// Nothing is queried without a user or for a special user. Otherwise the unread
			// messages are handed to a Swing invoker for display.
			if ((lCurrentUser == null) || getDanConnection().isSonderUser(lCurrentUser.getHandzeichen())) {
				return;
			}

			ArrayList<TiKimMessageRecipient> lMessages = TiKimMessageRecipient.queryUnreadMessagesForUser(getDanConnection(), (Mitarbeiter) lCurrentUser);

			final DanSwingInvoker lInvoker = new ApplicationKimNachrichtenAnzeigen(this, lMessages);

			lInvoker.runInSwingThread();
		}
	}

	/**
	 * Aktualisiert den Konnektor-Status
	 * 
	 * @throws Exception
	 */
	public void setKonnektorStatus() throws Exception {
		// Passes true and null to CardTerminalUpdateHandler.setKonnektorStatus; after a Mandant
		// switch actionPerformed calls this only for users with TAB_TELEAMTIK.
		CardTerminalUpdateHandler.setKonnektorStatus(true, null);
	}

	// Accessors used by the listener and task classes of this package

	static long nextThreadCount() {
		return sThreadCount++;
	}

	static ApplicationWelcomeFrame getWelcomeFrameOf(Application pApplication) {
		return pApplication.welcomeFrame;
	}

	static ApplicationWelcomeFrame setWelcomeFrameOf(Application pApplication, ApplicationWelcomeFrame pWelcomeFrame) {
		// Returns the argument, so callers can assign and use the frame in one expression;
		// setFrameOf does the same.
		pApplication.welcomeFrame = pWelcomeFrame;
		return pWelcomeFrame;
	}

	static ApplicationFrame getFrameOf(Application pApplication) {
		return pApplication.frame;
	}

	static ApplicationFrame setFrameOf(Application pApplication, ApplicationFrame pFrame) {
		pApplication.frame = pFrame;
		return pFrame;
	}

	static ResourceBundle getApplicationResources() {
		return resources;
	}

	static void showInfoOnTouchLoginAbortOf(Application pApplication, String pKey) {
		pApplication.showInfoOnTouchLoginAbort(pKey);
	}

	static void startBildschirmschonerOf(Application pApplication) {
		pApplication.startBildschirmschoner();
	}

	static void showFehlenderSchluesselOf(Application pApplication) {
		pApplication.showFehlenderSchluessel();
	}

	static void handleThrowableOf(Throwable pThrowable) {
		handleThrowable(pThrowable);
	}
}
