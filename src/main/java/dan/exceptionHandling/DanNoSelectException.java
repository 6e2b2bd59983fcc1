package dan.exceptionHandling;

/**
 * Es ist kein Datensatz ausgewählt.
 */
public class DanNoSelectException extends DanException
{
	private static final long serialVersionUID = 1L;

	public DanNoSelectException()
	{
		super("Es ist kein Datensatz ausgewählt.");
	}
}
