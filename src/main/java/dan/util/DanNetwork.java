/*
 * Static helpers report this computer's host name and write its active network addresses to the
 * log. Both methods are stateless; dumpNetworkInfo calls getHostName first, then walks every
 * interface.
 */
package dan.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;

import dan.util.logging.DanLogger;

/**
 * Informationen über das Netzwerk dieses Rechners.
 */
public final class DanNetwork
{
	private DanNetwork()
	{
	}

	/** @return Name dieses Rechners */
	public static String getHostName() throws UnknownHostException
	{
		return InetAddress.getLocalHost().getHostName();
	}

	/** Schreibt Rechnername und aktive Netzwerkadressen ins Log. */
	public static void dumpNetworkInfo()
	{
		// Any failure, including an unknown host name, drops the whole line and leaves only a
		// warning, since nothing is logged before the end.
		try
		{
			StringBuilder lInfo = new StringBuilder("Netzwerk: ").append(getHostName());
			for (NetworkInterface lInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				// Down and loopback interfaces are skipped; an up interface adds one
				// "name=address" entry per address, so one with several addresses appears several
				// times.
				if (lInterface.isUp() && !lInterface.isLoopback())
				{
					for (InetAddress lAdresse : Collections.list(lInterface.getInetAddresses()))
					{
						lInfo.append(", ").append(lInterface.getName()).append('=').append(lAdresse.getHostAddress());
					}
				}
			}
			DanLogger.getLogger().info(lInfo.toString());
		}
		catch (Exception lEx)
		{
			DanLogger.getLogger().warn("Netzwerkinformationen nicht lesbar: " + lEx.getMessage());
		}
	}
}
