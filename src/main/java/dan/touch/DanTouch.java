/*
 * Holds one Touch frame for the whole process and creates it on the first getInstance, but only
 * with a Touch licence. Every method synchronizes on the class.
 */
package dan.touch;

import dan.shared.DanLicence;
import dan.touch.gui.TFrame;

/**
 * DAN Touch (Bedienung am Touch-Bildschirm). Das Touch-Fenster gibt es nur mit Touch-Lizenz.
 */
public class DanTouch
{
	private static TFrame sFrame;

	public static synchronized boolean isInstance()
	{
		return sFrame != null;
	}

	public static synchronized TFrame getInstance()
	{
		if (sFrame == null)
		{
			if (!DanLicence.isTouch())
			{
				throw new IllegalStateException("DAN Touch ist nicht lizenziert.");
			}
			sFrame = new TFrame("DAN Touch");
		}
		return sFrame;
	}

	public static synchronized void closeDanTouch()
	{
		if (sFrame != null)
		{
			sFrame.dispose();
			sFrame = null;
		}
		// Logout runs even when no frame exists; false keeps the current mask.
		TCache.logout(false);
	}
}
