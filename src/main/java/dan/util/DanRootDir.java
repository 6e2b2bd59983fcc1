package dan.util;

import java.io.File;

/**
 * Hauptverzeichnis der Installation, aus dem Vorlagen, Zusatzprogramme und Dateien gelesen werden. Es wird mit der
 * System-Property {@value #PROPERTY_ROOT_DIR} gesetzt (z.B. ein verteiltes Verzeichnis im Netz); ohne sie gilt das
 * Arbeitsverzeichnis.
 */
public final class DanRootDir
{
	public static final String PROPERTY_ROOT_DIR = "dan.rootDir";

	private static final DanRootDir INSTANCE = new DanRootDir();

	private DanRootDir()
	{
	}

	public static DanRootDir getInstance()
	{
		return INSTANCE;
	}

	/** @return true, wenn ein eigenes Hauptverzeichnis gesetzt ist */
	public boolean hasRootDir()
	{
		return DanUtil.isNotEmpty(System.getProperty(PROPERTY_ROOT_DIR));
	}

	/** @return das Hauptverzeichnis mit abschließendem Trenner, oder "" für das Arbeitsverzeichnis */
	public String getMainDir()
	{
		if (!hasRootDir())
		{
			return "";
		}
		String lDir = System.getProperty(PROPERTY_ROOT_DIR).trim();
		return lDir.endsWith(File.separator) || lDir.endsWith("/") ? lDir : lDir + File.separator;
	}

	/** @return der absolute Pfad des Hauptverzeichnisses */
	public String getMainDirFull()
	{
		return new File(getMainDir().isEmpty() ? "." : getMainDir()).getAbsoluteFile().toPath().normalize().toString();
	}

	/** @return ein relativer Pfad bezogen auf das Hauptverzeichnis; absolute Pfade bleiben unverändert */
	public String getPathWithRootDir(String pPfad)
	{
		if (pPfad == null || new File(pPfad).isAbsolute())
		{
			return pPfad;
		}
		return getMainDir() + pPfad;
	}
}
