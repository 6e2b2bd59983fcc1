package dan.database.metaData;

import dan.database.DanConnection;
import dan.database.implementation.DMLCommand;
import dan.stammdaten.businessObjects.TransactionParameter;

/**
 * Pruefung, die den Zustand vor einer Aenderung liest und nach dem Schreiben, vor dem Abschluss
 * der Transaktion, prueft. Ein Validator einer Tabelle kann dies zusaetzlich implementieren.
 * @param <T> Klasse des BusinessObjects
 */
public interface PreCommitValidator<T>
{
	void loadPreTransaktionZustand(DanConnection pDanConnection, T pBusinessObject, DMLCommand.CMD pCommand, TransactionParameter pTransPara) throws Exception;

	void validatePreCommit(DanConnection pDanConnection, DMLCommand.CMD pCommand, TransactionParameter pTransPara) throws Exception;
}
