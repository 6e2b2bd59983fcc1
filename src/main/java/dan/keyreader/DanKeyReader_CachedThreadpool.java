/*
 * Wraps a cached thread pool whose threads are named "DanKeyReader-", the given name and a counter
 * starting at 1. The threads are daemons, so they do not keep the JVM running.
 */
package dan.keyreader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-Pool für die Verarbeitung von Schlüssel-Ereignissen, damit der Leser nicht blockiert wird.
 */
public class DanKeyReader_CachedThreadpool
{
	private final ExecutorService iPool;

	public DanKeyReader_CachedThreadpool(String pName)
	{
		AtomicInteger lZaehler = new AtomicInteger();
		iPool = Executors.newCachedThreadPool(pRunnable -> {
			Thread lThread = new Thread(pRunnable, "DanKeyReader-" + pName + "-" + lZaehler.incrementAndGet());
			lThread.setDaemon(true);
			return lThread;
		});
	}

	public ExecutorService getKeyReaderThreadPool()
	{
		return iPool;
	}
}
