/*
 * Shared base for the insert and update handlers. It builds column/value pairs for SQL text and
 * binds queued values to prepared-statement placeholders in order. It also runs the table's
 * pre-commit validator around a change and carries changes made in the master client over to
 * dependent clients. The formatter and the user-column description are fetched once in the
 * constructor and reused by the methods. Callers call loadPreTransaktionZustand before their DML
 * statement and validatePreCommit after it, passing the array it returned. Subclasses supply only
 * the JDBC type used when binding a null.
 */
package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.DeleteDefinition;
import dan.database.PreparedStatementWrapper;
import dan.database.QueryDefinition;
import dan.database.UpdateDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.transmandant.TableDescriptionTransmandant;
import dan.util.DanByteArray;
import dan.util.DanDate;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Gemeinsame Grundlage fuer Einfuegen und Aendern: Spalten-Wert-Paare, Parameter vorbereiteter
 * Statements, Pruefungen vor dem Abschluss und die Kopien mandantenuebergreifender Tabellen.
 */
public abstract class StammdatenManipulation
{
	/**
	 * Connection that every statement of this handler runs on; it also supplies the formatter, the
	 * current client and the current user.
	 */
	protected DanConnection danConnection;
	/**
	 * Taken from the connection; it turns values into SQL literals and where-conditions for the
	 * database in use.
	 */
	protected DatabaseFormatter format;
	/** Beschreibung der Benutzerspalte (Handzeichen) zum Formatieren von LAST_USER */
	protected ColumnDescription userColumn;

	/**
	 * Looks up the Mitarbeiter table description eagerly, so creating any handler performs that
	 * metadata lookup once.
	 */
	public StammdatenManipulation(DanConnection pDanConnection) throws Exception
	{
		danConnection = pDanConnection;
		format = pDanConnection.getDatabaseFormatter();
		userColumn = BusinessObject.getTableDescription(Mitarbeiter.class).getColumn("PERS_HANDZEICHEN");
	}

	/**
	 * Spalten-Wert-Paare {Spalte, SQL-Wert} aller Spalten ohne Standardspalten; Werte, die als
	 * Parameter uebergeben werden muessen, stehen als " ? ".
	 */
	protected String[][] getColumnValuePairs(TableDescription pTable, BusinessObject pBusinessObject) throws Exception
	{
		// Standard columns are left out, so the timestamp and last-user columns never appear;
		// there is one row per remaining column, in the table's column order.
		ArrayList<ColumnDescription> lColumns = pTable.getColumnsWithoutStandardColumns();
		String[][] lPairs = new String[lColumns.size()][2];
		for (int i = 0; i < lColumns.size(); i++)
		{
			ColumnDescription lColumn = lColumns.get(i);
			Object lValue = pBusinessObject.getValue(lColumn.getName());
			lPairs[i][0] = lColumn.getName();
			// A null value becomes the literal NULL even in a Unicode column. Any other Unicode
			// value becomes the placeholder and must be queued through addExtraValues in the same
			// order. All other values are inlined as formatted literals. Example: A=null,
			// B=Unicode 'x', C=5 gives {A, NULL}, {B, placeholder}, {C, formatted 5}, and only 'x'
			// is queued.
			lPairs[i][1] = lValue == null ? " NULL " : lColumn.isUnicode() ? DatabaseFormatter.PLATZHALTER : format.formatObject(lValue, lColumn);
		}
		return lPairs;
	}

	/** Merkt einen Wert fuer einen Platzhalter " ? " vor. */
	protected void addExtraValues(Object pValue, ArrayList pExtraValues)
	{
		// The order of calls must match the order of placeholders in the SQL text, because list
		// position i is later bound to parameter i + 1.
		pExtraValues.add(pValue);
	}

