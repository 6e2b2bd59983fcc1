package dan.controlling.basic.display;

import dan.controlling.basic.BasicController;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Das Fenster einer Maske: inneres Fenster des Hauptfensters, Dialog oder eigenes Fenster. Der Inhalt ist
 * immer gleich aufgebaut ({@link #buildContent(BasicController)}).
 */
public interface BasicDisplay
{
	/**
	 * @return das Fenster (bei einem inneren Fenster das Hauptfenster), null solange es nicht angezeigt wird
	 */
	Window getWindow();

	void setDisplayTitle(String pTitel);

	/**
	 * Schließt das Fenster (ohne Rückfrage).
	 */
	void closeDisplay();

	/**
	 * Inhalt: oben die Schaltflächen, links die Liste (wenn die Maske eine hat), rechts das Panel.
	 */
	static JPanel buildContent(BasicController pController)
	{
		JPanel lInhalt = new JPanel(new BorderLayout());
		lInhalt.add(pController.getToolbarStatus(), BorderLayout.NORTH);
		JScrollPane lPanel = new JScrollPane(pController.getBasicPanel());
		lPanel.setBorder(null);
		if (pController.getBasicNavigation() != null && pController.getBasicNavigation().isVisible())
		{
			JSplitPane lSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pController.getBasicNavigation(), lPanel);
			lSplit.setOneTouchExpandable(true);
			lInhalt.add(lSplit, BorderLayout.CENTER);
		}
		else
		{
			lInhalt.add(lPanel, BorderLayout.CENTER);
		}
		return lInhalt;
	}
}
