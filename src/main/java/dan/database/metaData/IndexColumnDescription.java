/*
 * Pairs a column name with its sort direction; both fields are final, and
 * IndexDescription.addColumnName always passes ascending true.
 */
package dan.database.metaData;

/**
 * Eine Spalte eines Index mit Sortierrichtung.
 */
public class IndexColumnDescription
{
	private final String iColumnName;
	private final boolean iAscending;

	public IndexColumnDescription(String pColumnName, boolean pAscending)
	{
		iColumnName = pColumnName;
		iAscending = pAscending;
	}

	public String getColumnName()
	{
		return iColumnName;
	}

	public boolean isAscending()
	{
		return iAscending;
	}
}
