/*
 * Shows a mask in its own window of 1000 by 700. A close request from the window frame goes to the
 * controller, and a DanAbbruchException from displayClose keeps the window open. Once the window
 * has actually closed, the application's frame registration for the controller's class is cleared.
 * This happens only if that registration still points to this controller.
 */
package dan.controlling.basic.display;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.gui.DanFrame;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.WindowConstants;

/**
 * Eine Maske in einem eigenen Fenster neben dem Hauptfenster; sie ist bei der Anwendung angemeldet, solange
 * das Fenster offen ist.
 */
public class BasicDisplayFrame extends DanFrame implements BasicDisplay
{
	private static final long serialVersionUID = 1L;

	private final BasicController iController;

	public BasicDisplayFrame(BasicController pController)
	{
		iController = pController;
		// The frame itself never closes, so the controller decides through displayClose.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setContentPane(BasicDisplay.buildContent(pController));
		setSize(1000, 700);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent pEvent)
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

			@Override
			public void windowClosed(WindowEvent pEvent)
			{
				// The identity check leaves the registration alone when another controller of the
				// same class is registered.
				if (Application.getInstance().getControllerFrame(iController.getClass()) == iController)
				{
					Application.getInstance().setFrameController(iController.getClass(), null);
				}
			}
		});
	}

	@Override
	public Window getWindow()
	{
		return this;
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
