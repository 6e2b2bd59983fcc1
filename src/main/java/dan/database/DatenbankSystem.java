package dan.database;

/**
 * Datenbanksysteme mit ihren Eigenschaften.
 */
public enum DatenbankSystem
{
	POSTGRESQL(1000),
	ORACLE(1000),
	CENTURA(254),
	SYBASE(250),
	DERBY(1000);

	/** hoechste Anzahl Werte in WHERE .. IN ( .. ) */
	private final int iWhereIn;

	private DatenbankSystem(int pWhereIn)
	{
		iWhereIn = pWhereIn;
	}

	public int getWhereIn()
	{
		return iWhereIn;
	}
}
