/*
 * Builds and runs one DELETE for the table of a BusinessObject class, placing the table alias
 * after the table name so that the caller's condition can qualify columns with it.
 */
package dan.database;

import dan.application.Application;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Loescht alle Zeilen einer Tabelle, die die Bedingung erfuellen: DELETE FROM TABELLE ALIAS WHERE ...
 */
public class DeleteDefinition
{
	private final TableDescription iTable;
	private String iWhereClause;

	public DeleteDefinition(Class<? extends BusinessObject> pKlasse)
	{
		iTable = BusinessObject.getTableDescription(pKlasse);
	}

	public void setWhereClause(String pWhereClause)
	{
		iWhereClause = pWhereClause;
	}

	public int executeUpdate() throws Exception
	{
		return executeUpdate(Application.getInstance().getDanConnection());
	}

	/** @return Anzahl geloeschter Zeilen */
	public int executeUpdate(DanConnection pDanConnection) throws Exception
	{
		// A null or blank condition, e.g. "  ", is refused, so no call can delete the whole table.
		if (iWhereClause == null || iWhereClause.trim().isEmpty())
		{
			throw new DanException("DELETE " + iTable.getTableName() + " ohne Bedingung");
		}
		return pDanConnection.executeUpdate("DELETE FROM " + iTable.getTableName() + " " + iTable.getAlias() + " WHERE " + iWhereClause);
	}
}
