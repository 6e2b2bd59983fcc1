package dan.database.metaData.archivierung;

import java.sql.Connection;
import java.util.List;

/**
 * Liefert zu einem Datensatz die Ids seiner Langtexte, die mit ihm archiviert werden.
 */
public interface ILongTextLongModuleIntegration
{
	List<Integer> getIdsForHuge_id(Connection pConn, Integer pId) throws Exception;
}
