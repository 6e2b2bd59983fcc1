package dan.exceptionHandling;

/**
 * Ein Datum konnte nicht gelesen werden oder ist ungültig.
 */
public class DanDateException extends DanException
{
	private static final long serialVersionUID = 1L;

	public DanDateException(String pMessage)
	{
		super(pMessage);
	}

	public DanDateException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}
}
