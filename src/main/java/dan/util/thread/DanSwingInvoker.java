package dan.util.thread;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import dan.util.logging.DanLogger;

/**
 * Führt {@link #construct()} im Swing-Thread aus: später ({@link #invokeLater()}) oder sofort und wartend
 * ({@link #runInSwingThread()}).
 */
public abstract class DanSwingInvoker
{
	/** Die Arbeit im Swing-Thread */
	public abstract void construct();

	public void invokeLater()
	{
		SwingUtilities.invokeLater(this::construct);
	}

	/** Führt construct im Swing-Thread aus und wartet darauf (direkt, wenn schon im Swing-Thread). */
	public void runInSwingThread()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			construct();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait(this::construct);
		}
		catch (InterruptedException lEx)
		{
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException lEx)
		{
			DanLogger.getLogger().error("Fehler im Swing-Thread", lEx.getCause());
		}
	}
}
