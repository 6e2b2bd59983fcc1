/*
 * Text field for numbers in German notation, e.g. "1.234,56". Typing is limited to digits, comma,
 * dot and minus. The text is read back by parsing it with a German NumberFormat into a BigDecimal,
 * and the Double and Money getters derive their values from that. Output goes the other way
 * through format, which builds a new German format on each call with the requested fraction
 * digits. The money flag decides whether getPreferredValue and setPreferredValue work with Money
 * in the home currency or with Double. An empty field maps to null in both directions.
 */
package dan.gui;

import dan.application.Application;
import dan.exceptionHandling.DanNumberFormatException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.util.Money;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.SwingConstants;

/**
 * Zahlenfeld (deutsches Format "1.234,56"). Ein Geldfeld hat zwei Nachkommastellen und liefert Beträge in der
 * Hauswährung.
 */
public class DanNumberField extends DanTextField
{
	private static final long serialVersionUID = 1L;

	/**
	 * Maximum number of fraction digits shown when setPreferredValue receives a plain Number for a
	 * non-money field.
	 */
	private final int iNachkommastellen;
	private final boolean iGeld;

	public DanNumberField(int pNachkommastellen, boolean pGeld)
	{
		iNachkommastellen = pNachkommastellen;
		iGeld = pGeld;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected boolean isZulaessig(char pZeichen)
	{
		return Character.isDigit(pZeichen) || pZeichen == ',' || pZeichen == '.' || pZeichen == '-';
	}

	/**
	 * Die Zahl oder null bei leerem Feld.
	 */
	public Double getDoubleNumber() throws DanNumberFormatException
	{
		BigDecimal lZahl = getZahl();
		return lZahl == null ? null : lZahl.doubleValue();
	}

	public void setDoubleNumber(Double pZahl, int pMinNachkommastellen, int pMaxNachkommastellen)
	{
		setText(pZahl == null ? "" : format(pZahl, pMinNachkommastellen, pMaxNachkommastellen));
	}

	public void setLongNumber(Long pZahl)
	{
		setText(pZahl == null ? "" : format(pZahl, 0, 0));
	}

	/**
	 * Der Betrag in der Hauswährung oder null bei leerem Feld.
	 */
	public Money getMoney() throws DanNumberFormatException
	{
		BigDecimal lZahl = getZahl();
		if (lZahl == null)
		{
			return null;
		}
		try
		{
			// Any failure while building the Money, or while fetching the home currency from the
			// connection, is rethrown as an unchecked exception.
			return new Money(lZahl, Application.getInstance().getDanConnection().getHauswaehrung());
		}
		catch (Exception pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	public void setMoney(Money pBetrag)
	{
		// A Money without a value also clears the field. Amounts always show exactly two decimals,
		// e.g. 5 becomes "5,00".
		setText(pBetrag == null || pBetrag.getWert() == null ? "" : format(pBetrag.getWert(), 2, 2));
	}

	protected BigDecimal getZahl() throws DanNumberFormatException
	{
		String lText = getText().trim();
		if (lText.isEmpty())
		{
			return null;
		}
		ParsePosition lPosition = new ParsePosition(0);
		Number lZahl = getFormat(0, 10).parse(lText, lPosition);
		// The parse must consume the whole text. "12-3" parses as 12 but stops at index 2 of 4, so
		// it is rejected rather than read as 12.
		if (lZahl == null || lPosition.getIndex() != lText.length())
		{
			throw new DanNumberFormatException("\"" + lText + "\" ist keine gültige Zahl.", getName());
		}
		return new BigDecimal(lZahl.toString());
	}

	protected static String format(Number pZahl, int pMin, int pMax)
	{
		return getFormat(pMin, pMax).format(pZahl);
	}

	private static NumberFormat getFormat(int pMin, int pMax)
	{
		NumberFormat lFormat = NumberFormat.getNumberInstance(Locale.GERMANY);
		lFormat.setMinimumFractionDigits(pMin);
		lFormat.setMaximumFractionDigits(pMax);
		return lFormat;
	}

	@Override
	public Object getPreferredValue()
	{
		try
		{
			return iGeld ? getMoney() : getDoubleNumber();
		}
		catch (DanNumberFormatException pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	@Override
	public void setPreferredValue(Object pValue)
	{
		if (pValue instanceof Money)
		{
			setMoney((Money)pValue);
		}
		else if (pValue instanceof Number)
		{
			// Money fields show exactly two decimals. Other fields show 0 to iNachkommastellen
			// decimals, e.g. 3.14159 with 2 gives "3,14" and 5.0 gives "5".
			setDoubleNumber(((Number)pValue).doubleValue(), iGeld ? 2 : 0, iGeld ? 2 : iNachkommastellen);
		}
		else
		{
			super.setPreferredValue(pValue);
		}
	}
}
