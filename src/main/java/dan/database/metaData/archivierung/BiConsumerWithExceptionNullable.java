package dan.database.metaData.archivierung;

import java.sql.Connection;
import java.util.List;

/**
 * Arbeit nach dem Loeschen archivierter Zeilen (auf der Verbindung der Archivierung).
 */
public interface BiConsumerWithExceptionNullable
{
	/** @param pResultList die geloeschten Zeilen, kann null sein */
	void accept(Connection pConn, List pResultList) throws Exception;
}
