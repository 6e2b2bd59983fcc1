/*
 * Writes changes and deletions of business objects to their tables. updateTable validates the
 * object, then issues one UPDATE that sets the timestamp, the last user and each column the object
 * holds a value for. That UPDATE is guarded by the object's old timestamp, and zero affected rows
 * raises a row-validation exception. deleteTable handles dependent tables before deleting the row
 * itself. Both wrap their statement between loadPreTransaktionZustand and validatePreCommit, and
 * both pass transmandant tables on to saveAllDependend.
 */
package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.DeleteDefinition;
import dan.database.PreparedStatementWrapper;
import dan.database.StammdatenUpdateHandler;
import dan.database.User;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTable;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.transmandant.TableDescriptionTransmandant;
import dan.util.DanDate;
import dan.util.Uhr;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Aendern und Loeschen von Geschaeftsobjekten. Aenderungen pruefen den Zeitstempel: wurde der
 * Datensatz inzwischen von einem anderen Anwender geaendert, wird abgebrochen.
 */
public class StammdatenUpdate extends StammdatenManipulation implements StammdatenUpdateHandler
{
	public StammdatenUpdate(DanConnection pDanConnection) throws Exception
	{
		super(pDanConnection);
	}

	@Override
	public UpdateReturn updateTable(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception
	{
		TableDescription lTable = pBusinessObject.getMyTableDescription();
		// Loaded before validation and the write, so the validator sees the state before the
		// change.
		PreCommitValidator<?>[] lPreCommitValidatoren = loadPreTransaktionZustand(pBusinessObject, DMLCommand.CMD.UPDATE, pTransPara);
		Validation.validate(danConnection, lTable, pBusinessObject, pTransPara, format);
		// With the suppress flag, validation still runs but nothing is written and null is
		// returned instead of an UpdateReturn.
		if (TransactionParameter.isSuppressDBAction(pTransPara))
		{
			return null;
		}
		String lAlias = lTable.getAlias();
		DanDate lTimestamp = Uhr.getTime();
		User lUser = danConnection.getCurrentUser();
		ArrayList<Object> lValues = new ArrayList<>();
		StringBuilder lSql = new StringBuilder("UPDATE " + lTable.getTableName() + " SET " + lAlias + "_TIMESTAMP = ?, " + lAlias + "_LAST_USER = ?");
		lValues.add(lTimestamp.toSQLTimestamp());
		// Without a current user, the last-user value already on the object is written again.
		lValues.add(lUser == null ? pBusinessObject.getLastUser() : lUser.getHandzeichen());
		for (ColumnDescription lColumn : lTable.getColumnsWithoutStandardColumns())
		{
			// Columns without a value on the object are not written and keep their stored value.
			if (!pBusinessObject.hasValue(lColumn.getName()))
			{
				continue;
			}
			lSql.append(", ").append(lColumn.getName()).append(" = ?");
			lValues.add(lColumn.toDatabaseValue(pBusinessObject.getValue(lColumn.getName())));
		}
		lSql.append(" WHERE ").append(lAlias).append("_ID = ?");
		lValues.add(pBusinessObject.getId());
		DanDate lAlterTimestamp = pBusinessObject.getTimestamp();
		if (lAlterTimestamp != null)
		{
			// Guards against concurrent changes: the stored timestamp is truncated to milliseconds
			// before it is compared. An object without a timestamp is updated without this check.
			lSql.append(" AND DATE_TRUNC('milliseconds', ").append(lAlias).append("_TIMESTAMP) = ?");
			lValues.add(lAlterTimestamp.toSQLTimestamp());
		}
		int lAnzahl = execute(lSql.toString(), lValues);
		// Zero rows means the guard failed. A lookup by id tells whether the row still exists
		// (changed by another user) or is gone (deleted by another user).
		if (lAnzahl == 0)
		{
			boolean lVorhanden = Validation.rowExists(danConnection, lTable.getTableName(), format.formatWhereLong(lAlias + "_ID", pBusinessObject.getId()));
			throw new DanRowValidationException(lVorhanden ? DanRowValidationException.ROW_CHANGED_BY_ANOTHER_USER : DanRowValidationException.ROW_DELETED_BY_ANOTHER_USER, pBusinessObject);
		}
		// The new timestamp and last user are set on the object only after a successful write, so
		// the object's next update passes the timestamp guard.
		pBusinessObject.setTimestamp(lTimestamp);
		pBusinessObject.setValue(lAlias + "_LAST_USER", lValues.get(1));
		// Runs after the write, so the validator compares its loaded state against the changed
		// row.
		validatePreCommit(lPreCommitValidatoren, DMLCommand.CMD.UPDATE, pTransPara);
		if (lTable instanceof TableDescriptionTransmandant)
		{
			saveAllDependend(pBusinessObject, pTransPara, DMLCommand.CMD.UPDATE);
		}
		return new UpdateReturn(lTimestamp);
	}

	/**
	 * Loescht den Datensatz. Abhaengige Zeilen werden bei der Regel CASCADE mitgeloescht, sonst
	 * verhindern sie das Loeschen.
	 */
	@Override
	public void deleteTable(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception
	{
		TableDescription lTable = pBusinessObject.getMyTableDescription();
		PreCommitValidator<?>[] lPreCommitValidatoren = loadPreTransaktionZustand(pBusinessObject, DMLCommand.CMD.DELETE, pTransPara);
		// Dependents whose detail table lacks the FK column are skipped. Cascade rules delete the
		// matching detail rows. For other rules, any matching row throws
		// DELETE_RESTRICTION_VIOLATED before the row itself is deleted, although cascades of
		// earlier dependents have already run by then.
		for (DependendTable lDependend : lTable.getDependedTables())
		{
			TableDescription lDetail = lDependend.getDatabaseTable();
			if (lDetail.getColumn(lDependend.getFkColumnName()) == null)
			{
				continue;
			}
			String lWhere = format.formatWhereLong(lDependend.getFkColumnName(), pBusinessObject.getId());
			if (lDependend.isOnDeleteCascade())
			{
				DeleteDefinition lDelete = new DeleteDefinition(lDependend.getCorrespondingClass());
				lDelete.setWhereClause(lWhere);
				lDelete.executeUpdate(danConnection);
			}
			else if (Validation.rowExists(danConnection, lDetail.getTableName(), lWhere))
			{
				throw new DanRowValidationException(DanRowValidationException.DELETE_RESTRICTION_VIOLATED, pBusinessObject, lDependend);
			}
		}
		if (lTable instanceof TableDescriptionTransmandant)
		{
			// Copies in dependent clients are removed before the original row.
			saveAllDependend(pBusinessObject, pTransPara, DMLCommand.CMD.DELETE);
		}
		ArrayList<Object> lValues = new ArrayList<>();
		lValues.add(pBusinessObject.getId());
		execute("DELETE FROM " + lTable.getTableName() + " WHERE " + lTable.getAlias() + "_ID = ?", lValues);
		validatePreCommit(lPreCommitValidatoren, DMLCommand.CMD.DELETE, pTransPara);
	}

	@Override
	public void updateFibuTimestamp(TableDescription pTable, Long pId) throws Exception
	{
		// Sets alias_FIBU_TIMESTP to the current time without changing the timestamp used by the
		// update guard.
		setSpalteFuerId(pTable, pTable.getAlias() + "_FIBU_TIMESTP", Uhr.getTime(), pId);
	}

	/**
	 * Binds the values in list order to parameters 1..n and returns the affected row count that
	 * updateTable relies on.
	 */
	private int execute(String pSql, ArrayList<Object> pValues) throws Exception
	{
		PreparedStatementWrapper lStatement = danConnection.prepareStatement(pSql);
		try
		{
			for (int i = 0; i < pValues.size(); i++)
			{
				lStatement.setParameter(i + 1, pValues.get(i));
			}
			return danConnection.executeUpdate(lStatement);
		}
		catch (SQLException lEx)
		{
			throw danConnection.buildDanSqlException(lEx, pSql);
		}
		finally
		{
			lStatement.getStatement().close();
		}
	}

	@Override
	protected void setNullToPreparedStatement(PreparedStatementWrapper pStatementWrapper, int pPos) throws SQLException
	{
		// Binds an untyped null, unlike the VARCHAR helper in the base class.
		pStatementWrapper.getStatement().setNull(pPos, Types.NULL);
	}
}
