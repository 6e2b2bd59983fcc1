/*
 * Keeps the list of known modules and checks it against the database: creating each constant
 * registers it by name with the shared handler in DanModule, and getModule reads those
 * registrations back. updateModules, checkModulesTowardDB and registerModules walk the same list
 * and act only on installed or not installed modules. The DanModule handler's initialize calls
 * getModule, so loading this class creates all constants before the list is read. VSoft is a
 * subclass whose bridge getters fail as long as the module is not installed.
 */
package dan.shared;

import dan.bewegungsdaten.bewohner.dialogs.EntlassungsDialogHandler;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicDialog;
import dan.database.DanConnection;
import dan.database.metaData.databaseCreation.dialogs.UpdateProgressDialog;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.util.DanDate;
import dan.util.logging.DanLogger;

import java.awt.Window;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Register der bekannten Module. Ein installiertes Modul trägt sich beim Datenbank-Update in die Systemparameter
 * ein ({@value #PARAMETER_PRAEFIX}&lt;Modul&gt;); eine Datenbank, die ein hier nicht installiertes Modul benutzt,
 * wird nicht aktualisiert.
 */
public class DanModuleRegister
{
	/**
	 * The database parameter for a module is this prefix plus the module name, for example
	 * INTERNAL_MODULE#MODULE_IDA.
	 */
	public static final String PARAMETER_PRAEFIX = "INTERNAL_MODULE#";

	/**
	 * The order of these constants is the handler's registration order and therefore the order in
	 * which every loop here visits them.
	 */
	public static final DanModule MODULE_IDA = new DanModule("MODULE_IDA");
	public static final DanModule MODULE_RIP = new DanModule("MODULE_RIP");
	public static final DanModule MODULE_ENP = new DanModule("MODULE_ENP");
	public static final DanModule MODULE_AMBULANT_ABRECHNUNG = new DanModule("MODULE_AMBULANT_ABRECHNUNG");
	public static final DanModule MODULE_COMDOXX = new DanModule("MODULE_COMDOXX");
	public static final WBModuleVSoft MODULE_VSOFT = new WBModuleVSoft();

	/**
	 * Returns a copy made under the handler's lock, so modules that find registers later do not
	 * disturb a running loop.
	 */
	static ArrayList<DanModule> getModule()
	{
		return DanModule.getHandler().getAll();
	}

	/**
	 * Führt die einmaligen Updates der installierten Module aus. Liefert true, wenn eines ausgeführt wurde.
	 */
	public static boolean updateModules(DanConnection pDanConnection, UpdateProgressDialog pUpdateProgressDialog) throws Exception
	{
		// Stays false when no module is installed; the progress dialog is then never touched.
		boolean lUpdate = false;
		for (DanModule lModule : getModule())
		{
			if (lModule.isInstalled())
			{
				pUpdateProgressDialog.setAktivitaet("Update Modul " + lModule);
				lUpdate = true;
			}
		}
		return lUpdate;
	}

	/**
	 * Prüft, ob die Datenbank Module benutzt, die hier nicht installiert sind.
	 */
	public static void checkModulesTowardDB() throws Exception
	{
		for (DanModule lModule : getModule())
		{
			// A non-null parameter means some installation has registered the module in this
			// database; the first such module that is not installed here ends the check.
			if (!lModule.isInstalled() && SystemParameter.getParameter(PARAMETER_PRAEFIX + lModule.getName()) != null)
			{
				throw new DanException("Die Datenbank wird mit dem Modul " + lModule.getName()
						+ " benutzt, das in dieser Installation nicht vorhanden ist.");
			}
		}
	}

	/**
	 * Trägt die installierten Module in die Datenbank ein.
	 */
	public static void registerModules(DanConnection pDanConnection) throws Exception
	{
		for (DanModule lModule : getModule())
		{
			if (lModule.isInstalled())
			{
				DanLogger.getLogger().info("Modul registriert: " + lModule);
			}
		}
	}

	/**
	 * Das Modul VSoft (ambulante Pflege). Seine Brücken gibt es nur, wenn es installiert ist.
	 */
	public static class WBModuleVSoft extends DanModule
	{
		/**
		 * Package-private, so only code in dan.shared can create the VSoft instance, which
		 * registers itself under MODULE_VSOFT.
		 */
		WBModuleVSoft()
		{
			super("MODULE_VSOFT");
		}

		/**
		 * Builds the exception that every bridge getter throws, naming the module.
		 */
		private IllegalStateException nichtInstalliert()
		{
			return new IllegalStateException("Das Modul " + getName() + " ist nicht installiert.");
		}

		public NursingBridge getNursingBridge()
		{
			throw nichtInstalliert();
		}

		public KlientenPanelAmbulantBridge getKlientenPanelAmbulantBridge()
		{
			throw nichtInstalliert();
		}

		public EntlassungsDialogHandlerAmbulantBridge getEntlassungsDialogHandlerlAmbulantBridge()
		{
			throw nichtInstalliert();
		}

		public DialogFolgeaktionenBridge getAmAbrDialogFolgeaktionenBetreuungsVertragsendeBridge()
		{
			throw nichtInstalliert();
		}

		public AmbulantTransparanzBridge getAmbulantTransparanzBridge()
		{
			throw nichtInstalliert();
		}

		/**
		 * Each bridge interface is the access to one part of VSoft; an implementation comes only
		 * from an installed module.
		 */
		public interface NursingBridge
		{
			ArrayList<Bewohner> queryAufgenommeneBewohner(Mandant pMandant, DanDate pVon, DanDate pBis, String[] pSpalten) throws Exception;
		}

		public interface KlientenPanelAmbulantBridge
		{
			BasicPanel getBasicPanelAmbulant(BasicController pController, ResourceBundle pResources, Object pParameter) throws Exception;
		}

		public interface EntlassungsDialogHandlerAmbulantBridge
		{
			EntlassungsDialogHandler getEntlassungsDialogHandler(BasicController pController, Bewohner pBewohner) throws Exception;
		}

		public interface DialogFolgeaktionenBridge
		{
			BasicDialog getBasicDialogAmbulant(Window pOwner, BasicController pController, Object pHandler);
		}

		public interface AmbulantTransparanzBridge
		{
			Object getBewohnerDiagnoseLongTextImplementor(Bewohner pBewohner);

			void saveBewohnerDiagnoseLongTextList(Bewohner pBewohner, Object pLongText) throws Exception;
		}
	}
}
