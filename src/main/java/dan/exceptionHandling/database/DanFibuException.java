/*
 * Exception for Fibu number errors that keeps a numeric reason. Code 1 gets a fixed German text,
 * and any other code gets a generic text with the code in it.
 */
package dan.exceptionHandling.database;

import dan.exceptionHandling.DanException;

/**
 * Fehler rund um Fibu-Nummern. Code 1: die Änderung der Fibu-Nummer wurde abgelehnt.
 */
public class DanFibuException extends DanException
{
	private static final long serialVersionUID = 1L;

	public static final int FIBU_NR_AENDERUNG_ABGELEHNT = 1;

	private final int iReason;

	public DanFibuException(int pReason)
	{
		// For example, reason 7 gives "Fibu-Fehler (Code 7)."
		super(pReason == FIBU_NR_AENDERUNG_ABGELEHNT
				? "Die Änderung der Fibu-Nummer wurde abgelehnt."
				: "Fibu-Fehler (Code " + pReason + ").");
		iReason = pReason;
	}

	public int getReason()
	{
		return iReason;
	}
}
