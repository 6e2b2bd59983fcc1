package dan.stammdaten.businessObjects;

import dan.database.DanConnection;

/**
 * Speichern auf einer bestimmten Verbindung (z.B. der des Struktur-Updates).
 */
public class TransactionHandlerApplicationServer
{
	private static final TransactionHandlerApplicationServer sInstance = new TransactionHandlerApplicationServer();

	public static TransactionHandlerApplicationServer getInstance()
	{
		return sInstance;
	}

	/** Speichert das Objekt in einer Transaktion auf der Verbindung. */
	public void save(DanConnection pDanConnection, BusinessObject pBusinessObject) throws Exception
	{
		TransactionParameter lTransPara = new TransactionParameter(1);
		lTransPara.setDanConnection(pDanConnection);
		TransactionHandler.save(pDanConnection, pBusinessObject, lTransPara);
	}
}
