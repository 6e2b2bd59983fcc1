package dan.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Geldbetrag (BigDecimal) mit Währung. Unveränderlich: die Rechenmethoden liefern neue Beträge.
 * Ein fehlender Summand (null) zählt als 0.
 */
public class Money implements Comparable<Money>, Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	/** Der Betrag 0 */
	public static final BigDecimal BD_NULL = BigDecimal.ZERO;

	private final BigDecimal iWert;
	private final transient WaehrungInterface iWaehrung;

	public Money(BigDecimal pWert, WaehrungInterface pWaehrung)
	{
		iWert = pWert == null ? BD_NULL : pWert;
		iWaehrung = pWaehrung;
	}

	/** @return der Betrag 0 ohne festgelegte Währung (übernimmt beim Rechnen die Währung des anderen Betrags) */
	public static Money createMoneyMitBetragNull()
	{
		return new Money(BD_NULL, null);
	}

	public BigDecimal getWert()
	{
		return iWert;
	}

	/** @return der Betrag als double, auf pNachkommastellen kaufmännisch gerundet */
	public double getWertGerundetInDouble(int pNachkommastellen)
	{
		return iWert.setScale(pNachkommastellen, RoundingMode.HALF_UP).doubleValue();
	}

	public WaehrungInterface getWaehrung()
	{
		return iWaehrung;
	}

	private WaehrungInterface waehrung(Money pOther)
	{
		return iWaehrung != null || pOther == null ? iWaehrung : pOther.iWaehrung;
	}

	public Money add(Money pMoney)
	{
		return new Money(pMoney == null ? iWert : iWert.add(pMoney.iWert), waehrung(pMoney));
	}

	public Money subtract(Money pMoney)
	{
		return new Money(pMoney == null ? iWert : iWert.subtract(pMoney.iWert), waehrung(pMoney));
	}

	/** @return Anteil des Betrags: Betrag * Satz / 100, auf Cent gerundet */
	public Money multiply(Prozentsatz pSatz)
	{
		BigDecimal lSatz = pSatz == null || pSatz.getSatz() == null ? BD_NULL : BigDecimal.valueOf(pSatz.getSatz().doubleValue());
		return new Money(iWert.multiply(lSatz).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP), iWaehrung);
	}

	public Money negate()
	{
		return new Money(iWert.negate(), iWaehrung);
	}

	/** @return true beim Betrag 0 */
	public boolean isNull()
	{
		return iWert.signum() == 0;
	}

	public boolean isNegativ()
	{
		return iWert.signum() < 0;
	}

	public boolean isPositiv()
	{
		return iWert.signum() > 0;
	}

	public boolean isGreaterThan(Money pMoney)
	{
		return compareTo(pMoney) > 0;
	}

	public boolean isSmallerThan(Money pMoney)
	{
		return compareTo(pMoney) < 0;
	}

	@Override
	public int compareTo(Money pMoney)
	{
		return iWert.compareTo(pMoney == null ? BD_NULL : pMoney.iWert);
	}

	/** Gleich bei gleichem Betrag (Nachkommastellen egal) und gleicher Währung, soweit beide eine haben. */
	@Override
	public boolean equals(Object pObject)
	{
		if (!(pObject instanceof Money))
		{
			return false;
		}
		Money lOther = (Money)pObject;
		if (iWert.compareTo(lOther.iWert) != 0)
		{
			return false;
		}
		return iWaehrung == null || lOther.iWaehrung == null || DanUtil.equals(iWaehrung, lOther.iWaehrung);
	}

	@Override
	public int hashCode()
	{
		return iWert.stripTrailingZeros().hashCode();
	}

	@Override
	public Money clone()
	{
		return new Money(iWert, iWaehrung);
	}

	/** @return Betrag mit zwei Nachkommastellen im deutschen Format, z.B. "1.234,50 EUR" */
	@Override
	public String toString()
	{
		DecimalFormat lFormat = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY));
		String lKuerzel = iWaehrung == null ? null : iWaehrung.getKuerzel();
		return lFormat.format(iWert) + (lKuerzel == null ? "" : " " + lKuerzel);
	}
}
