package dan.controlling.basic;

import dan.util.logging.DanLogger;

/**
 * Zeitmessung für lange Abläufe: {@link #debugInfo(String)} protokolliert die Meldung mit der Zeit seit der
 * letzten Meldung und seit {@link #reset()}.
 */
public class DanDebug
{
	private static final DanDebug sInstance = new DanDebug();

	private long iStart = System.currentTimeMillis();
	private long iLetzte = iStart;

	private DanDebug()
	{
	}

	public static DanDebug getInstance()
	{
		return sInstance;
	}

	public synchronized void reset()
	{
		iStart = System.currentTimeMillis();
		iLetzte = iStart;
	}

	public synchronized void debugInfo(String pMeldung)
	{
		long lJetzt = System.currentTimeMillis();
		DanLogger.getLogger().debug(pMeldung + " (+" + (lJetzt - iLetzte) + " ms, gesamt " + (lJetzt - iStart) + " ms)");
		iLetzte = lJetzt;
	}
}
