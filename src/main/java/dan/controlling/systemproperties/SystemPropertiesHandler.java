package dan.controlling.systemproperties;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.SystemPropertiesException;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.logging.DanLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Liest die Haupt-Einstellungsdatei des Programms ({@value #DATEINAME}, mit dem Programm ausgeliefert; die
 * System-Property {@value #PROPERTY_DATEI} nennt eine andere Datei). Eine System-Property gleichen Namens hat
 * Vorrang vor dem Wert der Datei.
 */
public class SystemPropertiesHandler
{
	public static final String DATEINAME = "dan.properties";
	public static final String PROPERTY_DATEI = "dan.properties";

	/** Präfix der Systemparameter, die ein Datenbank-Update mit einer Kundenanpassung kennzeichnen */
	public static final String CUSTOM_ID_DB_UPDATE = "CUSTOM_ID_DB_UPDATE#";

	/** Kundenanpassungen, deren Datenbank-Kennzeichen weiter gelten */
	private static final List<String> sCustomIdsMitDBUpdate = Arrays.asList("customizing.id4424");

	private static SystemPropertiesHandler sInstance;

	private final Properties iProperties = new Properties();

	private SystemPropertiesHandler()
	{
		try (InputStream lIn = oeffneEinstellungen())
		{
			if (lIn != null)
			{
				iProperties.load(lIn);
			}
		}
		catch (Exception pEx)
		{
			throw new DanWrappedRunTimeException(new SystemPropertiesException(
					"Die Einstellungsdatei " + getSystemPropertyFilename() + " kann nicht gelesen werden.", pEx));
		}
	}

	public static synchronized SystemPropertiesHandler getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new SystemPropertiesHandler();
		}
		return sInstance;
	}

	/**
	 * Pfad der Haupt-Einstellungsdatei.
	 */
	public static String getSystemPropertyFilename()
	{
		String lDatei = System.getProperty(PROPERTY_DATEI);
		if (lDatei != null && lDatei.trim().length() > 0)
		{
			return lDatei;
		}
		URL lUrl = SystemPropertiesHandler.class.getClassLoader().getResource(DATEINAME);
		if (lUrl != null && "file".equals(lUrl.getProtocol()))
		{
			try
			{
				return new File(lUrl.toURI()).getPath();
			}
			catch (Exception pEx)
			{
				DanLogger.getLogger().warn("Einstellungsdatei " + lUrl + " nicht als Datei lesbar", pEx);
			}
		}
		return DATEINAME;
	}

	private static InputStream oeffneEinstellungen() throws Exception
	{
		File lDatei = new File(getSystemPropertyFilename());
		if (lDatei.isFile())
		{
			return new FileInputStream(lDatei);
		}
		return SystemPropertiesHandler.class.getClassLoader().getResourceAsStream(DATEINAME);
	}

	/**
	 * Wert der Einstellung; eine System-Property gleichen Namens hat Vorrang. null, wenn nicht gesetzt.
	 */
	public String getProperty(String pName)
	{
		String lWert = System.getProperty(pName);
		if (lWert != null)
		{
			return lWert;
		}
		return iProperties.getProperty(pName);
	}

	public CustomIDUtil getIsCustomizingId4424()
	{
		return new CustomIDUtil("customizing.id4424");
	}

	public CustomIDUtil getIsCustomizingId4254()
	{
		return new CustomIDUtil("customizing.id4254");
	}

	/**
	 * Kundenanpassung 4424: ein unbekannter Schlüssel wird am Touch-Bildschirm einem Mitarbeiter zugeordnet.
	 */
	public boolean getIsCustomizingId4424_TouchKeyConnect()
	{
		return getIsCustomizingId4424().isAktive() && CustomIDUtil.isAktive("customizing.id4424.touchkeyconnect");
	}

	/**
	 * Löscht die Update-Kennzeichen von Kundenanpassungen, die es nicht mehr gibt.
	 */
	public void deleteGGFOldCustomIDSystemParameter() throws Exception
	{
		ArrayList<SystemParameter> lLoeschen = new ArrayList<SystemParameter>();
		for (SystemParameter lParameter : BusinessObjectUtil.queryAll(SystemParameter.class))
		{
			String lBezeichnung = lParameter.getBezeichnung();
			if (lBezeichnung != null && lBezeichnung.startsWith(CUSTOM_ID_DB_UPDATE)
					&& !sCustomIdsMitDBUpdate.contains(lBezeichnung.substring(CUSTOM_ID_DB_UPDATE.length())))
			{
				lParameter.setShouldBeDeleted(true);
				lLoeschen.add(lParameter);
			}
		}
		if (!lLoeschen.isEmpty())
		{
			TransactionHandler.save(lLoeschen);
		}
	}
}
