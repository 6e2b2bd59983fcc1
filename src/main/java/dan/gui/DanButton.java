/*
 * The common base class of the buttons in the forms; it adds nothing to JButton.
 */
package dan.gui;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Schaltfläche der Masken.
 */
public class DanButton extends JButton
{
	private static final long serialVersionUID = 1L;

	public DanButton()
	{
		super();
	}

	public DanButton(String pText, Icon pIcon)
	{
		super(pText, pIcon);
	}
}
