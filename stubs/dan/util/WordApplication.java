package dan.util;

import java.io.File;

import dan.util.logging.DanLogger;

/**
 * STAND-IN for Microsoft Word, which this machine lacks. A real installation opens the finished mail-merge document
 * in Word; this stand-in only reports where the document was written.
 */
public final class WordApplication
{
	private static final WordApplication INSTANCE = new WordApplication();

	private WordApplication()
	{
	}

	public static WordApplication getInstance()
	{
		return INSTANCE;
	}

	/** Opens the document in Word (here: logs its path). */
	public void open(File pDokument)
	{
		DanLogger.getLogger().info("Word (Stellvertreter): Dokument erstellt: " + pDokument.getAbsolutePath());
	}
}
