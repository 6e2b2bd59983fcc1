package dan.util;

/**
 * Ein Dateipfad; relative Pfade gelten bezogen auf das Hauptverzeichnis ({@link DanRootDir}).
 */
public class DanFilePath
{
	private final String iPfad;

	public DanFilePath(String pPfad)
	{
		iPfad = DanRootDir.getInstance().getPathWithRootDir(pPfad);
	}

	@Override
	public String toString()
	{
		return iPfad;
	}
}
