package dan.gui;

/**
 * Feld für Ziffernfolgen (z.B. Kontonummern).
 */
public class DanDigitField extends DanTextField
{
	private static final long serialVersionUID = 1L;

	@Override
	protected boolean isZulaessig(char pZeichen)
	{
		return Character.isDigit(pZeichen);
	}

	/**
	 * Die Zahl oder null bei leerem Feld.
	 */
	public Long getLongNumber()
	{
		String lText = getText().trim();
		return lText.isEmpty() ? null : Long.valueOf(lText);
	}

	public void setLongNumber(Long pZahl)
	{
		setText(pZahl);
	}

	@Override
	public Object getPreferredValue()
	{
		return getLongNumber();
	}
}
