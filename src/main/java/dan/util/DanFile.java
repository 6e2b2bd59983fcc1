package dan.util;

import java.io.File;

/**
 * Eine Datei zu einem {@link DanFilePath}.
 */
public class DanFile extends File
{
	private static final long serialVersionUID = 1L;

	public DanFile(DanFilePath pPfad)
	{
		super(pPfad.toString());
	}
}
