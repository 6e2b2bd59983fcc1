package dan.database.metaData.archivierung;

/**
 * Markierung: die Daten dieser Tabelle erhalten im Archiv keine eigene Seite, sondern stehen bei
 * ihrem Bezugsobjekt.
 */
public interface NoExtraPageInArchiv
{
}
