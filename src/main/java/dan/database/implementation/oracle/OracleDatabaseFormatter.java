/*
 * Turns Java values and SQL expressions into Oracle SQL text by string concatenation. It builds
 * date and timestamp literals through TO_DATE and TO_TIMESTAMP with explicit format masks, and
 * wraps expressions in NVL, ROUND, TRUNC, the || operator or UPPER. Expression arguments are
 * inserted exactly as given, so callers must pass ready SQL fragments. formatTimeBetween builds
 * both of its bounds with formatTimestamp.
 */
package dan.database.implementation.oracle;

import dan.database.DanConnection;
import dan.database.DatenbankSystem;
import dan.database.implementation.DatabaseFormatter;
import dan.util.DanDate;

import java.text.SimpleDateFormat;

/**
 * SQL-Ausdruecke fuer Oracle.
 */
public class OracleDatabaseFormatter extends DatabaseFormatter
{
	public OracleDatabaseFormatter(DanConnection pDanConnection)
	{
		super(pDanConnection);
	}

	@Override
	public DatenbankSystem getDatabaseSystem()
	{
		return DatenbankSystem.ORACLE;
	}

	@Override
	public String formatDate(DanDate pDatum)
	{
		// The Java pattern and the Oracle mask describe the same layout, e.g. 5 March 2024 gives
		// TO_DATE('2024-03-05', 'YYYY-MM-DD'). A null date gives NULL padded with spaces, so it
		// can be spliced between other tokens.
		return pDatum == null ? " NULL " : "TO_DATE('" + new SimpleDateFormat("yyyy-MM-dd").format(pDatum.toSQLDate()) + "', 'YYYY-MM-DD')";
	}

	@Override
	public String formatTimestamp(DanDate pDatum)
	{
		// SSS (milliseconds) matches FF3 and HH matches HH24, e.g. TO_TIMESTAMP('2024-03-05
		// 14:07:09.250', 'YYYY-MM-DD HH24:MI:SS.FF3').
		return pDatum == null ? " NULL "
						: "TO_TIMESTAMP('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(pDatum.toSQLTimestamp()) + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
	}

	@Override
	public String ersatzwertFallsNull(String pWert, String pErsatzwert)
	{
		return "NVL(" + pWert + ", " + pErsatzwert + ")";
	}

	@Override
	public String round2(String pWert)
	{
		return "ROUND(" + pWert + ", 2)";
	}

	@Override
	public String getDatumOhneZeit(String pWert)
	{
		return "TRUNC(" + pWert + ")";
	}

	@Override
	public String formatTimeBetween(String pPraefix, DanDate pVon, DanDate pBis) throws Exception
	{
		return pPraefix + " BETWEEN " + formatTimestamp(pVon) + " AND " + formatTimestamp(pBis);
	}

	@Override
	public String concat(String pErster, String pZweiter)
	{
		return "(" + pErster + " || " + pZweiter + ")";
	}

	@Override
	public String getUpper(String pWert)
	{
		return "UPPER(" + pWert + ")";
	}
}
