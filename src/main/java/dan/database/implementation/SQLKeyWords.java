package dan.database.implementation;

/**
 * Markierung fuer Klassen, die SQL-Text zusammensetzen.
 */
public interface SQLKeyWords
{
}
