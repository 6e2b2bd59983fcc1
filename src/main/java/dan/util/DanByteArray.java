package dan.util;

/**
 * Binärdaten einer Spalte (z.B. eine gespeicherte Datei).
 */
public class DanByteArray
{
	private final byte[] iBytes;

	public DanByteArray(byte[] pBytes)
	{
		iBytes = pBytes;
	}

	public byte[] getBytes()
	{
		return iBytes;
	}
}
