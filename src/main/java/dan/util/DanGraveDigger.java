package dan.util;

import dan.util.logging.DanLogger;

/**
 * Beendet das Programm geordnet: protokolliert Version, Rechner und Grund und beendet dann die JVM.
 */
public final class DanGraveDigger
{
	private static final DanGraveDigger INSTANCE = new DanGraveDigger();

	private volatile String iVersion;
	private volatile String iHostName;

	private DanGraveDigger()
	{
	}

	public static DanGraveDigger getInstance()
	{
		return INSTANCE;
	}

	public void setVersion(String pVersion)
	{
		iVersion = pVersion;
	}

	public void setHostName(String pHostName)
	{
		iHostName = pHostName;
	}

	/** Reguläres Ende mit Exit-Status und optionaler Meldung. */
	public void exitNormal(int pStatus, String pMessage)
	{
		DanLogger.getLogger().info(buildText("Programmende", pStatus, pMessage));
		System.exit(pStatus);
	}

	/** Ende nach einem Fehler (z.B. kein Speicher mehr). */
	public void exitOnError(int pStatus, String pMessage)
	{
		DanLogger.getLogger().error(buildText("Programmabbruch", pStatus, pMessage));
		System.exit(pStatus);
	}

	private String buildText(String pArt, int pStatus, String pMessage)
	{
		return pArt + " (Status " + pStatus + ")" + (iVersion == null ? "" : ", Version " + iVersion)
				+ (iHostName == null ? "" : iHostName) + (pMessage == null ? "" : ": " + pMessage);
	}
}
