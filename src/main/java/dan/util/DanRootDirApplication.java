package dan.util;

import java.io.File;

/**
 * Verzeichnis, aus dem die Anwendung gestartet wurde.
 */
public final class DanRootDirApplication
{
	private static final DanRootDirApplication INSTANCE = new DanRootDirApplication();

	private DanRootDirApplication()
	{
	}

	public static DanRootDirApplication getInstance()
	{
		return INSTANCE;
	}

	/** @return absoluter Pfad des Startverzeichnisses */
	public String getRootDirApplication()
	{
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}
}
