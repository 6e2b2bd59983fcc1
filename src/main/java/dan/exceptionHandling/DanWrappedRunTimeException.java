package dan.exceptionHandling;

/**
 * Reicht eine geprüfte Ausnahme dort weiter, wo keine geprüften Ausnahmen erlaubt sind
 * (Lambdas, Runnables, Comparatoren).
 */
public class DanWrappedRunTimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public DanWrappedRunTimeException(Throwable pCause)
	{
		super(pCause == null ? null : pCause.getMessage(), pCause);
	}

	/**
	 * @return die eingepackte Ausnahme
	 */
	public Throwable getWrappedException()
	{
		return getCause();
	}
}
