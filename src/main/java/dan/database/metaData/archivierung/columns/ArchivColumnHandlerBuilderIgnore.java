package dan.database.metaData.archivierung.columns;

/**
 * Die Spalte kommt nicht ins Archiv (z.B. Kennwoerter, Schluessel).
 */
public class ArchivColumnHandlerBuilderIgnore extends ArchivColumnHandlerBuilderAbstract
{
	@Override
	public ArchivColumnHandler buildArchivColumnHandler(Column pColumn, boolean pForJoin)
	{
		return new ArchivColumnHandler(pColumn.getColumnNameInTable(), true);
	}
}
