package dan.shared;

import dan.util.DanDate;
import dan.util.DanGraveDigger;
import dan.util.Uhr;

import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Die Programme der Software. Vor dem Start wird genau eines eingerichtet ({@link #setUp(String)}) und aktiviert
 * ({@link #activate()}); danach liefert {@link #getActivatedProgram()} dieses Programm mit seinen Handlern.
 * <p>
 * Das Basisprogramm (stationäre Heimverwaltung) ist {@link #Basis}. Die Programme der anderen Produkte sind hier nur
 * als Konstanten vorhanden, damit die Prüfungen {@code isActive()} funktionieren.
 */
public class DanProgram
{
	/** Basisprogramm (Heimverwaltung mit Oberfläche) */
	public static final DanProgram Basis = new DanProgram("Basis", true);
	public static final DanProgram TouchBasis = new DanProgram("TouchBasis", true);
	public static final DanProgram Touch = new DanProgram("Touch", true);
	public static final DanProgram TulZZ2 = new DanProgram("TulZZ2", true);
	public static final DanProgram Risicare = new DanProgram("Risicare", true);
	public static final DanProgram IdaStandAlone = new DanProgram("IdaStandAlone", true);
	public static final DanProgram Ambulant = new DanProgram("Ambulant", true);
	public static final DanProgram AmbulantAppServer = new DanProgram("AmbulantAppServer", false);
	public static final DanProgram Behindertenhilfe = new DanProgram("Behindertenhilfe", true);
	/** Datenbankdienste ohne Oberfläche (z.B. DatabaseUpdate) */
	public static final DanProgram DatabaseService = new DanProgram("DatabaseService", false);
	/** Hilfsprogramme ohne Oberfläche (Schnittstellen) */
	public static final DanProgram Utility = new DanProgram("Utility", false);

	/** System-Property: Testbetrieb ("true") oder fester Testbetrieb ("fest") */
	public static final String PROPERTY_TESTBETRIEB = "dan.testbetrieb";
	/** System-Property: Test, in dem das Datenbank-Update keine Spalten ergänzen darf */
	public static final String PROPERTY_TEST_KEINE_SPALTEN = "dan.test.keineSpaltenErgaenzung";
	/** System-Property mit dem Handzeichen des Entwicklers; schaltet den Entwicklermodus ein */
	public static final String PROPERTY_ENTWICKLER = "dan.entwickler";

	private static volatile DanProgram sActivatedProgram;

	private final String iKuerzel;
	private final boolean iMitOberflaeche;
	private String iName;
	private Object iPflege;
	private ResourceHandler iResourceHandler;
	private final DanProgramLogoutData iLogoutData = new DanProgramLogoutData();
	private final DeveloperStatus iDeveloperStatus = new DeveloperStatus();
	private final UhrHandler iUhrHandler = new UhrHandler();
	private final AppServerHandler iAppServerHandler = new AppServerHandler();
	private DanProgramFont iFontHandler;

	private DanProgram(String pKuerzel, boolean pMitOberflaeche)
	{
		iKuerzel = pKuerzel;
		iMitOberflaeche = pMitOberflaeche;
	}

	/**
	 * Richtet das Programm unter dem angegebenen Namen ein (Name des gestarteten Programms, z.B. für das Logging).
	 */
	public void setUp(String pName)
	{
		iName = pName;
		iResourceHandler = new ResourceHandler(false);
	}

	/**
	 * Hilfsprogramme und Dienste lesen ihre Texte ohne Oberflächen-Zusätze.
	 */
	public void setUtilityResourceHandler()
	{
		iResourceHandler = new ResourceHandler(true);
	}

	public void setPflege(Object pPflege)
	{
		iPflege = pPflege;
	}

	public Object getPflege()
	{
		return iPflege;
	}

	/**
	 * Aktiviert dieses Programm; ein nicht eingerichtetes Programm wird unter seinem Kürzel eingerichtet.
	 */
	public void activate()
	{
		if (iName == null)
		{
			setUp(iKuerzel);
		}
		sActivatedProgram = this;
	}

	public static DanProgram getActivatedProgram()
	{
		if (sActivatedProgram == null)
		{
			throw new IllegalStateException("Es wurde kein Programm aktiviert (DanProgram.X.setUp/activate fehlt).");
		}
		return sActivatedProgram;
	}

	public boolean isActive()
	{
		return sActivatedProgram == this;
	}

	public String getName()
	{
		return iName != null ? iName : iKuerzel;
	}

	/**
	 * Anmeldung per Hardware-Schlüssel gibt es nur in den Programmen mit Oberfläche.
	 */
	public boolean isSchluesselLoginActivated()
	{
		return iMitOberflaeche;
	}

	public ResourceHandler getResourceHandler()
	{
		if (iResourceHandler == null)
		{
			iResourceHandler = new ResourceHandler(!iMitOberflaeche);
		}
		return iResourceHandler;
	}

	public DanLicence getLicenceHandler()
	{
		return DanLicence.getHandler();
	}

	public DeveloperStatus getDeveloperStatus()
	{
		return iDeveloperStatus;
	}

	public UhrHandler getUhrHandler()
	{
		return iUhrHandler;
	}

	public synchronized DanProgramFont getFontHandler()
	{
		if (iFontHandler == null)
		{
			iFontHandler = new DanProgramFont();
		}
		return iFontHandler;
	}

	public DanProgramLogoutData getLogoutData()
	{
		return iLogoutData;
	}

	public DanGraveDigger getGraveDigger()
	{
		return DanGraveDigger.getInstance();
	}

	public AppServerHandler getAppServerHandler()
	{
		return iAppServerHandler;
	}

	public static boolean isTestBetrieb()
	{
		String lWert = System.getProperty(PROPERTY_TESTBETRIEB);
		return "true".equalsIgnoreCase(lWert) || "fest".equalsIgnoreCase(lWert);
	}

	/**
	 * Fester Testbetrieb: der Start läuft ohne Hintergrund-Threads ab.
	 */
	public static boolean isFestTestBetrieb()
	{
		return "fest".equalsIgnoreCase(System.getProperty(PROPERTY_TESTBETRIEB));
	}

	public static boolean isNoColumnAddingAllowedTest()
	{
		return Boolean.getBoolean(PROPERTY_TEST_KEINE_SPALTEN);
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Liefert die Texte (ResourceBundles, z.B. "dan.resources.bewohner") des Programms.
	 */
	public static class ResourceHandler
	{
		private final boolean iUtility;
		private final HashMap<String, ResourceBundle> iBundles = new HashMap<String, ResourceBundle>();

		ResourceHandler(boolean pUtility)
		{
			iUtility = pUtility;
		}

		public boolean isUtility()
		{
			return iUtility;
		}

		public synchronized ResourceBundle getResource(String pName)
		{
			ResourceBundle lBundle = iBundles.get(pName);
			if (lBundle == null)
			{
				lBundle = ResourceBundle.getBundle(pName, Locale.GERMANY);
				iBundles.put(pName, lBundle);
			}
			return lBundle;
		}
	}

	/**
	 * Entwicklermodus: eingeschaltet durch die System-Property {@value #PROPERTY_ENTWICKLER}=&lt;Handzeichen&gt;.
	 */
	public static class DeveloperStatus
	{
		public boolean isDeveloper()
		{
			String lHdz = System.getProperty(PROPERTY_ENTWICKLER);
			return lHdz != null && lHdz.trim().length() > 0 && !"false".equalsIgnoreCase(lHdz);
		}

		/**
		 * Entwickler mit dem angegebenen Handzeichen, wenn pActive gesetzt ist.
		 */
		public boolean isDeveloper(boolean pActive, String pHDZ)
		{
			return pActive && isDeveloper() && pHDZ != null && pHDZ.equalsIgnoreCase(System.getProperty(PROPERTY_ENTWICKLER).trim());
		}
	}

	/**
	 * Uhr des Programms.
	 */
	public static class UhrHandler
	{
		public DanDate getTime()
		{
			return Uhr.getTime();
		}
	}

	/**
	 * Zugang zum Applikationsserver. Auf diesem Rechner gibt es keinen; der Bildspeicher ist ein Stellvertreter.
	 */
	public static class AppServerHandler
	{
		private DanProgramAppServerBildHandler iBildServer;

		public synchronized DanProgramAppServerBildHandler getBildServer()
		{
			if (iBildServer == null)
			{
				iBildServer = new AppServerBildServerStub();
			}
			return iBildServer;
		}
	}
}
