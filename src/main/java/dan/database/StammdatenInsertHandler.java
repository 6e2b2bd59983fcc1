package dan.database;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.TransactionParameter;

/**
 * Fuegt Geschaeftsobjekte in die Datenbank ein.
 */
public interface StammdatenInsertHandler
{
	/** Prueft und fuegt ein; liefert Id, Zeitstempel und Benutzer des neuen Datensatzes. */
	TransactionIdentification insertTable(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception;
}
