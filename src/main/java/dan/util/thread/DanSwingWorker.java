package dan.util.thread;

import javax.swing.SwingUtilities;

/**
 * Hintergrundarbeit außerhalb des Swing-Threads: {@link #construct()} läuft in einem eigenen Thread,
 * {@link #finished()} danach im Swing-Thread.
 */
public abstract class DanSwingWorker
{
	private static final ThreadLocal<Boolean> sWorkerThread = ThreadLocal.withInitial(() -> Boolean.FALSE);

	/** Die Arbeit im Hintergrund */
	public abstract Object construct();

	/** Nach der Arbeit im Swing-Thread */
	public void finished()
	{
	}

	public void start()
	{
		Thread lThread = new Thread(() -> {
			sWorkerThread.set(Boolean.TRUE);
			try
			{
				construct();
			}
			finally
			{
				SwingUtilities.invokeLater(this::finished);
			}
		}, getClass().getSimpleName());
		lThread.start();
	}

	/**
	 * @return true im Thread eines DanSwingWorkers: dort dürfen keine Oberflächeneinstellungen gesichert werden,
	 *         weil der Swing-Thread gleichzeitig an ihnen arbeiten kann
	 */
	public static boolean isPotentialProblemCase()
	{
		return sWorkerThread.get().booleanValue();
	}
}
