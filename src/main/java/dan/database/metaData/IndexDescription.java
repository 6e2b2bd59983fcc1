/*
 * Names an index and keeps its columns in insertion order. TableDescription.addIndex or
 * addUniqueKey sets the owning table.
 */
package dan.database.metaData;

import java.util.ArrayList;

/**
 * Beschreibung eines (nicht eindeutigen) Index einer Tabelle.
 */
public class IndexDescription
{
	private String iName;
	private TableDescription iTableDescription;
	private final ArrayList<IndexColumnDescription> iIndexColumns = new ArrayList<>();

	public IndexDescription(String pName)
	{
		iName = pName;
	}

	public String getName()
	{
		return iName;
	}

	/**
	 * Package-private, so TableDescription.addUniqueKey can give an unnamed key its generated
	 * name.
	 */
	void setName(String pName)
	{
		iName = pName;
	}

	public TableDescription getTableDescription()
	{
		return iTableDescription;
	}

	public void setTableDescription(TableDescription pTableDescription)
	{
		iTableDescription = pTableDescription;
	}

	public void addColumnName(String pColumnName)
	{
		// Always ascending; this class offers no way to add a descending column.
		iIndexColumns.add(new IndexColumnDescription(pColumnName, true));
	}

	public ArrayList<IndexColumnDescription> getIndexColumns()
	{
		// Live list: adding to it changes the index.
		return iIndexColumns;
	}
}
