/*
 * Writes one business object as a row through a single parameterized INSERT. Column names and JDBC
 * values are collected in two parallel sequences: first id, timestamp and last user, then the
 * Mandant column if the table has one, then the given column/value pairs. The values are then
 * bound by position. A failed insert outside a transaction first runs foreign-key or unique-key
 * validation, chosen by SQLSTATE, and then rethrows as the connection's exception type. The
 * returned TransactionIdentification carries the id, timestamp and user actually written, and the
 * public insert helpers send their objects through the same path.
 */
package dan.database.implementation.postgresql;

import dan.database.DanConnection;
import dan.database.PreparedStatementWrapper;
import dan.database.User;
import dan.database.implementation.DMLCommand;
import dan.database.implementation.StammdatenInsert;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.Uhr;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Einfuegen unter PostgreSQL. Die Id kommt aus der Sequenz VSHI_seq, alle Werte werden als
 * Parameter uebergeben.
 */
public class PostgresqlStammdatenInsert extends StammdatenInsert
{
	/** SQLSTATE: Fremdschluessel verletzt */
	private static final String FOREIGN_KEY_VIOLATION = "23503";
	/** SQLSTATE: eindeutiger Schluessel verletzt */
	private static final String UNIQUE_VIOLATION = "23505";

	public PostgresqlStammdatenInsert(DanConnection pDanConnection) throws Exception
	{
		super(pDanConnection);
	}

