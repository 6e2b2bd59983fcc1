/*
 * A label for the forms; clearValue empties its text.
 */
package dan.gui;

import javax.swing.JLabel;

/**
 * Beschriftung der Masken.
 */
public class DanLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public DanLabel()
	{
		super();
	}

	public DanLabel(String pText)
	{
		super(pText);
	}

	public void clearValue()
	{
		setText("");
	}
}
