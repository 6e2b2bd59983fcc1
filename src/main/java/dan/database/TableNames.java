package dan.database;

/**
 * Markierung fuer Klassen, die mit Tabellennamen der Datenbank arbeiten.
 */
public interface TableNames
{
}
