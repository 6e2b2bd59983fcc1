package dan.keyreader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * STAND-IN for the hardware key reader device (host not present on this machine).
 * <p>
 * The device is always connected and holds no key until one is presented: {@link #presentKey(String)} plugs a key
 * with the given code in, {@link #removeKey()} pulls it out. The system property {@code dan.keyreader.key} presents
 * a key at start. While the program runs, a user presents a key by writing its code into the file {@code dan.schluessel}
 * in the working directory (or the file named by {@code dan.keyreader.datei}) and pulls it by deleting the file.
 */
public class DanKeyReaderDevice
{
	private static volatile String sKeyCode = System.getProperty("dan.keyreader.key");
	private static final Path sKeyFile = Paths.get(System.getProperty("dan.keyreader.datei", "dan.schluessel"));

	public static boolean isConnected()
	{
		return true;
	}

	/**
	 * Code of the key in the reader, or null.
	 */
	public static String readKeyCode()
	{
		try
		{
			return Files.isRegularFile(sKeyFile) ? new String(Files.readAllBytes(sKeyFile), StandardCharsets.UTF_8).trim() : sKeyCode;
		}
		catch (IOException pEx)
		{
			return sKeyCode;
		}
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