	/** Setzt die vorgemerkten Werte der Reihe nach in die Platzhalter. */
	protected void setValuesToPreparedStatement(PreparedStatementWrapper pStatementWrapper, ArrayList pExtraValues) throws SQLException
	{
		PreparedStatement lStatement = pStatementWrapper.getStatement();
		// JDBC parameter positions start at 1, hence i + 1.
		for (int i = 0; i < pExtraValues.size(); i++)
		{
			Object lValue = pExtraValues.get(i);
			if (lValue == null)
			{
				// The subclass chooses the SQL type passed to setNull.
				setNullToPreparedStatement(pStatementWrapper, i + 1);
			}
			else if (lValue instanceof DanByteArray)
			{
				// A DanByteArray is unwrapped and bound as raw bytes instead of going through
				// setObject.
				lStatement.setBytes(i + 1, ((DanByteArray)lValue).getBytes());
			}
			else
			{
				lStatement.setObject(i + 1, lValue);
			}
		}
	}

	/**
	 * Binds SQL NULL at the 1-based position pPos; each subclass picks the JDBC type.
	 */
	protected abstract void setNullToPreparedStatement(PreparedStatementWrapper pStatementWrapper, int pPos) throws SQLException;

	/**
	 * Helper for subclasses that want nulls typed as VARCHAR.
	 */
	protected void setNullToPreparedStatementString(PreparedStatementWrapper pStatementWrapper, int pPos) throws SQLException
	{
		pStatementWrapper.getStatement().setNull(pPos, Types.VARCHAR);
	}

	// ------------------------------------------------------------------ Pruefungen vor dem Abschluss

	/**
	 * Laedt den Zustand vor der Aenderung fuer die Pruefungen vor dem Abschluss (nur wenn der
	 * Validator der Tabelle ein PreCommitValidator ist).
	 * @return die Validatoren oder null
	 */
	protected PreCommitValidator<?>[] loadPreTransaktionZustand(BusinessObject pBusinessObject, DMLCommand.CMD pCommand, TransactionParameter pTransPara) throws Exception
	{
		// Only the table's single validator is considered. No validator, or one that is not a
		// PreCommitValidator, yields null, which makes validatePreCommit do nothing.
		Object lValidator = pBusinessObject.getMyTableDescription().getValidator();
		if (!(lValidator instanceof PreCommitValidator))
		{
			return null;
		}
		PreCommitValidator lPreCommitValidator = (PreCommitValidator)lValidator;
		// Captures the state before the change, so this must run before the DML statement that
		// validatePreCommit later checks.
		lPreCommitValidator.loadPreTransaktionZustand(danConnection, pBusinessObject, pCommand, pTransPara);
		return new PreCommitValidator<?>[] { lPreCommitValidator };
	}

	protected void validatePreCommit(PreCommitValidator<?>[] pValidatoren, DMLCommand.CMD pCommand, TransactionParameter pTransPara) throws Exception
	{
		// A null array, as returned when there is no pre-commit validator, skips validation.
		if (pValidatoren != null)
		{
			for (PreCommitValidator<?> lValidator : pValidatoren)
			{
				lValidator.validatePreCommit(danConnection, pCommand, pTransPara);
			}
		}
	}

	// ------------------------------------------------------------------ Mandantenuebergreifende Tabellen

