package dan.database.metaData.archivierung.columns;

/**
 * Zahlenspalte, deren Wert nur als Verweis im Archiv steht.
 */
public class ArchivColumnHandlerIntegerIgnore extends ArchivColumnHandler
{
	public ArchivColumnHandlerIntegerIgnore(String pColumnName)
	{
		super(pColumnName, false);
	}
}
