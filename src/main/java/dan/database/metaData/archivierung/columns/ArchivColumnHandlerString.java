package dan.database.metaData.archivierung.columns;

/**
 * Textspalte im Archiv (auch einer verbundenen Tabelle).
 */
public class ArchivColumnHandlerString extends ArchivColumnHandler
{
	/** @param pForJoin Spalte einer verbundenen Tabelle; sie wird ebenso archiviert */
	public ArchivColumnHandlerString(String pColumnName, boolean pForJoin)
	{
		super(pColumnName, false);
	}
}
