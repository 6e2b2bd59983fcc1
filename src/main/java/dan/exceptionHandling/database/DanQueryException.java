/*
 * Exception for a query whose result was not what was expected. The message is a prefix chosen by
 * the reason, followed by the statement text; the reason and the statement stay available through
 * getters.
 */
package dan.exceptionHandling.database;

import dan.exceptionHandling.DanException;

/**
 * Eine Abfrage lieferte nicht das erwartete Ergebnis. Code 1: keine Zeile gefunden.
 */
public class DanQueryException extends DanException
{
	private static final long serialVersionUID = 1L;

	public static final int NO_ROW_FOUND = 1;

	private final int iReason;
	private final String iStatement;

	public DanQueryException(int pReason, String pStatement)
	{
		super((pReason == NO_ROW_FOUND ? "Die Abfrage lieferte keine Zeile: " : "Fehler in der Abfrage (Code " + pReason + "): ")
				+ pStatement);
		iReason = pReason;
		iStatement = pStatement;
	}

	public int getReason()
	{
		return iReason;
	}

	public String getStatement()
	{
		return iStatement;
	}
}
