package dan.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Hilfen rund um Daten.
 */
public final class DanDateUtil
{
	private DanDateUtil()
	{
	}

	/** @return z.B. "März 2024" */
	public static String getMonatsnamenJahrString(DanDate pDatum)
	{
		return Monat.getMonatsnameUndJahr(pDatum);
	}

	/** @return der Montag der Woche des Datums, 00:00 */
	public static DanDate getFirstDayOfWeek(DanDate pDatum)
	{
		LocalDate lDatum = pDatum.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().with(DayOfWeek.MONDAY);
		return new DanDate(lDatum.getDayOfMonth(), lDatum.getMonthValue(), lDatum.getYear());
	}
}
