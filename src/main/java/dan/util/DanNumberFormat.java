package dan.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Runden und Formatieren von Zahlen (deutsches Format).
 */
public final class DanNumberFormat
{
	private DanNumberFormat()
	{
	}

	/** @return kaufmännisch auf pStellen gerundet */
	public static double round(double pZahl, int pStellen)
	{
		return BigDecimal.valueOf(pZahl).setScale(pStellen, RoundingMode.HALF_UP).doubleValue();
	}

	/** @return kaufmännisch auf pStellen gerundet */
	public static BigDecimal round(BigDecimal pZahl, int pStellen)
	{
		return pZahl.setScale(pStellen, RoundingMode.HALF_UP);
	}

	/** @return die Zahl im Muster (DecimalFormat, deutsche Trennzeichen); "" für null */
	public static String decimalFormat(String pMuster, Number pZahl)
	{
		if (pZahl == null)
		{
			return "";
		}
		return new DecimalFormat(pMuster, DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(pZahl);
	}

	/** @return auf höchstens pStellen gerundet, ohne Nullen am Ende (z.B. "23,5"); "" für null */
	public static String numberFormatRoundSkipZeros(Double pZahl, int pStellen)
	{
		if (pZahl == null)
		{
			return "";
		}
		StringBuilder lMuster = new StringBuilder("#,##0");
		if (pStellen > 0)
		{
			lMuster.append('.');
			for (int i = 0; i < pStellen; i++)
			{
				lMuster.append('#');
			}
		}
		DecimalFormat lFormat = new DecimalFormat(lMuster.toString(), DecimalFormatSymbols.getInstance(Locale.GERMANY));
		lFormat.setRoundingMode(RoundingMode.HALF_UP);
		return lFormat.format(pZahl);
	}

	/** @return das Produkt, kaufmännisch auf 2 Nachkommastellen gerundet */
	public static BigDecimal getProdukt2(BigDecimal pFaktor1, BigDecimal pFaktor2)
	{
		return pFaktor1.multiply(pFaktor2).setScale(2, RoundingMode.HALF_UP);
	}
}
