package dan.exceptionHandling.database;

import dan.exceptionHandling.DanException;

/**
 * Die Einstellungsdatei fehlt, ist nicht lesbar oder ein Eintrag darin ist ungültig.
 */
public class SystemPropertiesException extends DanException
{
	private static final long serialVersionUID = 1L;

	public SystemPropertiesException(String pMessage)
	{
		super(pMessage);
	}

	public SystemPropertiesException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}
}
