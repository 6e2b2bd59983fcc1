package dan.database;

import dan.database.implementation.UpdateReturn;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DanDate;

/**
 * Aendert und loescht Geschaeftsobjekte in der Datenbank.
 */
public interface StammdatenUpdateHandler
{
	/** Prueft und aendert; liefert den neuen Zeitstempel. */
	UpdateReturn updateTable(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception;

	/** Loescht den Datensatz (abhaengige Zeilen nach den Regeln der Tabelle). */
	void deleteTable(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception;

	/** Setzt ALIAS_ZZ_TIMESTAMP des Datensatzes (ZippZapp-Abgleich). */
	void updateZZTimestamp(TransactionParameter pTransPara, TableDescription pTable, DanDate pTimestamp, Long pId) throws Exception;

	/** Setzt ALIAS_FIBU_TIMESTP des Datensatzes auf jetzt (Fibu-Export). */
	void updateFibuTimestamp(TableDescription pTable, Long pId) throws Exception;
}
