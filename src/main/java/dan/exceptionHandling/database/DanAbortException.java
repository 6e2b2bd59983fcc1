package dan.exceptionHandling.database;

import dan.exceptionHandling.DanException;

/**
 * Das Speichern wurde bereits selbst erledigt; der Aufrufer speichert nicht noch einmal.
 */
public class DanAbortException extends DanException
{
	private static final long serialVersionUID = 1L;

	public DanAbortException()
	{
		super("Die Daten wurden bereits gespeichert.");
	}
}
