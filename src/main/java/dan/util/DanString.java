package dan.util;

/**
 * Hilfen für Texte.
 */
public final class DanString
{
	private DanString()
	{
	}

	/** @return "" für null, sonst der Text des Objekts */
	public static String getEmptyStringForNull(Object pObject)
	{
		return pObject == null ? "" : pObject.toString();
	}

	/** @return der Text bis vor den ersten Zeilenumbruch (CR oder LF); null bleibt null */
	public static String cutBeforeCarrigeReturnLineFeed(String pText)
	{
		if (pText == null)
		{
			return null;
		}
		int lPos = pText.indexOf('\r');
		int lPosLf = pText.indexOf('\n');
		if (lPos < 0 || (lPosLf >= 0 && lPosLf < lPos))
		{
			lPos = lPosLf;
		}
		return lPos < 0 ? pText : pText.substring(0, lPos);
	}

	/** Ersetzt ä, ö, ü, ß (auch groß) durch ae, oe, ue, ss. */
	public static String ersetzeUmlaute(String pText)
	{
		if (pText == null)
		{
			return null;
		}
		return pText.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("Ä", "Ae").replace("Ö", "Oe")
				.replace("Ü", "Ue").replace("ß", "ss");
	}

	/**
	 * Bringt den Text auf eine feste Länge: auffüllen mit pZeichen oder abschneiden.
	 *
	 * @param pLinks true: links auffüllen bzw. links abschneiden (z.B. Zahlen mit Führungsnullen), false: rechts
	 */
	public static String konstantString(String pText, char pZeichen, int pLaenge, boolean pLinks)
	{
		String lText = pText == null ? "" : pText;
		if (lText.length() > pLaenge)
		{
			return pLinks ? lText.substring(lText.length() - pLaenge) : lText.substring(0, pLaenge);
		}
		StringBuilder lBuilder = new StringBuilder(lText);
		while (lBuilder.length() < pLaenge)
		{
			if (pLinks)
			{
				lBuilder.insert(0, pZeichen);
			}
			else
			{
				lBuilder.append(pZeichen);
			}
		}
		return lBuilder.toString();
	}
}
