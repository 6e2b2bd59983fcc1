/*
 * Number field whose value is a Prozentsatz built from the parsed number, e.g. "10,5" becomes a
 * Prozentsatz of 10.5. Prozentsatz values take the percent path in setPreferredValue; any other
 * value falls through to the plain number field.
 */
package dan.gui;

import dan.exceptionHandling.DanNumberFormatException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.util.Prozentsatz;

/**
 * Feld für einen Prozentsatz (z.B. "10,5" für 10,5 %).
 */
public class DanProzentField extends DanNumberField
{
	private static final long serialVersionUID = 1L;

	public DanProzentField()
	{
		super(2, false);
	}

	/**
	 * Der Prozentsatz oder null bei leerem Feld.
	 */
	public Prozentsatz getProzentsatz() throws DanNumberFormatException
	{
		Double lSatz = getDoubleNumber();
		return lSatz == null ? null : new Prozentsatz(lSatz);
	}

	public void setProzentsatz(Prozentsatz pSatz)
	{
		// Shows at most two decimals and drops trailing zeros, so 10.5 appears as "10,5" and 10.0
		// as "10".
		setDoubleNumber(pSatz == null ? null : pSatz.getSatz(), 0, 2);
	}

	@Override
	public Object getPreferredValue()
	{
		try
		{
			return getProzentsatz();
		}
		catch (DanNumberFormatException pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	@Override
	public void setPreferredValue(Object pValue)
	{
		if (pValue instanceof Prozentsatz)
		{
			setProzentsatz((Prozentsatz)pValue);
		}
		else
		{
			super.setPreferredValue(pValue);
		}
	}
}
