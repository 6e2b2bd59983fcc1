package dan.stammdaten.businessObjects;

/**
 * Schließen von JDBC-Objekten (Statement, ResultSet) ohne Fehler im finally-Block.
 */
public final class SqlHelper
{
	private SqlHelper()
	{
	}

	/**
	 * Schließt das Objekt; null wird übergangen, ein Fehler beim Schließen nur protokolliert.
	 */
	public static void closeStatement(AutoCloseable pStatement)
	{
		if (pStatement == null)
		{
			return;
		}
		try
		{
			pStatement.close();
		}
		catch (Exception lEx)
		{
			Logger.printMessage(lEx, SqlHelper.class);
		}
	}
}
