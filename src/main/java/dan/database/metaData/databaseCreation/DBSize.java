package dan.database.metaData.databaseCreation;

/**
 * Größe der Datenbank, wie sie StammdatenQueryHandler.queryDatenbankgroesse() liefert
 * (unter PostgreSQL nicht ermittelt).
 */
public class DBSize
{
}
