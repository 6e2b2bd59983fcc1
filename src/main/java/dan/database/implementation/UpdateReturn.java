package dan.database.implementation;

import dan.util.DanDate;

/**
 * Ergebnis einer Aenderung: der neue Zeitstempel des Datensatzes.
 */
public class UpdateReturn
{
	private final DanDate iTimestamp;

	public UpdateReturn(DanDate pTimestamp)
	{
		iTimestamp = pTimestamp;
	}

	public DanDate getTimestamp()
	{
		return iTimestamp;
	}
}
