/*
 * Four billing group keys held as shared constants. The class does not override equals or
 * hashCode, so groups compare by identity, and toString yields the bare key.
 */
package dan.util;

/**
 * Sammelgruppe einer Leistung für die Rechnungsdarstellung; die Leistung speichert den Schlüssel.
 */
public class Sammelgruppe
{
	public static final Sammelgruppe A = new Sammelgruppe("A");
	public static final Sammelgruppe C = new Sammelgruppe("C");
	public static final Sammelgruppe Q = new Sammelgruppe("Q");
	public static final Sammelgruppe R = new Sammelgruppe("R");

	private final String iSchluessel;

	/**
	 * Private constructor, so only the four constants exist and identity comparison agrees with
	 * comparing keys.
	 */
	private Sammelgruppe(String pSchluessel)
	{
		iSchluessel = pSchluessel;
	}

	public String getSchluessel()
	{
		return iSchluessel;
	}

	@Override
	public String toString()
	{
		return iSchluessel;
	}
}
