package dan.exceptionHandling.database;

import java.sql.SQLException;

import dan.exceptionHandling.DanException;

/**
 * Eine SQLException der Datenbank zusammen mit dem ausgeführten Statement.
 */
public class DanSQLException extends DanException
{
	private static final long serialVersionUID = 1L;

	private final String iStatement;
	private final int iErrorCode;
	private final String iSQLState;

	public DanSQLException(SQLException pEx)
	{
		this(pEx, null);
	}

	public DanSQLException(SQLException pEx, String pStatement)
	{
		super(pEx.getMessage(), pEx);
		iStatement = pStatement;
		iErrorCode = pEx.getErrorCode();
		iSQLState = pEx.getSQLState();
	}

	/**
	 * @return herstellerspezifischer Fehlercode der Datenbank
	 */
	public int getErrorCode()
	{
		return iErrorCode;
	}

	/**
	 * @return SQLSTATE der Datenbank
	 */
	public String getSQLState()
	{
		return iSQLState;
	}

	/**
	 * @return das ausgeführte Statement (kann null sein)
	 */
	public String getStatement()
	{
		return iStatement;
	}
}
