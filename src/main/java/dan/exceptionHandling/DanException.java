/*
 * Checked base exception with the usual four constructors; the cause-only one takes over the
 * cause's message, or null for a null cause.
 */
package dan.exceptionHandling;

/**
 * Basis aller fachlichen (geprüften) Ausnahmen des Programms.
 */
public class DanException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DanException()
	{
		super();
	}

	public DanException(String pMessage)
	{
		super(pMessage);
	}

	public DanException(Throwable pCause)
	{
		super(pCause == null ? null : pCause.getMessage(), pCause);
	}

	public DanException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}
}
