package dan.util.schnittstelle;

import dan.util.DanDate;

/**
 * Arbeit einer Schnittstelle in Schritten: {@link #init()} vor der ersten Runde, dann die Runden (je Mandant bzw.
 * je Klient), zum Schluss {@link #finish()}. Von/bis geben den Zeitraum der Arbeit an (bis exklusiv).
 */
public interface SchnittstelleWorker {

	DanDate getVon();

	DanDate getBis();

	void init();

	void finish() throws Exception;
}
