package dan.util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import dan.exceptionHandling.DanDateException;

/**
 * Datum mit Uhrzeit (Millisekunden, lokale Zeitzone). Die Methoden "...OhneZeit" vergleichen nur das Datum.
 * Methoden wie getNextDay oder getMonatsanfang liefern neue Objekte; increment.../decrement.../set...
 * ändern das Objekt selbst.
 */
public class DanDate implements Comparable<DanDate>, Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	/** Kleinstes fachliches Datum (01.01.1900) */
	public static final DanDate BEGINN_DER_ZEITRECHNUNG = new DanDate(1, 1, 1900);

	private long iTime;

	public DanDate(long pTimeInMillis)
	{
		iTime = pTimeInMillis;
	}

	/**
	 * @param pTag 1..31
	 * @param pMonat 1..12
	 * @param pJahr vierstellig
	 */
	public DanDate(int pTag, int pMonat, int pJahr)
	{
		this(LocalDate.of(pJahr, pMonat, pTag).atStartOfDay());
	}

	/**
	 * Liest ein Datum im angegebenen Format (SimpleDateFormat-Muster, streng).
	 */
	public DanDate(String pDatum, String pFormat) throws DanDateException
	{
		if (pDatum == null)
		{
			throw new DanDateException("Kein Datum angegeben.");
		}
		SimpleDateFormat lFormat = new SimpleDateFormat(pFormat);
		lFormat.setLenient(false);
		try
		{
			String lDatum = pDatum.trim();
			java.text.ParsePosition lPos = new java.text.ParsePosition(0);
			Date lDate = lFormat.parse(lDatum, lPos);
			if (lDate == null || lPos.getIndex() != lDatum.length())
			{
				throw new ParseException(lDatum, lPos.getErrorIndex());
			}
			iTime = lDate.getTime();
		}
		catch (ParseException lEx)
		{
			throw new DanDateException("\"" + pDatum + "\" ist kein gültiges Datum im Format " + pFormat + ".", lEx);
		}
	}

	private DanDate(LocalDateTime pDateTime)
	{
		iTime = pDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	// ------------------------------------------------------------------ intern

	private LocalDateTime ldt()
	{
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(iTime), ZoneId.systemDefault());
	}

	private LocalDate ld()
	{
		return ldt().toLocalDate();
	}

	private void set(LocalDateTime pDateTime)
	{
		iTime = pDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static DanDate of(LocalDate pDate)
	{
		return new DanDate(pDate.atStartOfDay());
	}

	private static long tageszahl(DanDate pDate)
	{
		return pDate.ld().toEpochDay();
	}

	// ------------------------------------------------------------------ Zugriff

	public long getTimeInMillis()
	{
		return iTime;
	}

	/** @return java.util.Date mit demselben Zeitpunkt */
	public Date getDate()
	{
		return new Date(iTime);
	}

	public java.sql.Date toSQLDate()
	{
		return java.sql.Date.valueOf(ld());
	}

	public java.sql.Timestamp toSQLTimestamp()
	{
		return new java.sql.Timestamp(iTime);
	}

	/** @return Jahr, vierstellig */
	public int getYear()
	{
		return ldt().getYear();
	}

	/** @return Jahr zweistellig (0..99) */
	public int getYearShort()
	{
		return getYear() % 100;
	}

	/** @return Monat 1..12 */
	public int getMonth()
	{
		return ldt().getMonthValue();
	}

	/** @return der Tag pTag (1..31) desselben Monats, 00:00 */
	public DanDate getDayOfMonth(int pTag)
	{
		return of(ld().withDayOfMonth(pTag));
	}

	/** Setzt die Sekunden (Millisekunden werden 0). */
	public void setSecond(int pSekunde)
	{
		set(ldt().withSecond(pSekunde).withNano(0));
	}

	// ------------------------------------------------------------------ neue Daten

	/** @return Datum ohne Uhrzeit (00:00:00) */
	public DanDate getDatumOhneZeit()
	{
		return of(ld());
	}

	public DanDate getStartOfDay()
	{
		return of(ld());
	}

	/** @return derselbe Tag, 00:00 */
	public DanDate getTimeToStartOfDay()
	{
		return of(ld());
	}

	/** @return derselbe Tag, 23:59:59.999 */
	public DanDate getEndOfDay()
	{
		return new DanDate(ld().plusDays(1).atStartOfDay()).getPreviousMillisecond();
	}

	private DanDate getPreviousMillisecond()
	{
		return new DanDate(iTime - 1);
	}

	public DanDate getNextSecond()
	{
		return new DanDate(iTime + 1000L);
	}

	public DanDate getNextDay()
	{
		return new DanDate(ldt().plusDays(1));
	}

	public DanDate getNextDay(int pAnzahl)
	{
		return new DanDate(ldt().plusDays(pAnzahl));
	}

	public DanDate getPreviousDay()
	{
		return new DanDate(ldt().minusDays(1));
	}

	public DanDate getPreviousDay(int pAnzahl)
	{
		return new DanDate(ldt().minusDays(pAnzahl));
	}

	public DanDate getNextWeek(int pAnzahl)
	{
		return new DanDate(ldt().plusWeeks(pAnzahl));
	}

	public DanDate getNextMonth()
	{
		return new DanDate(ldt().plusMonths(1));
	}

	public DanDate getNextMonth(int pAnzahl)
	{
		return new DanDate(ldt().plusMonths(pAnzahl));
	}

	public DanDate getPreviousMonth()
	{
		return new DanDate(ldt().minusMonths(1));
	}

	public DanDate getNextYear()
	{
		return new DanDate(ldt().plusYears(1));
	}

	public DanDate getNextYear(int pAnzahl)
	{
		return new DanDate(ldt().plusYears(pAnzahl));
	}

	public DanDate getPreviousYear()
	{
		return new DanDate(ldt().minusYears(1));
	}

	/** @return erster Tag des Monats, 00:00 */
	public DanDate getMonatsanfang()
	{
		return of(ld().withDayOfMonth(1));
	}

	/** @return letzter Tag des Monats, 00:00 */
	public DanDate getMonatsende()
	{
		LocalDate lDate = ld();
		return of(lDate.withDayOfMonth(lDate.lengthOfMonth()));
	}

	/** @return erster Tag des Monats, 00:00 */
	public DanDate getDayOfMonthFirst()
	{
		return getMonatsanfang();
	}

	/** @return erster Tag des Quartals, 00:00 */
	public DanDate getQuartalsanfang()
	{
		LocalDate lDate = ld();
		return of(LocalDate.of(lDate.getYear(), ((lDate.getMonthValue() - 1) / 3) * 3 + 1, 1));
	}

	/** @return 1. Januar des Jahres, 00:00 */
	public DanDate getDayOfYearFirst()
	{
		return of(ld().withDayOfYear(1));
	}

	/** @return 1. Januar des Jahres, 00:00 */
	public DanDate getJahresanfang()
	{
		return getDayOfYearFirst();
	}

	/**
	 * @return der Jahrestag dieses Datums (Tag und Monat) im ersten Jahr, in dem er nicht vor pDatum liegt
	 *         (29.02. wird in Nicht-Schaltjahren zum 28.02.)
	 */
	public DanDate getDateWithYearAfterDate(DanDate pDatum)
	{
		LocalDate lDiesesDatum = ld();
		LocalDate lStichtag = pDatum.ld();
		LocalDate lJahrestag = jahrestag(lDiesesDatum, lStichtag.getYear());
		if (lJahrestag.isBefore(lStichtag))
		{
			lJahrestag = jahrestag(lDiesesDatum, lStichtag.getYear() + 1);
		}
		return of(lJahrestag);
	}

	private static LocalDate jahrestag(LocalDate pDatum, int pJahr)
	{
		return LocalDate.of(pJahr, pDatum.getMonthValue(), 1).withDayOfMonth(
				Math.min(pDatum.getDayOfMonth(), LocalDate.of(pJahr, pDatum.getMonthValue(), 1).lengthOfMonth()));
	}

	/**
	 * @return Alter in vollendeten Jahren am Stichtag, wenn dieses Datum ein Geburtsdatum ist (null ohne Stichtag)
	 */
	public Long getAlterAuf(DanDate pStichtag)
	{
		if (pStichtag == null)
		{
			return null;
		}
		return Long.valueOf(ChronoUnit.YEARS.between(ld(), pStichtag.ld()));
	}

	// ------------------------------------------------------------------ ändern

	public void incrementMonths(int pAnzahl)
	{
		set(ldt().plusMonths(pAnzahl));
	}

	public void decrementYears(int pAnzahl)
	{
		set(ldt().minusYears(pAnzahl));
	}

	// ------------------------------------------------------------------ vergleichen

	public boolean isGreaterThan(DanDate pDate)
	{
		return iTime > pDate.iTime;
	}

	public boolean isGreaterThanOrEqualTo(DanDate pDate)
	{
		return iTime >= pDate.iTime;
	}

	public boolean isSmallerThan(DanDate pDate)
	{
		return iTime < pDate.iTime;
	}

	public boolean isSmallerThanOrEqualTo(DanDate pDate)
	{
		return iTime <= pDate.iTime;
	}

	public boolean isGreaterThanOhneZeit(DanDate pDate)
	{
		return tageszahl(this) > tageszahl(pDate);
	}

	public boolean isGreaterThanOrEqualToOhneZeit(DanDate pDate)
	{
		return tageszahl(this) >= tageszahl(pDate);
	}

	public boolean isSmallerThanOrEqualToOhneZeit(DanDate pDate)
	{
		return tageszahl(this) <= tageszahl(pDate);
	}

	public boolean equalsDatumOhneZeit(DanDate pDate)
	{
		return pDate != null && tageszahl(this) == tageszahl(pDate);
	}

	/** Gleich bis auf Sekunden und Millisekunden. */
	public boolean equalsDatumStundeMinute(DanDate pDate)
	{
		return pDate != null && ldt().truncatedTo(ChronoUnit.MINUTES).equals(pDate.ldt().truncatedTo(ChronoUnit.MINUTES));
	}

	/** @return true, wenn beide Daten im selben Monat desselben Jahres liegen oder beide null sind */
	public static boolean isGleicherMonat(DanDate pDate1, DanDate pDate2)
	{
		if (pDate1 == null || pDate2 == null)
		{
			return pDate1 == pDate2;
		}
		return pDate1.getYear() == pDate2.getYear() && pDate1.getMonth() == pDate2.getMonth();
	}

	/**
	 * @return true, wenn pDatum zwischen pVon und pBis liegt (Grenzen eingeschlossen); null als Grenze ist offen
	 */
	public static boolean liegtZwischen(DanDate pDatum, DanDate pVon, DanDate pBis)
	{
		if (pDatum == null)
		{
			return false;
		}
		return (pVon == null || pDatum.isGreaterThanOrEqualTo(pVon)) && (pBis == null || pDatum.isSmallerThanOrEqualTo(pBis));
	}

	/** @return das spätere der beiden Daten (null zählt nicht) */
	public static DanDate getMaximum(DanDate pDate1, DanDate pDate2)
	{
		if (pDate1 == null)
		{
			return pDate2;
		}
		if (pDate2 == null)
		{
			return pDate1;
		}
		return pDate1.isGreaterThanOrEqualTo(pDate2) ? pDate1 : pDate2;
	}

	/** @return Anzahl Kalendertage von pBeginn bis pEnde (pEnde - pBeginn, ohne Uhrzeit) */
	public static int getDifferenzInTagen(DanDate pEnde, DanDate pBeginn)
	{
		return (int)(tageszahl(pEnde) - tageszahl(pBeginn));
	}

	@Override
	public int compareTo(DanDate pDate)
	{
		return Long.compare(iTime, pDate.iTime);
	}

	@Override
	public boolean equals(Object pObject)
	{
		return pObject instanceof DanDate && ((DanDate)pObject).iTime == iTime;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(iTime);
	}

	@Override
	public DanDate clone()
	{
		return new DanDate(iTime);
	}

	// ------------------------------------------------------------------ Text

	public String toFreeFormatString(String pFormat)
	{
		return new SimpleDateFormat(pFormat).format(getDate());
	}

	/** dd.MM.yyyy */
	public String toDateString()
	{
		return toFreeFormatString("dd.MM.yyyy");
	}

	/** dd.MM.yyyy HH:mm:ss */
	public String toDateTimeString()
	{
		return toFreeFormatString("dd.MM.yyyy HH:mm:ss");
	}

	/** dd.MM.yyyy HH:mm */
	public String toDateHourMinuteString()
	{
		return toFreeFormatString("dd.MM.yyyy HH:mm");
	}

	/** HH:mm */
	public String toHourMinuteString()
	{
		return toFreeFormatString("HH:mm");
	}

	/** MM.yyyy */
	public String toMonthYearString()
	{
		return toFreeFormatString("MM.yyyy");
	}

	@Override
	public String toString()
	{
		return toDateString();
	}
}
