/*
 * Runs after the table structure is adjusted and moves the shared id sequence up to the largest id
 * in use. It queries MAX of the id column for every table description that has one, then the
 * sequence's last_value, and calls setval only when the sequence lags behind, so the sequence
 * never moves backwards.
 */
package dan.database.testdata;

import dan.database.DDLHandler;
import dan.database.DanConnection;
import dan.database.implementation.DanResultSet;
import dan.database.metaData.TableDescription;
import dan.database.metaData.databaseCreation.DatabaseManipulator;
import dan.database.metaData.databaseCreation.dialogs.UpdateProgressDialog;

import java.sql.PreparedStatement;

/**
 * Datenpflege, die erst nach dem Anpassen der Tabellenstruktur laufen kann: die Sequenz der Ids
 * wird hinter die größte vorhandene Id gestellt (z.B. nach dem Einspielen oder Portieren von Daten
 * mit festen Ids).
 */
public class QueriesNachUpdateDBStruktur
{
	public static void start(DanConnection pDanConnection, UpdateProgressDialog pUpdateProgressDialog) throws Exception
	{
		// Starts at 0, so with only empty tables the sequence is set only if its own value cannot
		// be read.
		long lGroessteId = 0;
		for (Object lObject : DatabaseManipulator.getAllTableDescriptionsDirectSubclassBO())
		{
			TableDescription lTable = (TableDescription)lObject;
			if (lTable.getIdColumn() != null)
			{
				Long lId = queryLong(pDanConnection, "SELECT MAX(" + lTable.getIdColumn().getName() + ") AS WERT FROM "
								+ lTable.getTableName());
				// A null result (no row or a NULL maximum) leaves the running maximum unchanged.
				if (lId != null && lId.longValue() > lGroessteId)
				{
					lGroessteId = lId.longValue();
				}
			}
		}
		Long lSequenz = queryLong(pDanConnection, "SELECT last_value AS WERT FROM " + DDLHandler.SEQUENCE);
		// Example: largest id 500 and last_value 480 sets the sequence to 500; with last_value 520
		// nothing is changed.
		if (lSequenz == null || lSequenz.longValue() < lGroessteId)
		{
			pUpdateProgressDialog.setAktivitaet("  Sequenz " + DDLHandler.SEQUENCE + " auf " + lGroessteId + " setzen");
			PreparedStatement lPs = pDanConnection.prepareStatement("SELECT setval('" + DDLHandler.SEQUENCE + "', ?)")
							.getStatement();
			try
			{
				lPs.setLong(1, lGroessteId);
				// setval returns a row, so it runs as a query whose result set is closed at once.
				lPs.executeQuery().close();
			}
			finally
			{
				lPs.close();
			}
		}
	}

	private static Long queryLong(DanConnection pDanConnection, String pQuery) throws Exception
	{
		DanResultSet lResultSet = pDanConnection.executeQuery(pQuery);
		try
		{
			// Both queries alias their value as WERT; only the first row is read, and no row gives
			// null.
			return lResultSet.next() ? lResultSet.getLongNull("WERT") : null;
		}
		finally
		{
			lResultSet.close();
		}
	}
}
