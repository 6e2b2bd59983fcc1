package dan.gui;

import java.awt.Cursor;
import java.awt.Component;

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
	 * Setzt den Mauszeiger für das ganze Fenster; beim Warte-Zeiger sperrt eine Glasscheibe die Eingaben.
	 */
	public void setAllCursor(Cursor pCursor)
	{
		setCursor(pCursor);
		Component lGlasscheibe = getGlassPane();
		lGlasscheibe.setCursor(pCursor);
		lGlasscheibe.setVisible(pCursor != null && pCursor.getType() == Cursor.WAIT_CURSOR);
	}
}
