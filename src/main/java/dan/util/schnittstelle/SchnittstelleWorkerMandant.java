package dan.util.schnittstelle;

import dan.database.DanConnection;

/**
 * Arbeit je Mandant: {@link SchnittstelleUtil#doWork(DanConnection, SchnittstelleWorkerMandant)} setzt nacheinander
 * jeden Mandanten als aktuellen Mandanten der Verbindung und ruft {@link #doWork(DanConnection)} auf.
 */
public interface SchnittstelleWorkerMandant extends SchnittstelleWorker {

	void doWork(DanConnection pDanConnection) throws Exception;
}
