/*
 * Touch main window; hands its title straight to the DanFrame constructor.
 */
package dan.touch.gui;

import dan.gui.DanFrame;

/**
 * Hauptfenster von DAN Touch.
 */
public class TFrame extends DanFrame
{
	private static final long serialVersionUID = 1L;

	public TFrame(String pTitel)
	{
		super(pTitel);
	}
}
