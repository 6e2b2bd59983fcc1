/*
 * A checkbox whose form value is a Boolean.
 */
package dan.gui;

import javax.swing.JCheckBox;

/**
 * Ankreuzfeld der Masken; sein Wert ist Boolean.
 */
public class DanCheckBox extends JCheckBox implements DanEditElement
{
	private static final long serialVersionUID = 1L;

	public DanCheckBox(String pText, boolean pSelected)
	{
		super(pText, pSelected);
	}

	@Override
	public Object getPreferredValue()
	{
		// Always returns TRUE or FALSE, never null.
		return Boolean.valueOf(isSelected());
	}

	@Override
	public void setPreferredValue(Object pValue)
	{
		// Only Boolean.TRUE checks the box. null, FALSE and any other value uncheck it.
		setSelected(Boolean.TRUE.equals(pValue));
	}

	@Override
	public void clearValue()
	{
		setSelected(false);
	}
}
