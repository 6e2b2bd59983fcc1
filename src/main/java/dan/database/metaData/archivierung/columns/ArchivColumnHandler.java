package dan.database.metaData.archivierung.columns;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Behandlung einer Spalte beim Archivieren: ob sie ins Archiv kommt, welcher Wert beim
 * Anonymisieren bleibt und wie sie im Archiv (Abschnitt einer INI-Datei) erscheint.
 */
public class ArchivColumnHandler
{
	private final String iColumnName;
	private final boolean iIgnore;

	/** @param pIgnore Spalte kommt nicht ins Archiv */
	public ArchivColumnHandler(String pColumnName, boolean pIgnore)
	{
		iColumnName = pColumnName;
		iIgnore = pIgnore;
	}

	/** Wert der Spalte nach dem Anonymisieren */
	public Object nullyfie()
	{
		return null;
	}

	/**
	 * Abschnitt im Archiv fuer den Wert (Schluessel = Spalte), leer fuer ignorierte Spalten.
	 * @param pConvertFromId gespeicherter Wert
	 * @param pMetaEntryId Kennung des Archiveintrags
	 */
	public String buildWinIniFileSection(Connection pConn, Integer pConvertFromId, String pMetaEntryId) throws SQLException
	{
		return iIgnore || pConvertFromId == null ? "" : "[" + pMetaEntryId + "]\n" + iColumnName + "=" + pConvertFromId + "\n";
	}
}
