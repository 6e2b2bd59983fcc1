/*
 * Declares database-specific SQL fragments for dates, timestamps, string concatenation and
 * upper-casing.
 */
package dan.database.implementation;

import dan.util.DanDate;

/**
 * Vom Datenbanksystem abhaengige SQL-Ausdruecke.
 */
public interface DatabaseFormatterInterface
{
	String formatDate(DanDate pDatum);

	String formatTimestamp(DanDate pDatum);

	String concat(String pErster, String pZweiter);

	String getUpper(String pWert);
}
