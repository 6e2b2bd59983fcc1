package dan.util;

/**
 * Die Uhr des Programms (Zeit dieses Rechners).
 */
public final class Uhr
{
	private Uhr()
	{
	}

	/** @return der aktuelle Zeitpunkt */
	public static DanDate getTime()
	{
		return new DanDate(getClientTimeInMillis());
	}

	/** @return die aktuelle Zeit dieses Rechners in Millisekunden */
	public static long getClientTimeInMillis()
	{
		return System.currentTimeMillis();
	}
}
