package dan.database;

/**
 * Markierung fuer Klassen, die mit Spaltennamen der Datenbank arbeiten.
 */
public interface ColumnNames
{
}
