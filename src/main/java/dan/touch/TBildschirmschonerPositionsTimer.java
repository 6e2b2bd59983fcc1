package dan.touch;

import javax.swing.Timer;

/**
 * Zeitgeber, nach dessen Ablauf DAN Touch den Bildschirmschoner zeigt (nur in DAN Touch gestartet). Jede
 * Benutzeraktion startet ihn neu.
 */
public class TBildschirmschonerPositionsTimer
{
	private static Timer sTimer;

	public static synchronized boolean isRunningTimer()
	{
		return sTimer != null && sTimer.isRunning();
	}

	public static synchronized void restartTimer()
	{
		if (sTimer != null)
		{
			sTimer.restart();
		}
	}
}
