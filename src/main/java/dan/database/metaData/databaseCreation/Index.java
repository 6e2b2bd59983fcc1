/*
 * Mutable holder for one index from the database catalog: name, table and uniqueness, set through
 * setters.
 */
package dan.database.metaData.databaseCreation;

/**
 * Ein Index, wie er im Katalog der Datenbank steht.
 */
public class Index
{
	private String	iName;
	private String	iTableName;
	private boolean	iUnique;

	public String getName()
	{
		return iName;
	}

	public void setName(String pName)
	{
		iName = pName;
	}

	public String getTableName()
	{
		return iTableName;
	}

	public void setTableName(String pTableName)
	{
		iTableName = pTableName;
	}

	public boolean isUnique()
	{
		return iUnique;
	}

	public void setUnique(boolean pUnique)
	{
		iUnique = pUnique;
	}

	@Override
	public String toString()
	{
		// Example: a unique index IX on table T prints "IX ON T (UNIQUE)", a non-unique one just
		// "IX ON T".
		return iName + " ON " + iTableName + (iUnique ? " (UNIQUE)" : "");
	}
}
