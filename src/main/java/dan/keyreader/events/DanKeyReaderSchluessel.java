/*
 * Holds a key code as a value. Equals and hashCode use only the code, so DanKeyReader treats two
 * readings of the same code as the same key.
 */
package dan.keyreader.events;

/**
 * Ein erkannter Schlüssel mit seinem Code.
 */
public class DanKeyReaderSchluessel
{
	private final String iKeyCode;

	public DanKeyReaderSchluessel(String pKeyCode)
	{
		iKeyCode = pKeyCode;
	}

	public String getKeyCode()
	{
		return iKeyCode;
	}

	@Override
	public boolean equals(Object pObject)
	{
		return pObject instanceof DanKeyReaderSchluessel && iKeyCode.equals(((DanKeyReaderSchluessel)pObject).iKeyCode);
	}

	@Override
	public int hashCode()
	{
		return iKeyCode.hashCode();
	}

	@Override
	public String toString()
	{
		return iKeyCode;
	}
}
