package dan.util.schnittstelle;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.Bewohner;

/**
 * Arbeit je Klient: für jeden im Zeitraum von/bis aufgenommenen Klienten des aktuellen Mandanten wird
 * {@link #doWork(DanConnection, Bewohner)} aufgerufen.
 */
public interface SchnittstelleWorkerKlient extends SchnittstelleWorker {

	void doWork(DanConnection pDanConnection, Bewohner pKlient) throws Exception;
}
