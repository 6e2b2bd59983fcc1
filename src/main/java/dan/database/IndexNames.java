package dan.database;

/**
 * Markierung fuer Klassen, die mit Indexnamen der Datenbank arbeiten.
 */
public interface IndexNames
{
}
