package dan.keyreader;

/**
 * STAND-IN for the hardware key reader device (host not present on this machine).
 * <p>
 * The device is always connected and holds no key until one is presented: {@link #presentKey(String)} plugs a key
 * with the given code in, {@link #removeKey()} pulls it out. The system property {@code dan.keyreader.key} presents
 * a key at start.
 */
public class DanKeyReaderDevice
{
	private static volatile String sKeyCode = System.getProperty("dan.keyreader.key");

	public static boolean isConnected()
	{
		return true;
	}

	/**
	 * Code of the key in the reader, or null.
	 */
	public static String readKeyCode()
	{
		return sKeyCode;
	}

	public static void presentKey(String pKeyCode)
	{
		sKeyCode = pKeyCode;
	}

	public static void removeKey()
	{
		sKeyCode = null;
	}
}
