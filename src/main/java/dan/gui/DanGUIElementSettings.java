/*
 * Keeps the key-value settings of one GUI element in a properties file under the user's home
 * directory. The constructor loads the file if it exists. Each setValue reports the object to
 * Application as modified, and flushModifiedSettings writes all the values back.
 */
package dan.gui;

import dan.application.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Einstellungen eines Oberflächenelements (z.B. Spaltenbreiten) für den Benutzer. Geänderte Einstellungen merkt
 * sich die Anwendung; beim Abmelden werden sie in die Datei des Elements im Benutzerverzeichnis geschrieben.
 */
public class DanGUIElementSettings
{
	private final String iUniqueName;
	private final Properties iWerte = new Properties();

	public DanGUIElementSettings(String pUniqueName)
	{
		iUniqueName = pUniqueName;
		File lDatei = getDatei();
		if (lDatei.isFile())
		{
			try (InputStream lIn = new FileInputStream(lDatei))
			{
				// A file that cannot be read is only logged, and the element starts with no
				// settings.
				iWerte.load(lIn);
			}
			catch (Exception pEx)
			{
				dan.util.logging.DanLogger.getLogger().warn("Einstellungen " + lDatei + " nicht lesbar", pEx);
			}
		}
	}

	public String getUniqueName()
	{
		return iUniqueName;
	}

	public String getValue(String pSchluessel)
	{
		return iWerte.getProperty(pSchluessel);
	}

	public void setValue(String pSchluessel, String pWert)
	{
		iWerte.setProperty(pSchluessel, pWert);
		// Registers the object on every call, not only on the first change.
		Application.addModifiedGUISetting(this);
	}

	private File getDatei()
	{
		// Every character other than letters, digits, dot, underscore and hyphen becomes "_". For
		// example, "Liste/Bewohner" is stored in ~/.dan/Liste_Bewohner.properties.
		return new File(new File(System.getProperty("user.home"), ".dan"), iUniqueName.replaceAll("[^A-Za-z0-9._-]", "_") + ".properties");
	}

	/**
	 * Schreibt die Einstellungen.
	 */
	public void flushModifiedSettings() throws Exception
	{
		File lDatei = getDatei();
		// Creates the .dan directory if it does not exist yet, so that the first write succeeds.
		lDatei.getParentFile().mkdirs();
		try (OutputStream lOut = new FileOutputStream(lDatei))
		{
			iWerte.store(lOut, iUniqueName);
		}
	}
}
