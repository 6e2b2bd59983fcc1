package dan.util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Prozentsatz (10.0 bedeutet 10 %).
 */
public class Prozentsatz implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Double iSatz;

	public Prozentsatz(Double pSatz)
	{
		iSatz = pSatz;
	}

	public Double getSatz()
	{
		return iSatz;
	}

	/** @return der Satz als double (0 wenn keiner gesetzt ist) */
	public double getValue()
	{
		return iSatz == null ? 0d : iSatz.doubleValue();
	}

	/** @return true, wenn der Satz nicht 0 ist */
	public boolean isUngleichNull()
	{
		return getValue() != 0d;
	}

	/** @return z.B. "10" für 10 % und "10,5" für 10,5 % (ohne Prozentzeichen) */
	public String toStringGgfOhneKomma()
	{
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(getValue());
	}

	@Override
	public boolean equals(Object pObject)
	{
		return pObject instanceof Prozentsatz && Double.compare(getValue(), ((Prozentsatz)pObject).getValue()) == 0;
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode(getValue());
	}

	/** @return z.B. "10,50 %" */
	@Override
	public String toString()
	{
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(getValue()) + " %";
	}
}
