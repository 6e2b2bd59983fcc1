package dan.gui;

import java.io.File;

/**
 * Löscht Absturzprotokolle der Java-VM (hs_err_pid*.log, replay_pid*.log), die älter als 30 Tage sind, im
 * Arbeitsverzeichnis und im Benutzerverzeichnis.
 */
public class DanJavaLogfilesCleanup
{
	private static final long MAX_ALTER_MS = 30L * 24 * 60 * 60 * 1000;

	public static void flushOldFiles()
	{
		for (String lVerzeichnis : new String[] { System.getProperty("user.dir"), System.getProperty("user.home") })
		{
			if (lVerzeichnis != null)
			{
				DanTempDir.loescheAelterAls(new File(lVerzeichnis), MAX_ALTER_MS, pDatei -> pDatei.isFile()
						&& (pDatei.getName().startsWith("hs_err_pid") || pDatei.getName().startsWith("replay_pid"))
						&& pDatei.getName().endsWith(".log"));
			}
		}
	}
}
