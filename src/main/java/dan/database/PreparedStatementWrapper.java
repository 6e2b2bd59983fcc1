package dan.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Ein vorbereitetes Statement mit seinem SQL-Text (fuer Fehlermeldungen).
 */
public class PreparedStatementWrapper
{
	private final PreparedStatement iStatement;
	private final String iSql;

	public PreparedStatementWrapper(PreparedStatement pStatement, String pSql)
	{
		iStatement = pStatement;
		iSql = pSql;
	}

	public PreparedStatement getStatement()
	{
		return iStatement;
	}

	public String getSql()
	{
		return iSql;
	}

	/**
	 * Setzt einen Parameter (JDBC-Wert, siehe ColumnDescription.toDatabaseValue); null ohne Typ.
	 */
	public void setParameter(int pIndex, Object pValue) throws SQLException
	{
		if (pValue == null)
		{
			iStatement.setNull(pIndex, Types.NULL);
		}
		else
		{
			iStatement.setObject(pIndex, pValue);
		}
	}
}
