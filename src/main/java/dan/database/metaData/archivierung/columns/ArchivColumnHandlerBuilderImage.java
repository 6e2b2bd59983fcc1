package dan.database.metaData.archivierung.columns;

/**
 * Spalte mit dem Pfad einer Bilddatei: im Archiv steht der Pfad.
 */
public class ArchivColumnHandlerBuilderImage extends ArchivColumnHandlerBuilderAbstract
{
	private final String iColumnName;
	private final boolean iForJoin;

	public ArchivColumnHandlerBuilderImage(String pColumnName, boolean pForJoin)
	{
		iColumnName = pColumnName;
		iForJoin = pForJoin;
	}

	@Override
	public ArchivColumnHandler buildArchivColumnHandler(Column pColumn, boolean pForJoin)
	{
		return new ArchivColumnHandlerString(iColumnName, iForJoin || pForJoin);
	}
}
