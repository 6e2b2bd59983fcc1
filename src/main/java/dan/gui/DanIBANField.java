package dan.gui;

/**
 * Feld für eine IBAN; sie wird in Vierergruppen angezeigt.
 */
public class DanIBANField extends DanTextField
{
	private static final long serialVersionUID = 1L;

	/**
	 * Formatiert die IBAN in Vierergruppen ("DE12 3456 ..."); null bleibt null.
	 */
	public static String formatIBAN(String pIban)
	{
		if (pIban == null)
		{
			return null;
		}
		String lIban = pIban.replace(" ", "").toUpperCase();
		StringBuilder lErgebnis = new StringBuilder();
		for (int i = 0; i < lIban.length(); i += 4)
		{
			if (i > 0)
			{
				lErgebnis.append(' ');
			}
			lErgebnis.append(lIban, i, Math.min(i + 4, lIban.length()));
		}
		return lErgebnis.toString();
	}

	@Override
	public void setPreferredValue(Object pValue)
	{
		setText(pValue == null ? null : formatIBAN(pValue.toString()));
	}

	@Override
	public Object getPreferredValue()
	{
		Object lWert = super.getPreferredValue();
		return lWert == null ? null : lWert.toString().replace(" ", "");
	}
}