	/**
	 * Uebertraegt eine Aenderung im Mastermandanten einer mandantenuebergreifenden Tabelle auf die
	 * abhaengigen Mandanten (Kopien mit QUELL_ID = Id des Originals).
	 */
	protected void saveAllDependend(BusinessObject pBusinessObject, TransactionParameter pTransPara, DMLCommand.CMD pCommand) throws Exception
	{
		Mandant lMandant = danConnection.getCurrentMandant();
		// Only a current client whose master flag is TRUE propagates changes; a null client or a
		// null or FALSE flag returns at once.
		if (lMandant == null || !Boolean.TRUE.equals(lMandant.getIstMastermandant()))
		{
			return;
		}
		// A table description of any other type makes this cast throw ClassCastException.
		TableDescriptionTransmandant lTable = (TableDescriptionTransmandant)pBusinessObject.getMyTableDescription();
		String lQuellId = lTable.getQuellIdColumn().getName();
		// Copies are found by their source-id column being equal to the original's id.
		String lWhere = format.formatWhereLong(lQuellId, pBusinessObject.getId());
		if (pCommand == DMLCommand.CMD.DELETE)
		{
			// All copies are deleted with a single statement.
			DeleteDefinition lDelete = new DeleteDefinition(pBusinessObject.getClass());
			lDelete.setWhereClause(lWhere);
			lDelete.executeUpdate(danConnection);
			return;
		}
		if (pCommand == DMLCommand.CMD.UPDATE)
		{
			UpdateDefinition lUpdate = new UpdateDefinition(pBusinessObject.getClass());
			for (ColumnDescription lColumn : lTable.getColumnsWithoutStandardColumns())
			{
				// The source-id and source-client columns are left out, so the copies keep their
				// link to the original while the other non-standard columns take the original's
				// values.
				if (!lColumn.getName().equals(lQuellId) && lColumn != lTable.getQuellMandantColumn())
				{
					lUpdate.setValue(lColumn.getName(), pBusinessObject.getValue(lColumn.getName()));
				}
			}
			lUpdate.setWhereClause(lWhere);
			lUpdate.executeUpdate(danConnection);
			return;
		}
		// Any other command loads every client, without a where clause, and inserts one copy per
		// dependent client.
		QueryDefinition lQuery = new QueryDefinition(Mandant.class);
		lQuery.setNeedsAWhereClause(false);
		ArrayList<Mandant> lMandanten = lQuery.executeQuery(danConnection);
		for (Mandant lAbhaengig : lMandanten)
		{
			// The master client itself never receives a copy.
			if (!lAbhaengig.equals(lMandant) && lAbhaengig.isVonMastermandantAbhaengig(lTable))
			{
				BusinessObject lKopie = (BusinessObject)pBusinessObject.clone();
				lKopie.setTransactionIdentification(null);
				// Each clone is assigned to the dependent client, records the original's id and
				// the master client as its source, and is inserted through the connection's insert
				// handler with the same transaction parameters.
				lKopie.setValue(lTable.getAlias() + "_MAND_ID", lAbhaengig);
				lKopie.setValue(lQuellId, pBusinessObject.getId());
				lKopie.setValue(lTable.getQuellMandantColumn().getName(), lMandant);
				BusinessObjectUtil.getInsertHandler(danConnection).insertTable(lKopie, pTransPara);
			}
		}
	}

	// ------------------------------------------------------------------ Zeitstempel

	/**
	 * Setzt ALIAS_ZZ_TIMESTAMP des Datensatzes; mit dem Parameter SET_ZZ_TIMESTAMP_NULL auf NULL.
	 */
	public void updateZZTimestamp(TransactionParameter pTransPara, TableDescription pTable, DanDate pTimestamp, Long pId) throws Exception
	{
		// If pTransPara contains the key SET_ZZ_TIMESTAMP_NULL, whatever its value, the column is
		// set to null instead of pTimestamp; a null pTransPara keeps pTimestamp.
		setSpalteFuerId(pTable, pTable.getAlias() + "_ZZ_TIMESTAMP",
						pTransPara != null && pTransPara.containsKey("SET_ZZ_TIMESTAMP_NULL") ? null : pTimestamp, pId);
	}

	/** Setzt eine Spalte des Datensatzes mit der Id, ohne Zeitstempel und Benutzer zu aendern. */
	protected void setSpalteFuerId(TableDescription pTable, String pColumnName, Object pValue, Long pId) throws Exception
	{
		// The alias_TIMESTAMP and last-user columns are not touched, so the timestamp that
		// updateTable compares for concurrent changes stays the same.
		ColumnDescription lColumn = pTable.getColumn(pColumnName);
		PreparedStatementWrapper lStatement = danConnection.prepareStatement(
						"UPDATE " + pTable.getTableName() + " SET " + pColumnName + " = ? WHERE " + pTable.getAlias() + "_ID = ?");
		try
		{
			// The value is converted to its stored form by the column description before it is
			// bound.
			lStatement.setParameter(1, lColumn.toDatabaseValue(pValue));
			lStatement.setParameter(2, pId);
			danConnection.executeUpdate(lStatement);
		}
		catch (SQLException lEx)
		{
			// SQL errors are rethrown wrapped together with the statement text.
			throw danConnection.buildDanSqlException(lEx, lStatement.getSql());
		}
		finally
		{
			// The statement is closed in every case, including after an exception.
			lStatement.getStatement().close();
		}
	}
}
