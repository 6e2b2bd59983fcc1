package dan.util.win32native;

import dan.util.logging.DanLogger;

/**
 * Zugang zu den Windows-Dateifunktionen der nativen Bibliothek. Die Bibliothek gibt es nur unter Windows; fehlt sie,
 * meldet der Handler "nicht verfügbar" und die Aufrufer nehmen ihren Weg ohne sie.
 */
public final class DanDOSFileFactory
{
	/** Name der nativen Bibliothek */
	private static final String BIBLIOTHEK = "DanDOS";

	private static final DanDOSFileFactory INSTANCE = new DanDOSFileFactory();

	private final Handler iHandler = new Handler();

	private DanDOSFileFactory()
	{
	}

	public static DanDOSFileFactory getInstance()
	{
		return INSTANCE;
	}

	public Handler getHandler()
	{
		return iHandler;
	}

	/** Lädt die Bibliothek einmal und merkt sich, ob sie verfügbar ist. */
	public static class Handler
	{
		private Boolean iVerfuegbar;

		/** Lädt die Bibliothek vorab (beim Start). */
		public synchronized void preLoadDll()
		{
			if (iVerfuegbar != null)
			{
				return;
			}
			iVerfuegbar = Boolean.FALSE;
			if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows"))
			{
				DanLogger.getLogger().info("Native Bibliothek " + BIBLIOTHEK + " nicht verfügbar (kein Windows)");
				return;
			}
			try
			{
				System.loadLibrary(BIBLIOTHEK);
				iVerfuegbar = Boolean.TRUE;
			}
			catch (UnsatisfiedLinkError lError)
			{
				DanLogger.getLogger().info("Native Bibliothek " + BIBLIOTHEK + " nicht verfügbar: " + lError.getMessage());
			}
		}

		public synchronized boolean isAvailable()
		{
			preLoadDll();
			return iVerfuegbar.booleanValue();
		}
	}
}
