/*
 * Shows a controller's mask as an internal frame that can be resized, closed, maximized and
 * iconified. A close request is passed to the controller's displayClose rather than closing the
 * frame directly. A DanAbbruchException from that call leaves the frame open. The frame is
 * disposed only through closeDisplay.
 */
package dan.controlling.basic;

import dan.controlling.basic.display.BasicDisplay;
import dan.exceptionHandling.database.DanAbbruchException;

import java.awt.Window;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Eine Maske als inneres Fenster auf dem Arbeitsbereich des Hauptfensters.
 */
public class BasicDisplayTab extends JInternalFrame implements BasicDisplay
{
	private static final long serialVersionUID = 1L;

	private final BasicController iController;

	public BasicDisplayTab(BasicController pController)
	{
		super("", true, true, true, true);
		iController = pController;
		// Without DO_NOTHING_ON_CLOSE, Swing would hide the frame before displayClose could cancel
		// the close.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setContentPane(BasicDisplay.buildContent(pController));
		setSize(1000, 650);
		addInternalFrameListener(new InternalFrameAdapter()
		{
			@Override
			public void internalFrameClosing(InternalFrameEvent pEvent)
			{
				try
				{
					iController.displayClose();
				}
				catch (DanAbbruchException pEx)
				{
					// bleibt offen
				}
			}
		});
	}

	/**
	 * Meldet pListener den Wechsel der Register des Hauptpanels.
	 */
	public void addTabChangeListener(ChangeListener pListener)
	{
		// The listener is only registered when the main panel has registers. Otherwise the call
		// does nothing.
		if (iController.getBasicPanel().basicRegisterPane != null)
		{
			iController.getBasicPanel().basicRegisterPane.addChangeListener(pListener);
		}
	}

	@Override
	public Window getWindow()
	{
		return SwingUtilities.getWindowAncestor(this);
	}

	@Override
	public void setDisplayTitle(String pTitel)
	{
		setTitle(pTitel);
	}

	@Override
	public void closeDisplay()
	{
		dispose();
	}
}
