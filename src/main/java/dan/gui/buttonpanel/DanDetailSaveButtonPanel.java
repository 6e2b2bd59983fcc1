/*
 * Row of five image buttons whose enabled state aktualisiere derives from four flags: iModify,
 * iEdit, iNewEnabled and iCancelEnabled. Each setter stores its flag and then recomputes all
 * buttons. Clicks go to the current DanDetailDefaultAdapter. The panel hands that adapter its own
 * controller, so a replaced adapter still reaches the same controller.
 */
package dan.gui.buttonpanel;

import dan.controlling.basic.BasicController;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;

/**
 * Schaltflächen eines Detailbereichs: Neu, Speichern, Abbrechen, Löschen, Drucken. Im Bearbeitungsmodus
 * ({@link #setEdit()}) ist Speichern möglich, sonst ({@link #setNormal()}) Neu und Löschen; Abbrechen in beiden, solange
 * es nicht abgeschaltet ist ({@link #setCancelButtonEnabled(boolean)}).
 */
public class DanDetailSaveButtonPanel extends DanPanel
{
	private static final long serialVersionUID = 1L;

	private final BasicController iController;
	/**
	 * The button lambdas read this at click time, so an adapter set later through
	 * setDanDetailListener takes over without rebuilding the buttons.
	 */
	private DanDetailDefaultAdapter iListener;
	private final DanButton iNeu;
	private final DanButton iSpeichern;
	private final DanButton iAbbrechen;
	private final DanButton iLoeschen;
	private final DanButton iDrucken;
	private boolean iModify = true;
	private boolean iEdit;
	private boolean iNewEnabled = true;
	private boolean iCancelEnabled = true;

	public DanDetailSaveButtonPanel(BasicController pController)
	{
		iController = pController;
		// Set before the buttons exist, so every click finds an adapter that already has the
		// controller.
		setDanDetailListener(new DanDetailDefaultAdapter());
		setSubPanel();
		iNeu = GUIFactory.getButtonNeu(GUIFactory.getResourceString("danDetailButtonPanel.newButton.tooltip"), pE -> iListener.newButton_actionPerformed());
		iSpeichern = GUIFactory.getButtonSpeichern(GUIFactory.getResourceString("danDetailButtonPanel.SaveButton.tooltip"), pE -> {
			if (iListener.saveButton_actionPerformed())
			{
				// Only a successful save leaves edit mode. After a failure, Save stays enabled so
				// the user can try again.
				setNormal();
			}
		});
		iAbbrechen = GUIFactory.getButtonAbbrechen(GUIFactory.getResourceString("danDetailButtonPanel.cancelButton.tooltip"), pE -> iListener.cancelButton_actionPerformed());
		iLoeschen = GUIFactory.getButtonImage("delete.gif", GUIFactory.getResourceString("danDetailButtonPanel.deleteButton.tooltip"), pE -> iListener.deleteButton_actionPerformed());
		iDrucken = GUIFactory.getButtonImage("print.gif", GUIFactory.getResourceString("danDetailButtonPanel.printButton.tooltip"), pE -> iListener.printButton_actionPerformed());
		int lX = 0;
		// The buttons fill columns 0 to 4 of row 0. Because this is a sub panel, the first button
		// gets no left margin and the row gets no top margin.
		for (DanButton lButton : new DanButton[] { iNeu, iSpeichern, iAbbrechen, iLoeschen, iDrucken })
		{
			addToPanel(lButton, lX++, 0, 1, NONE);
		}
		aktualisiere();
	}

	public void setDanDetailListener(DanDetailDefaultAdapter pListener)
	{
		iListener = pListener;
		iListener.setController(iController);
	}

	public void setDeleteButtonVisible(boolean pVisible)
	{
		iLoeschen.setVisible(pVisible);
	}

	public void setPrintButtonVisible(boolean pVisible)
	{
		iDrucken.setVisible(pVisible);
	}

	public void setNewButtonEnabled(boolean pEnabled)
	{
		iNewEnabled = pEnabled;
		aktualisiere();
	}

	public void setCancelButtonEnabled(boolean pEnabled)
	{
		iCancelEnabled = pEnabled;
		aktualisiere();
	}

	/**
	 * Bearbeitungsmodus: die Daten wurden geändert.
	 */
	public void setEdit()
	{
		iEdit = true;
		aktualisiere();
	}

	public void setNormal()
	{
		iEdit = false;
		aktualisiere();
	}

	public void updatePanel(boolean pModify)
	{
		iModify = pModify;
		aktualisiere();
	}

	private void aktualisiere()
	{
		// Returns early while the buttons are not yet created.
		if (iNeu == null || iDrucken == null)
		{
			return;
		}
		// Example: with iModify and iEdit both true, only Save and, if allowed, Cancel are
		// enabled. With iModify false, New, Save and Delete are off, while Print still follows
		// iEdit and Cancel follows only iCancelEnabled.
		iNeu.setEnabled(iModify && iNewEnabled && !iEdit);
		iSpeichern.setEnabled(iModify && iEdit);
		iAbbrechen.setEnabled(iCancelEnabled);
		iLoeschen.setEnabled(iModify && !iEdit);
		iDrucken.setEnabled(!iEdit);
	}
}
