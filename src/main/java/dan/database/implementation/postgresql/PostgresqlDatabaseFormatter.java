/*
 * Produces the PostgreSQL forms of the same SQL fragments, with the same null handling and
 * argument splicing as the Oracle formatter. It uses COALESCE instead of NVL and typed DATE '...'
 * and TIMESTAMP '...' literals instead of conversion functions.
 */
package dan.database.implementation.postgresql;

import dan.database.DanConnection;
import dan.database.DatenbankSystem;
import dan.database.implementation.DatabaseFormatter;
import dan.util.DanDate;

/**
 * SQL-Ausdruecke fuer PostgreSQL.
 */
public class PostgresqlDatabaseFormatter extends DatabaseFormatter
{
	public PostgresqlDatabaseFormatter(DanConnection pDanConnection)
	{
		super(pDanConnection);
	}

	@Override
	public DatenbankSystem getDatabaseSystem()
	{
		return DatenbankSystem.POSTGRESQL;
	}

	@Override
	public String formatDate(DanDate pDatum)
	{
		// The literal text is the string form of toSQLDate(), not a fixed pattern as in the Oracle
		// formatter.
		return pDatum == null ? " NULL " : "DATE '" + pDatum.toSQLDate() + "'";
	}

	@Override
	public String formatTimestamp(DanDate pDatum)
	{
		return pDatum == null ? " NULL " : "TIMESTAMP '" + pDatum.toSQLTimestamp() + "'";
	}

	@Override
	public String ersatzwertFallsNull(String pWert, String pErsatzwert)
	{
		return "COALESCE(" + pWert + ", " + pErsatzwert + ")";
	}

	@Override
	public String round2(String pWert)
	{
		return "ROUND(" + pWert + ", 2)";
	}

	@Override
	public String getDatumOhneZeit(String pWert)
	{
		// Casting to DATE drops the time of day, as TRUNC does under Oracle.
		return "CAST(" + pWert + " AS DATE)";
	}

	/** pPraefix (Spalte) liegt zwischen den beiden Zeitpunkten (einschliesslich) */
	@Override
	public String formatTimeBetween(String pPraefix, DanDate pVon, DanDate pBis) throws Exception
	{
		// A null bound becomes the NULL literal, and a BETWEEN against NULL is never true, so no
		// row matches.
		return pPraefix + " BETWEEN " + formatTimestamp(pVon) + " AND " + formatTimestamp(pBis);
	}

	@Override
	public String concat(String pErster, String pZweiter)
	{
		// The parentheses keep the concatenation grouped when it is embedded in a larger
		// expression.
		return "(" + pErster + " || " + pZweiter + ")";
	}

	@Override
	public String getUpper(String pWert)
	{
		return "UPPER(" + pWert + ")";
	}
}