	@Override
	protected TransactionIdentification insertTable(String[][] pColumnValuePairs, TableDescription pTable, BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception
	{
		String lAlias = pTable.getAlias();
		// The object's id is kept only when the transaction parameter asks for it and an id is
		// present; otherwise a new id comes from the connection's query object.
		Long lId = TransactionParameter.isKeepIdAndMandant(pTransPara) && pBusinessObject.getId() != null
						? pBusinessObject.getId() : danConnection.getStammdatenQuery().getId();
		String lLastUser;
		// && binds tighter than ||, so the object's last user is kept if the
		// KEEP_LAST_USER_TIMESTAMP entry exists or if isKeepLastUser says so. Otherwise the
		// current user's Handzeichen is used, or null when there is no current user.
		if (pTransPara != null && pTransPara.get("KEEP_LAST_USER_TIMESTAMP") != null || TransactionParameter.isKeepLastUser(pTransPara))
		{
			lLastUser = pBusinessObject.getLastUser();
		}
		else
		{
			User lUser = danConnection.getCurrentUser();
			lLastUser = lUser == null ? null : lUser.getHandzeichen();
		}
		// The timestamp is kept only when KEEP_LAST_USER_TIMESTAMP is set and the object has a
		// non-null timestamp; isKeepLastUser alone keeps the user but not the time.
		TransactionIdentification lTransId = new TransactionIdentification(lId,
						pTransPara != null && pTransPara.get("KEEP_LAST_USER_TIMESTAMP") != null && pBusinessObject.getTimestamp() != null
										? pBusinessObject.getTimestamp() : Uhr.getTime(), lLastUser);

		ArrayList<Object> lValues = new ArrayList<>();
		// Column names and lValues must grow in the same order, because the placeholders are
		// counted from lValues and bound by index. For example, alias KUN starts the list with
		// KUN_ID, KUN_TIMESTAMP, KUN_LAST_USER.
		StringBuilder lColumns = new StringBuilder(lAlias + "_ID, " + lAlias + "_TIMESTAMP, " + lAlias + "_LAST_USER");
		lValues.add(lId);
		lValues.add(lTransId.getTimestamp().toSQLTimestamp());
		lValues.add(lLastUser);
		if (pTable.isMandantVorbelegt())
		{
			// The Mandant stored on the object wins; otherwise the connection's current Mandant is
			// used, and without either the column is written as NULL.
			Mandant lMandant = (Mandant)pBusinessObject.getValue(lAlias + "_MAND_ID");
			if (lMandant == null)
			{
				lMandant = danConnection.getCurrentMandant();
			}
			lColumns.append(", ").append(lAlias).append("_MAND_ID");
			lValues.add(lMandant == null ? null : lMandant.getId());
		}
		for (String[] lPair : pColumnValuePairs)
		{
			ColumnDescription lColumn = pTable.getColumn(lPair[0]);
			lColumns.append(", ").append(lPair[0]);
			// Each value goes through the column's conversion, so e.g. a blank string in a text
			// column becomes NULL and a Boolean becomes 1 or 0.
			lValues.add(lColumn.toDatabaseValue(pBusinessObject.getValue(lPair[0])));
		}
		StringBuilder lSql = new StringBuilder("INSERT INTO ").append(pTable.getTableName()).append(" (").append(lColumns).append(") VALUES (");
		// One placeholder per collected value, e.g. five values give (?, ?, ?, ?, ?).
		for (int i = 0; i < lValues.size(); i++)
		{
			lSql.append(i == 0 ? "?" : ", ?");
		}
		lSql.append(')');

		PreparedStatementWrapper lStatement = danConnection.prepareStatement(lSql.toString());
		try
		{
			for (int i = 0; i < lValues.size(); i++)
			{
				// JDBC parameter indexes start at 1, hence i + 1.
				lStatement.setParameter(i + 1, lValues.get(i));
			}
			danConnection.executeUpdate(lStatement);
		}
		catch (SQLException lEx)
		{
			// in einer Transaktion sind nach dem Fehler keine weiteren Abfragen moeglich
			if (danConnection.isInTransaction())
			{
				throw danConnection.buildDanSqlException(lEx, lSql.toString());
			}
			// The Validation calls run before the generic exception is built; if they return
			// normally, the exception below is thrown anyway.
			if (FOREIGN_KEY_VIOLATION.equals(lEx.getSQLState()))
			{
				Validation.validateForeignKeys(danConnection, pTable, pBusinessObject, format);
			}
			else if (UNIQUE_VIOLATION.equals(lEx.getSQLState()))
			{
				Validation.validateTableUniqueKeys(true, danConnection, pTable, pBusinessObject, format);
			}
			throw danConnection.buildDanSqlException(lEx, lSql.toString());
		}
		finally
		{
			// Runs on success and failure alike, so the statement is closed even when a validation
			// call throws.
			lStatement.getStatement().close();
		}
		return lTransId;
	}

	/** Fuegt die Rechnungspositionen einzeln in der laufenden Transaktion ein (ohne Pruefung). */
	@Override
	public void insertRechnungspositionen(ArrayList pRechnungspositionen) throws Exception
	{
		// Each element must be a BusinessObject. preInsert runs before the column pairs are read,
		// so values it sets are written. With null transaction parameters, each position gets a
		// new id, the current user and the current time.
		for (Object lObject : pRechnungspositionen)
		{
			BusinessObject lPosition = (BusinessObject)lObject;
			lPosition.preInsert();
			TableDescription lTable = lPosition.getMyTableDescription();
			lPosition.setTransactionIdentification(insertTable(getColumnValuePairs(lTable, lPosition), lTable, lPosition, null));
		}
	}

	/** Kopiert eine neue Zeile einer mandantenuebergreifenden Tabelle in die abhaengigen Mandanten. */
	public void copyToAbhaengigeMandanten(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception
	{
		// Delegates to the inherited saveAllDependend with the INSERT command.
		saveAllDependend(pBusinessObject, pTransPara, DMLCommand.CMD.INSERT);
	}

	@Override
	protected void setNullToPreparedStatement(PreparedStatementWrapper pStatementWrapper, int pPos) throws SQLException
	{
		// Null parameters are bound with the generic Types.NULL rather than the column's own SQL
		// type.
		pStatementWrapper.getStatement().setNull(pPos, Types.NULL);
	}
}
