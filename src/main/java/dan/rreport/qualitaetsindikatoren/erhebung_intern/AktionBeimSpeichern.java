package dan.rreport.qualitaetsindikatoren.erhebung_intern;

/**
 * Was beim Speichern eines Standes der QI-Erhebung mit der Dokumentation der Bewohner geschieht (Transaktionsparameter
 * QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN des Standes).
 */
public enum AktionBeimSpeichern
{
   /** die aktuelle Dokumentation der Bewohner wird neu erhoben */
   AktuelleDokumentationUebernehmen,
   /** die Daten des Standes bleiben (eine Korrektur übernimmt die des korrigierten Standes) */
   NichtAktuelleDokumentationUebernehmen,
   /** haben sich Einrichtungskennung, Stichtag oder Erhebungszeitraum geändert, wird gefragt */
   NachfragenObAktuelleDokumentationUebernommenWerdenSoll
}
