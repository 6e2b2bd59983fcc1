package dan.gui.tabs;

import dan.gui.DanDesktopPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Arbeitsbereich des Hauptfensters: die Masken öffnen sich als innere Fenster auf seinem Desktop.
 */
public class DanBasicDisplayTab extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final DanDesktopPane iDesktopPane = new DanDesktopPane();

	public DanBasicDisplayTab()
	{
		super(new BorderLayout());
		add(iDesktopPane, BorderLayout.CENTER);
	}

	public DanDesktopPane getDanDesktopPane()
	{
		return iDesktopPane;
	}
}
