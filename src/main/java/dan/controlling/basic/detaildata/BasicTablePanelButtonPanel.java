/*
 * Builds the button bar of a BasicTablePanelWithColumns, whose buttons only call back into that
 * table panel. Delete, storno and print sit in a left-aligned row, and callers can append more
 * components to a right-aligned row. Delete and storno are alternatives: setStorniere swaps which
 * one is shown. The table panel calls updateButtons to enable both together, so whichever one is
 * visible follows the table's selection.
 */
package dan.controlling.basic.detaildata;

import dan.gui.DanButton;
import dan.gui.GUIFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Schaltflächen einer {@link BasicTablePanelWithColumns}: Löschen (oder Stornieren, {@link #setStorniere()})
 * und Drucken links, weitere Schaltflächen rechts ({@link #addRight(JComponent)}).
 */
public class BasicTablePanelButtonPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final BasicTablePanelWithColumns iTabelle;
	private final JPanel iRechts = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
	private final DanButton iLoeschen;
	private final DanButton iStornieren;
	private final DanButton iDrucken;
	/**
	 * Stays false until setStorniere is called; the table panel reads it through isStorniere to
	 * decide whether the storno rules apply when enabling the button.
	 */
	private boolean iStorniere;

	public BasicTablePanelButtonPanel(BasicTablePanelWithColumns pTabelle)
	{
		super(new BorderLayout());
		iTabelle = pTabelle;
		JPanel lLinks = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		iLoeschen = GUIFactory.getButtonImage("delete.gif", GUIFactory.getResourceString("danDetailButtonPanel.deleteButton.tooltip"),
				pE -> iTabelle.deleteCurrentObject());
		iStornieren = GUIFactory.getButtonStornier(GUIFactory.getResourceString("danDetailButtonPanel.stornoButton.tooltip"),
				pE -> iTabelle.stornoCurrentObject());
		iDrucken = GUIFactory.getButtonImage("print.gif", GUIFactory.getResourceString("danDetailButtonPanel.printButton.tooltip"),
				pE -> iTabelle.printDetailData());
		// Storno starts hidden, so by default only delete is offered.
		iStornieren.setVisible(false);
		lLinks.add(iLoeschen);
		lLinks.add(iStornieren);
		lLinks.add(iDrucken);
		add(lLinks, BorderLayout.WEST);
		add(iRechts, BorderLayout.EAST);
	}

	/**
	 * Statt Löschen wird storniert.
	 */
	public void setStorniere()
	{
		iStorniere = true;
		iLoeschen.setVisible(false);
		iStornieren.setVisible(true);
	}

	public boolean isStorniere()
	{
		return iStorniere;
	}

	public void setPrintButtonVisible(boolean pVisible)
	{
		iDrucken.setVisible(pVisible);
	}

	public void addRight(JComponent pComponent)
	{
		iRechts.add(pComponent);
		// Revalidate so the layout includes components added after the panel is already shown.
		revalidate();
	}

	/**
	 * @param pLoeschen Löschen bzw. Stornieren möglich
	 */
	void updateButtons(boolean pLoeschen, boolean pDrucken)
	{
		iLoeschen.setEnabled(pLoeschen);
		iStornieren.setEnabled(pLoeschen);
		iDrucken.setEnabled(pDrucken);
	}
}
