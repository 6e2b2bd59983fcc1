/*
 * Colour held as a hex string. Equality and hash ignore letter case, so "#ff0000" equals "#FF0000"
 * and both hash alike.
 */
package dan.util;

/**
 * Eine Farbe, gespeichert als Hex-Text "#RRGGBB".
 */
public class DanColor
{
	private final String iHex;

	public DanColor(String pHex)
	{
		iHex = pHex;
	}

	public String getHex()
	{
		return iHex;
	}

	@Override
	public boolean equals(Object pObject)
	{
		return pObject instanceof DanColor && iHex.equalsIgnoreCase(((DanColor)pObject).iHex);
	}

	@Override
	public int hashCode()
	{
		return iHex.toUpperCase().hashCode();
	}
}
