package dan.gui;

import java.io.File;

/**
 * Verzeichnis, in das der PDF-Betrachter SumatraPDF (nur unter Windows) entpackt wird. Alte Kopien werden beim
 * Start entfernt; ohne SumatraPDF gibt es das Verzeichnis nicht.
 */
public class DanSumatraCacheDir
{
	private static final long MAX_ALTER_MS = 24L * 60 * 60 * 1000;

	private final File iVerzeichnis = new File(DanTempDir.getInstance().getDirectory(), "SumatraPDF");

	public void flushOldFiles()
	{
		DanTempDir.loescheAelterAls(iVerzeichnis, MAX_ALTER_MS, null);
	}
}
