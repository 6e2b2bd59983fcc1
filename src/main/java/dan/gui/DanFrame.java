package dan.gui;

import java.awt.Cursor;
import java.awt.Component;
import java.awt.event.MouseAdapter;

import javax.swing.JFrame;

/**
 * Fenster der Anwendung.
 */
public class DanFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	public DanFrame()
	{
		super();
	}

	public DanFrame(String pTitel)
	{
		super(pTitel);
	}

	/**
	 * Setzt den Mauszeiger für das ganze Fenster; beim Warte-Zeiger sperrt eine Glasscheibe die Mauseingaben.
	 */
	public void setAllCursor(Cursor pCursor)
	{
		setCursor(pCursor);
		Component lGlasscheibe = getGlassPane();
		if (lGlasscheibe.getMouseListeners().length == 0)
		{
			MouseAdapter lSperre = new MouseAdapter() {};
			lGlasscheibe.addMouseListener(lSperre);
			lGlasscheibe.addMouseMotionListener(lSperre);
		}
		lGlasscheibe.setCursor(pCursor);
		lGlasscheibe.setVisible(pCursor != null && pCursor.getType() == Cursor.WAIT_CURSOR);
	}
}
