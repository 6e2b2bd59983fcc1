/*
 * Logs heap usage in MB and asks for garbage collection, either when usage goes past a limit that
 * depends on the kind of run or, through garbageCollectOld, at most once every 30 seconds. The
 * 30-second timer is a static field shared by all callers.
 */
package dan.controlling;

import dan.shared.DanProgramGarbageCollectHandler;
import dan.util.logging.DanLogger;

/**
 * Speicherüberwachung langer Läufe.
 */
public class DanGarbageCollect
{
	private static final DanGarbageCollect sInstance = new DanGarbageCollect();
	private static final long MINDESTABSTAND_MS = 30000L;
	/**
	 * Starts at 0, so the first call to garbageCollectOld always runs.
	 */
	private static long sLetzterLauf;

	public static DanGarbageCollect getInstance()
	{
		return sInstance;
	}

	/**
	 * Schreibt die Speicherbelegung ins Log.
	 */
	public void dumpMemoryData()
	{
		Runtime lRuntime = Runtime.getRuntime();
		// Used heap is reserved minus free memory; maxMemory is the upper limit it may grow to.
		long lBelegt = lRuntime.totalMemory() - lRuntime.freeMemory();
		DanLogger.getLogger().info("Speicher: belegt " + lBelegt / 1024 / 1024 + " MB, reserviert "
				+ lRuntime.totalMemory() / 1024 / 1024 + " MB, maximal " + lRuntime.maxMemory() / 1024 / 1024 + " MB");
	}

	/**
	 * Räumt auf, wenn die Speicherbelegung die Grenze des Laufs überschreitet.
	 */
	public void memoryCheck(DanProgramGarbageCollectHandler.TYPE pTyp)
	{
		Runtime lRuntime = Runtime.getRuntime();
		long lBelegt = lRuntime.totalMemory() - lRuntime.freeMemory();
		// Both sides are scaled by 100 instead of dividing, which avoids integer truncation: with
		// max 1000 MB and a limit of 80, 801 MB used gives 80100 > 80000 and triggers.
		if (lBelegt * 100 > lRuntime.maxMemory() * pTyp.getGrenzeProzent())
		{
			DanLogger.getLogger().info("Speichergrenze " + pTyp + " überschritten, räume auf");
			// System.gc is only a request to the JVM; the dump afterwards shows its effect.
			System.gc();
			dumpMemoryData();
		}
	}

	/**
	 * Stößt den Garbage Collector an, höchstens alle 30 Sekunden.
	 */
	public static synchronized void garbageCollectOld()
	{
		long lJetzt = System.currentTimeMillis();
		// The method is synchronized so that two threads cannot both read the old timestamp and
		// both start a collection.
		if (lJetzt - sLetzterLauf >= MINDESTABSTAND_MS)
		{
			sLetzterLauf = lJetzt;
			System.gc();
		}
	}
}
