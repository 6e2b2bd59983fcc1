/*
 * Hands out database handlers for a connection only after checking that it is PostgreSQL; any
 * other system gets a DanException. It also reads program settings from the
 * SystemPropertiesHandler singleton.
 */
package dan.controlling;

import dan.application.Application;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DDLHandler;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.postgresql.PostgresqlStammdatenQuery;
import dan.exceptionHandling.DanException;

/**
 * Liefert die zum Datenbanksystem einer Verbindung passenden Handler und die Einstellungen des Programms.
 */
public class DanFactory
{
	/**
	 * Abfragen über die Verbindung der Anwendung.
	 */
	public static StammdatenQueryHandler getStammdatenQueryHandler() throws Exception
	{
		// Uses the application's current connection.
		return getStammdatenQueryHandler(Application.getInstance().getDanConnection());
	}

	public static StammdatenQueryHandler getStammdatenQueryHandler(DanConnection pDanConnection) throws Exception
	{
		// The check comes before construction, so no query handler is created for an unsupported
		// connection.
		pruefeDatenbanksystem(pDanConnection);
		return new PostgresqlStammdatenQuery(pDanConnection);
	}

	public static DDLHandler getDDLHandler(DanConnection pDanConnection) throws Exception
	{
		pruefeDatenbanksystem(pDanConnection);
		return new DDLHandler(pDanConnection);
	}

	public static DatabaseFormatter getDatabaseFormatter(DanConnection pDanConnection)
	{
		// The formatter is taken from the connection without the database-system check.
		return pDanConnection.getDatabaseFormatter();
	}

	private static void pruefeDatenbanksystem(DanConnection pDanConnection) throws DanException
	{
		if (!pDanConnection.isPostgresql())
		{
			throw new DanException("Das Datenbanksystem der Verbindung wird auf diesem Rechner nicht unterstützt.");
		}
	}

	/**
	 * Einstellung pName (System-Property oder Haupt-Einstellungsdatei); null, wenn nicht gesetzt.
	 */
	public static String getSystemProperty(String pName)
	{
		return SystemPropertiesHandler.getInstance().getProperty(pName);
	}

	public static boolean getSystemPropertyBoolean(String pName, boolean pDefault)
	{
		String lWert = getSystemProperty(pName);
		// Whitespace is trimmed and case ignored: " TRUE " gives true, "yes" gives false, and an
		// unset setting gives pDefault.
		return lWert == null ? pDefault : "true".equalsIgnoreCase(lWert.trim());
	}
}
