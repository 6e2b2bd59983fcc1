/*
 * Puts a mask's standard content into an application-modal dialog of 900 by 600. Closing from the
 * window frame does nothing by itself. The listener asks the controller to close, and a
 * DanAbbruchException from displayClose keeps the dialog open. closeDisplay disposes the dialog
 * without asking.
 */
package dan.controlling.basic.display;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.database.DanAbbruchException;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Eine Maske als modaler Dialog.
 */
public class BasicDisplayDialog extends JDialog implements BasicDisplay
{
	private static final long serialVersionUID = 1L;

	public BasicDisplayDialog(BasicController pController, Window pOwner)
	{
		super(pOwner, ModalityType.APPLICATION_MODAL);
		// Without this, the window would close before the controller could refuse.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setContentPane(BasicDisplay.buildContent(pController));
		setSize(900, 600);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent pEvent)
			{
				try
				{
					pController.displayClose();
				}
				catch (DanAbbruchException pEx)
				{
					// bleibt offen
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
