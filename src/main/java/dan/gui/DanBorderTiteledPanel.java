/*
 * A panel with a titled border around its content, laid out by DanPanel's initDefaultLayout.
 */
package dan.gui;

import javax.swing.BorderFactory;

/**
 * Panel mit Rahmen und Titel.
 */
public class DanBorderTiteledPanel extends DanPanel
{
	private static final long serialVersionUID = 1L;

	public DanBorderTiteledPanel(String pTitel)
	{
		setBorder(BorderFactory.createTitledBorder(pTitel));
		initDefaultLayout();
	}
}
