/*
 * Holds one column's name in its table, set once by the constructor and only read afterwards.
 */
package dan.database.metaData.archivierung.columns;

/**
 * Spalte einer archivierten Tabelle.
 */
public class Column
{
	private final String iColumnNameInTable;

	public Column(String pColumnNameInTable)
	{
		iColumnNameInTable = pColumnNameInTable;
	}

	public String getColumnNameInTable()
	{
		return iColumnNameInTable;
	}
}
