package dan.gui;

import dan.util.logging.DanLogger;

import java.io.File;
import java.io.FileFilter;

/**
 * Verzeichnis für temporäre Dateien der Anwendung (im temporären Verzeichnis des Systems, je Benutzer). Dateien,
 * die älter als eine Woche sind, werden beim Start gelöscht.
 */
public class DanTempDir
{
	private static final long MAX_ALTER_MS = 7L * 24 * 60 * 60 * 1000;
	private static final DanTempDir sInstance = new DanTempDir();

	private final File iVerzeichnis = new File(System.getProperty("java.io.tmpdir"), "dan_" + System.getProperty("user.name"));

	public static DanTempDir getInstance()
	{
		return sInstance;
	}

	public File getDirectory()
	{
		if (!iVerzeichnis.isDirectory())
		{
			iVerzeichnis.mkdirs();
		}
		return iVerzeichnis;
	}

	public void flushOldFiles()
	{
		loescheAelterAls(iVerzeichnis, MAX_ALTER_MS, null);
	}

	/**
	 * Löscht im Verzeichnis die Dateien (und Unterverzeichnisse), die dem Filter entsprechen und seit pMaxAlterMs
	 * nicht geändert wurden. Liefert die Anzahl gelöschter Einträge.
	 */
	static int loescheAelterAls(File pVerzeichnis, long pMaxAlterMs, FileFilter pFilter)
	{
		File[] lDateien = pVerzeichnis.listFiles(pFilter);
		if (lDateien == null)
		{
			return 0;
		}
		long lGrenze = System.currentTimeMillis() - pMaxAlterMs;
		int lAnzahl = 0;
		for (File lDatei : lDateien)
		{
			if (lDatei.isDirectory())
			{
				lAnzahl += loescheAelterAls(lDatei, pMaxAlterMs, null);
				String[] lRest = lDatei.list();
				if (lRest != null && lRest.length == 0 && lDatei.lastModified() < lGrenze && lDatei.delete())
				{
					lAnzahl++;
				}
			}
			else if (lDatei.lastModified() < lGrenze && lDatei.delete())
			{
				lAnzahl++;
			}
		}
		if (lAnzahl > 0)
		{
			DanLogger.getLogger().info(lAnzahl + " alte Dateien gelöscht in " + pVerzeichnis);
		}
		return lAnzahl;
	}
}
