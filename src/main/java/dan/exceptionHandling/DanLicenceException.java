package dan.exceptionHandling;

/**
 * Für die gewünschte Funktion ist keine gültige Lizenz vorhanden.
 */
public class DanLicenceException extends DanException
{
	private static final long serialVersionUID = 1L;

	private final int iReason;

	public DanLicenceException(int pReason)
	{
		super("Keine gültige Lizenz für diese Funktion vorhanden (Code " + pReason + ").");
		iReason = pReason;
	}

	public int getReason()
	{
		return iReason;
	}
}
