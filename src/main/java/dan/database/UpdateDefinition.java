/*
 * Builds and runs one UPDATE on the table of a business-object class. Columns given to setValue
 * are collected in insertion order; executeUpdate always sets the last user and the timestamp as
 * parameters 1 and 2, then one parameter per collected column in that same order, and appends the
 * condition from setWhereClause as text. setWhereClause must be called before executeUpdate,
 * because a missing or blank condition is rejected.
 */
package dan.database;

import dan.application.Application;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.Uhr;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Aendert Spalten aller Zeilen einer Tabelle, die die Bedingung erfuellen:
 * UPDATE TABELLE ALIAS SET ..., ALIAS_LAST_USER, ALIAS_TIMESTAMP WHERE ... (Werte als Parameter).
 */
public class UpdateDefinition
{
	private final TableDescription iTable;
	/**
	 * The LinkedHashMap keeps SET order equal to parameter order; setting a column twice replaces
	 * its value but keeps its first position.
	 */
	private final LinkedHashMap<String, Object> iValues = new LinkedHashMap<>();
	private String iWhereClause;

	public UpdateDefinition(Class<? extends BusinessObject> pKlasse)
	{
		iTable = BusinessObject.getTableDescription(pKlasse);
	}

	public void setValue(String pColumnName, Object pValue)
	{
		iValues.put(pColumnName, pValue);
	}

	public void setWhereClause(String pWhereClause)
	{
		iWhereClause = pWhereClause;
	}

	public int executeUpdate() throws Exception
	{
		return executeUpdate(Application.getInstance().getDanConnection());
	}

	/** @return Anzahl geaenderter Zeilen */
	public int executeUpdate(DanConnection pDanConnection) throws Exception
	{
		// A missing or blank condition aborts before any SQL is built, so this class never changes
		// every row of a table.
		if (iWhereClause == null || iWhereClause.trim().isEmpty())
		{
			throw new DanException("UPDATE " + iTable.getTableName() + " ohne Bedingung");
		}
		String lAlias = iTable.getAlias();
		StringBuilder lSql = new StringBuilder("UPDATE " + iTable.getTableName() + " " + lAlias + " SET "
						+ lAlias + "_LAST_USER = ?, " + lAlias + "_TIMESTAMP = ?");
		for (String lColumn : iValues.keySet())
		{
			lSql.append(", ").append(lColumn).append(" = ?");
		}
		lSql.append(" WHERE ").append(iWhereClause);
		PreparedStatementWrapper lStatement = pDanConnection.prepareStatement(lSql.toString());
		try
		{
			User lUser = pDanConnection.getCurrentUser();
			// Without a current user the last-user column is set to null.
			lStatement.setParameter(1, lUser == null ? null : lUser.getHandzeichen());
			lStatement.setParameter(2, Uhr.getTime().toSQLTimestamp());
			// Value parameters follow the two fixed ones; with two columns set they take indices 3
			// and 4.
			int lIndex = 3;
			for (Map.Entry<String, Object> lEntry : iValues.entrySet())
			{
				ColumnDescription lColumn = iTable.getColumn(lEntry.getKey());
				// A column unknown to the table description aborts before the statement runs, so
				// nothing is changed.
				if (lColumn == null)
				{
					throw new DanException("Spalte " + lEntry.getKey() + " gibt es in " + iTable.getTableName() + " nicht");
				}
				lStatement.setParameter(lIndex++, lColumn.toDatabaseValue(lEntry.getValue()));
			}
			return pDanConnection.executeUpdate(lStatement);
		}
		catch (SQLException lEx)
		{
			// The SQL text goes into the wrapped exception along with the database error.
			throw pDanConnection.buildDanSqlException(lEx, lSql.toString());
		}
		finally
		{
			// Runs on success and on every exception, so the prepared statement is always closed.
			lStatement.getStatement().close();
		}
	}
}
