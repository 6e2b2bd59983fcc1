package dan.database.metaData.databaseCreation;

/**
 * Eine Tabelle, wie sie im Katalog der Datenbank steht.
 */
public class DBTable
{
	private final String	iName;

	public DBTable(String pName)
	{
		iName = pName;
	}

	public String getName()
	{
		return iName;
	}

	@Override
	public String toString()
	{
		return iName;
	}
}
