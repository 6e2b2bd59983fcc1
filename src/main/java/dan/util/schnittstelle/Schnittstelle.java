package dan.util.schnittstelle;

import dan.database.DanConnection;

/**
 * Eine Schnittstelle: ein Hilfsprogramm ohne Oberfläche mit eigenem main. {@link SchnittstelleUtil#startUtilityTouchPflege(Schnittstelle)}
 * richtet das Programm ein, verbindet die Datenbank, übergibt die Verbindung und ruft {@link #doWork()} auf.
 */
public interface Schnittstelle {

	/** Name des Hilfsprogramms, unter dem es eingerichtet wird */
	String getUtilityName();

	void setDanConnection(DanConnection pDanConnection);

	/** Die Arbeit der Schnittstelle; die Verbindung ist gesetzt. */
	void doWork() throws Exception;
}
