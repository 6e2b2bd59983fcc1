/*
 * Wraps a JDBC ResultSet together with the Statement that produced it and converts columns into
 * the program's types, such as DanDate, nullable Long and flag booleans. A second group of methods
 * copies a row between databases: each one reads a column by name and binds it at the given index
 * of a PreparedStatement. On the way, the offset set through setOffset is added to ids and to
 * numeric foreign keys. Callers must call close(), which closes the statement even when closing
 * the result set fails.
 */
package dan.database.implementation;

import dan.database.metaData.ColumnDescription;
import dan.util.DanDate;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Ergebnis einer Abfrage mit Gettern fuer die Datentypen des Programms. close() schliesst auch
 * das Statement.
 */
public class DanResultSet
{
	private final ResultSet iResultSet;
	/**
	 * May be null; close() then closes only the result set.
	 */
	private final Statement iStatement;
	/** wird beim Kopieren auf die gelesenen Ids aufgeschlagen */
	private long iOffset;

	public DanResultSet(ResultSet pResultSet, Statement pStatement)
	{
		iResultSet = pResultSet;
		iStatement = pStatement;
	}

	public ResultSet getResultSet()
	{
		return iResultSet;
	}

	public boolean next() throws SQLException
	{
		return iResultSet.next();
	}

	public void close() throws SQLException
	{
		// The finally block closes the statement even when closing the result set throws.
		try
		{
			iResultSet.close();
		}
		finally
		{
			if (iStatement != null)
			{
				iStatement.close();
			}
		}
	}

	public void setOffset(long pOffset)
	{
		iOffset = pOffset;
	}

	public Long getLongNull(String pColumn) throws SQLException
	{
		long lValue = iResultSet.getLong(pColumn);
		// wasNull must be checked after getLong, because JDBC returns 0 for NULL; this keeps a
		// stored 0 apart from a missing value.
		return iResultSet.wasNull() ? null : Long.valueOf(lValue);
	}

	/** @return Wert, 0 bei NULL */
	public Long getLongNotNull(String pColumn) throws SQLException
	{
		return Long.valueOf(iResultSet.getLong(pColumn));
	}

	public int getInt(int pIndex) throws SQLException
	{
		return iResultSet.getInt(pIndex);
	}

	public short getShort(String pColumn) throws SQLException
	{
		return iResultSet.getShort(pColumn);
	}

	public String getString(String pColumn) throws SQLException
	{
		return iResultSet.getString(pColumn);
	}

	public String getStringNull(String pColumn) throws SQLException
	{
		return iResultSet.getString(pColumn);
	}

	/** @return Wert, "" bei NULL */
	public String getStringNotNull(String pColumn) throws SQLException
	{
		String lValue = iResultSet.getString(pColumn);
		return lValue == null ? "" : lValue;
	}

	/** Kennzeichen (1/0) als boolean, false bei NULL */
	public boolean getBooleanNotNull(String pColumn) throws SQLException
	{
		// Any nonzero value counts as true, not only 1; for example, 2 yields true.
		return iResultSet.getInt(pColumn) != 0;
	}

	/** echter boolescher Datenbankwert (z.B. aus dem Katalog) */
	public boolean getRealBoolean(String pColumn) throws SQLException
	{
		return iResultSet.getBoolean(pColumn);
	}

	public DanDate getDateNull(String pColumn) throws SQLException
	{
		java.sql.Date lDate = iResultSet.getDate(pColumn);
		// NULL becomes null here, whereas getDatetimeNotNull throws.
		return lDate == null ? null : new DanDate(lDate.getTime());
	}

	public DanDate getDatetimeNotNull(String pColumn) throws SQLException
	{
		Timestamp lTimestamp = iResultSet.getTimestamp(pColumn);
		// Throws instead of returning null, so callers can rely on getting a value.
		if (lTimestamp == null)
		{
			throw new SQLException("Spalte " + pColumn + " ist NULL");
		}
		return new DanDate(lTimestamp.getTime());
	}

	public BigDecimal getBigDecimal(String pColumn) throws SQLException
	{
		return iResultSet.getBigDecimal(pColumn);
	}

	// ------------------------------------------------------------------ Kopieren zwischen Datenbanken

	/** Liest die Id-Spalte und setzt sie (plus Offset) in das Statement. */
	public long getLong(ColumnDescription pColumn, Integer pIndex, PreparedStatement pStatement) throws SQLException
	{
		// The offset is added before binding; with offset 1000, id 5 is written as 1005. A NULL
		// reads as 0 and is therefore written as the offset itself.
		long lValue = iResultSet.getLong(pColumn.getName()) + iOffset;
		pStatement.setLong(pIndex.intValue(), lValue);
		return lValue;
	}

	public Timestamp getDatetime(ColumnDescription pColumn, Integer pIndex, PreparedStatement pStatement) throws SQLException
	{
		Timestamp lValue = iResultSet.getTimestamp(pColumn.getName());
		// Timestamps and strings are copied as read, without any offset.
		pStatement.setTimestamp(pIndex.intValue(), lValue);
		return lValue;
	}

	public String getString(ColumnDescription pColumn, Integer pIndex, PreparedStatement pStatement) throws SQLException
	{
		String lValue = iResultSet.getString(pColumn.getName());
		pStatement.setString(pIndex.intValue(), lValue);
		return lValue;
	}

	/** Uebertraegt den Wert unveraendert; Fremdschluessel erhalten den Offset. */
	public Object getObject(ColumnDescription pColumn, Integer pIndex, PreparedStatement pStatement) throws SQLException
	{
		Object lValue = iResultSet.getObject(pColumn.getName());
		// Only numeric values in foreign-key columns are shifted, and only when the offset is
		// nonzero; foreign key 7 with offset 100 is bound as Long 107. NULL is not a Number and
		// stays null.
		if (lValue instanceof Number && pColumn.isForeignKey() && iOffset != 0)
		{
			lValue = Long.valueOf(((Number)lValue).longValue() + iOffset);
		}
		pStatement.setObject(pIndex.intValue(), lValue);
		return lValue;
	}
}
