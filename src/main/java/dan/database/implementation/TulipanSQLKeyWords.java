package dan.database.implementation;

/**
 * SQL-Darstellung der Kennzeichen (Spalten _KZ, NUMERIC(1)): 1 = wahr, 0 = falsch.
 */
public interface TulipanSQLKeyWords
{
	static String getSQL_TRUE()
	{
		return "1";
	}

	static String getSQL_FALSE()
	{
		return "0";
	}
}
