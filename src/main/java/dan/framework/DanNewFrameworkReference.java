package dan.framework;

import dan.database.DanConnection;
import dan.database.metaData.TableDescription;
import dan.project.amabr.WBModuleAmAbrBridge;
import dan.project.reporter.export.WBModuleReportExportBridge;
import dan.shared.DanModuleRegister;
import dan.util.logging.DanLogger;

/**
 * Verweis auf das neue Framework der anderen Programme. Es ist nicht installiert: seine Module fehlen, es ergänzt
 * keine Tabellen oder Spalten, und seine Brücken tun das, was ohne Modul zu tun bleibt.
 */
public class DanNewFrameworkReference
{
	private static final DanFramework sInstance = new DanFramework();

	public static DanFramework getInstance()
	{
		return sInstance;
	}

	/**
	 * Das (nicht installierte) neue Framework.
	 */
	public static class DanFramework
	{
		private final WBModuleAmAbrBridge iAmAbrBridge = new WBModuleAmAbrBridge();
		private final CacheBridge iCacheBridge = new CacheBridge();
		private final LicenceBridge iLicenceBridge = new LicenceBridge();
		private final WBModuleReportExportBridge iReportExportBridge = new WBModuleReportExportBridge();

		public boolean isModuleAmbulantInstalled()
		{
			return DanModuleRegister.MODULE_VSOFT.isInstalled();
		}

		public boolean isModuleAmbulantAbrechnungInstalled()
		{
			return DanModuleRegister.MODULE_AMBULANT_ABRECHNUNG.isInstalled();
		}

		public boolean isModuleAmbulantPflegeInstalled()
		{
			return DanModuleRegister.MODULE_VSOFT.isInstalled();
		}

		public boolean isModuleBehindertenhilfeInstalled()
		{
			return false;
		}

		public WBModuleAmAbrBridge getAmAbrBridge()
		{
			return iAmAbrBridge;
		}

		public CacheBridge getCacheBridge()
		{
			return iCacheBridge;
		}

		public LicenceBridge getLicenceBridge()
		{
			return iLicenceBridge;
		}

		public WBModuleReportExportBridge getReportExportBridge()
		{
			return iReportExportBridge;
		}

		/**
		 * Abhängige Tabellen der Module; ohne Module kommen keine hinzu.
		 */
		public void installClassicDependentTables(TableDescription pTable)
		{
		}

		/**
		 * Spalten der Module an Tabellen des Programms; ohne Module kommen keine hinzu.
		 */
		public void installClassicDatabaseTableColumns(TableDescription pTable)
		{
		}

		/**
		 * Spalten der Module an Tabellenbeschreibungen; ohne Module kommen keine hinzu.
		 */
		public void installClassicTableDescriptionColumns(TableDescription pRootDescription, TableDescription pTable)
		{
		}
	}

	/**
	 * Benachrichtigt die Zwischenspeicher des neuen Frameworks über geänderte Daten.
	 */
	public static class CacheBridge
	{
		private final CacheBewohnerBridge iCacheBewohnerBridge = new CacheBewohnerBridge();

		public CacheBewohnerBridge getCacheBewohnerBridge()
		{
			return iCacheBewohnerBridge;
		}
	}

	/**
	 * Zwischenspeicher der Bewohner im neuen Framework; ohne Framework gibt es keinen, der verworfen werden muss.
	 */
	public static class CacheBewohnerBridge
	{
		public void change(Long pBewohnerId)
		{
			DanLogger.getLogger().trace("Bewohner " + pBewohnerId + " geändert (kein Cache des neuen Frameworks)");
		}
	}

	/**
	 * Lizenzinformationen für den Support.
	 */
	public static class LicenceBridge
	{
		/**
		 * Exportiert die Lizenzinformationen der Datenbank. Ohne Lizenz gibt es nichts zu exportieren.
		 */
		public void exportLicenceInfo(DanConnection pDanConnection, boolean pDatabaseSize)
		{
			DanLogger.getLogger().info("Lizenzexport: keine Lizenz vorhanden, nichts exportiert.");
		}
	}
}
