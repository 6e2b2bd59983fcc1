package dan.database.metaData;

import java.lang.reflect.Method;

/**
 * Gemeinsame Sicht auf gespeicherte Spalten und Funktionsspalten.
 */
public interface ColumnInterface
{
	String getName();

	Class getDatentyp();

	TableDescription getTableDescription();

	/** Methode von DatabaseFormatter, die einen Wert dieser Spalte als SQL-Literal formatiert */
	Method getDatabaseFormatter() throws Exception;

	/** true, wenn die Formatierungsmethode die Spalte als zweites Argument erwartet */
	boolean databaseFormatterNeedsColumnDescription();
}
