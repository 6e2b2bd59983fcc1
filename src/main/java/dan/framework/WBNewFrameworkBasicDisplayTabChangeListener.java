package dan.framework;

import dan.controlling.basic.WBNewFrameworkPanelHandler;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Meldet dem Register eines Moduls des neuen Frameworks den Wechsel des Registers in der Maske. Ohne das neue
 * Framework hat die Maske keine solchen Register; der Wechsel betrifft dann kein Modul.
 */
public class WBNewFrameworkBasicDisplayTabChangeListener implements ChangeListener
{
	private final WBNewFrameworkPanelHandler iPanelHandler;

	public WBNewFrameworkBasicDisplayTabChangeListener(WBNewFrameworkPanelHandler pPanelHandler)
	{
		iPanelHandler = pPanelHandler;
	}

	@Override
	public void stateChanged(ChangeEvent pEvent)
	{
		// kein Register des neuen Frameworks vorhanden, das den Wechsel verarbeitet
	}
}
