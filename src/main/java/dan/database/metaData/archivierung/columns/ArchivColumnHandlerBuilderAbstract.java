package dan.database.metaData.archivierung.columns;

/**
 * Erzeugt die Behandlung einer Spalte beim Archivieren.
 */
public abstract class ArchivColumnHandlerBuilderAbstract
{
	public abstract ArchivColumnHandler buildArchivColumnHandler(Column pColumn, boolean pForJoin);
}
