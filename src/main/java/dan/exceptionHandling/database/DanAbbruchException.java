package dan.exceptionHandling.database;

import dan.exceptionHandling.DanException;

/**
 * Der Anwender hat den Vorgang abgebrochen; es wurde nichts gespeichert.
 */
public class DanAbbruchException extends DanException
{
	private static final long serialVersionUID = 1L;

	public DanAbbruchException()
	{
		super("Der Vorgang wurde abgebrochen.");
	}
}
