package dan.util.event;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;

/**
 * Fokus-Verwaltung des Programms; {@link #switchToDanSoftware()} setzt sie für die Oberfläche ein.
 */
public class DanKeyboardFocusManager extends DefaultKeyboardFocusManager
{
	private static DanKeyboardFocusManager sInstance;

	private DanKeyboardFocusManager()
	{
	}

	public static synchronized DanKeyboardFocusManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new DanKeyboardFocusManager();
		}
		return sInstance;
	}

	/** Macht diese Fokus-Verwaltung zur aktuellen. */
	public void switchToDanSoftware()
	{
		if (KeyboardFocusManager.getCurrentKeyboardFocusManager() != this)
		{
			KeyboardFocusManager.setCurrentKeyboardFocusManager(this);
		}
	}
}
