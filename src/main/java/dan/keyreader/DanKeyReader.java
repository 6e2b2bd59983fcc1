/*
 * Watches a hardware key reader from one daemon polling thread, which starts with the lazily
 * created singleton. Each poll runs under the instance lock and compares the reading with the last
 * status and key. On a change it queues a notification for every listener on a single-thread
 * executor. Listeners therefore receive events one at a time and in order, and a slow listener
 * does not hold up polling.
 */
package dan.keyreader;

import dan.keyreader.events.DanKeyReaderListenerWithStatus;
import dan.keyreader.events.DanKeyReaderSchluessel;
import dan.keyreader.events.DanKeyReaderStatus;
import dan.util.logging.DanLogger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Der Hardware-Schlüsselleser. Ein Thread fragt das Gerät ({@link DanKeyReaderDevice}) regelmäßig ab und meldet
 * jede Änderung (Schlüssel eingesteckt, abgezogen, Gerät fehlt) den angemeldeten Empfängern.
 */
public class DanKeyReader
{
	private static final long ABFRAGEABSTAND_MS = 300L;
	private static DanKeyReader sInstance;

	/**
	 * Copy-on-write lets the polling thread iterate over the listeners while other threads add to
	 * them.
	 */
	private final CopyOnWriteArrayList<DanKeyReaderListenerWithStatus> iListener = new CopyOnWriteArrayList<DanKeyReaderListenerWithStatus>();
	private final ExecutorService iMeldungen = Executors.newSingleThreadExecutor(pRunnable ->
	{
		Thread lThread = new Thread(pRunnable, "DanKeyReader-listener");
		lThread.setDaemon(true);
		return lThread;
	});
	private DanKeyReaderStatus iStatus;
	private DanKeyReaderSchluessel iSchluessel;

	private DanKeyReader()
	{
		Thread lThread = new Thread(this::abfragen, "DanKeyReader");
		lThread.setDaemon(true);
		lThread.start();
	}

	public static synchronized DanKeyReader getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new DanKeyReader();
		}
		return sInstance;
	}

	public void addKeyReaderListener(DanKeyReaderListenerWithStatus pListener)
	{
		iListener.add(pListener);
		// Under the same lock as pruefeGeraet, a newly added listener is handed the last known
		// state. Before the first poll, iStatus is null and nothing is sent.
		synchronized (this)
		{
			if (iStatus != null)
			{
				melde(pListener, iStatus, iSchluessel);
			}
		}
	}

	private void abfragen()
	{
		while (true)
		{
			try
			{
				pruefeGeraet();
				Thread.sleep(ABFRAGEABSTAND_MS);
			}
			catch (InterruptedException pEx)
			{
				return;
			}
			catch (RuntimeException pEx)
			{
				// A failed poll is logged and polling goes on; the sleep is skipped for that
				// round.
				DanLogger.getLogger().error("Fehler beim Lesen des Schlüssellesers", pEx);
			}
		}
	}

	private synchronized void pruefeGeraet()
	{
		DanKeyReaderStatus lStatus;
		DanKeyReaderSchluessel lSchluessel = null;
		if (!DanKeyReaderDevice.isConnected())
		{
			lStatus = DanKeyReaderStatus.KEIN_LESEGERAET;
		}
		else
		{
			String lCode = DanKeyReaderDevice.readKeyCode();
			lStatus = lCode == null ? DanKeyReaderStatus.KEIN_SCHLUESSEL : DanKeyReaderStatus.SCHLUESSEL_ERKANNT;
			lSchluessel = lCode == null ? null : new DanKeyReaderSchluessel(lCode);
		}
		// Swapping keys between two polls keeps the status at SCHLUESSEL_ERKANNT but changes the
		// code, so the key comparison still triggers a notification.
		if (lStatus != iStatus || (lSchluessel != null && !lSchluessel.equals(iSchluessel)))
		{
			iStatus = lStatus;
			iSchluessel = lSchluessel;
			DanLogger.getLogger().debug("Schlüsselleser: " + lStatus);
			for (DanKeyReaderListenerWithStatus lListener : iListener)
			{
				melde(lListener, lStatus, lSchluessel);
			}
		}
	}

	private void melde(DanKeyReaderListenerWithStatus pListener, DanKeyReaderStatus pStatus, DanKeyReaderSchluessel pSchluessel)
	{
		iMeldungen.execute(() -> pListener.statusChanged(pStatus, pSchluessel));
	}
}
