/*
 * Builds a fixed toolbar of five buttons whose actions call the controller, and sets which are
 * enabled from the controller's state whenever update runs. holdRestore and freeRestore form
 * nestable pairs around a counter: while it is positive, update leaves the buttons as they are.
 * freeRestore lowers the counter and then recalculates. After its own buttons, update passes
 * control to the selected tab's updateToolbar.
 */
package dan.controlling.basic;

import dan.gui.DanButton;
import dan.gui.GUIFactory;

import javax.swing.JToolBar;

/**
 * Schaltflächen einer Maske (Neu, Speichern, Abbrechen, Löschen, Drucken); ihr Zustand folgt dem des Controllers.
 * Während eines Registerwechsels ({@link #holdRestore()} bis {@link #freeRestore()}) bleibt er unverändert.
 */
public class BasicToolbar extends JToolBar
{
	private static final long serialVersionUID = 1L;

	private final BasicController iController;
	private final DanButton iNeu;
	private final DanButton iSpeichern;
	private final DanButton iAbbrechen;
	private final DanButton iLoeschen;
	private final DanButton iDrucken;
	/**
	 * Nesting depth of holdRestore calls. For example, two holds and one free leave it at 1, so
	 * the buttons stay frozen.
	 */
	private int iHold;

	public BasicToolbar(BasicController pController)
	{
		iController = pController;
		setFloatable(false);
		iNeu = GUIFactory.getButtonNeu(GUIFactory.getResourceString("danDetailButtonPanel.newButton.tooltip"), pE -> iController.newDetailData());
		iSpeichern = GUIFactory.getButtonSpeichern(GUIFactory.getResourceString("danDetailButtonPanel.SaveButton.tooltip"), pE -> iController.save(false));
		iAbbrechen = GUIFactory.getButtonAbbrechen(GUIFactory.getResourceString("danDetailButtonPanel.cancelButton.tooltip"), pE -> iController.cancel());
		iLoeschen = GUIFactory.getButtonImage("delete.gif", GUIFactory.getResourceString("danDetailButtonPanel.deleteButton.tooltip"), pE -> iController.deleteDetailData());
		iDrucken = GUIFactory.getButtonImage("print.gif", GUIFactory.getResourceString("danDetailButtonPanel.printButton.tooltip"), pE -> iController.printDetailData());
		iNeu.setName("TOOLBAR_NEU");
		iSpeichern.setName("TOOLBAR_SPEICHERN");
		iAbbrechen.setName("TOOLBAR_ABBRECHEN");
		iLoeschen.setName("TOOLBAR_LOESCHEN");
		iDrucken.setName("TOOLBAR_DRUCKEN");
		add(iNeu);
		add(iSpeichern);
		add(iAbbrechen);
		addSeparator();
		add(iLoeschen);
		add(iDrucken);
	}

	/**
	 * Hält den Zustand der Schaltflächen fest, bis {@link #freeRestore()} aufgerufen wird.
	 */
	public void holdRestore()
	{
		iHold++;
	}

	/**
	 * Gibt den Zustand wieder frei und aktualisiert ihn.
	 */
	public void freeRestore()
	{
		// The guard keeps the counter from going below zero when freeRestore is called more often
		// than holdRestore.
		if (iHold > 0)
		{
			iHold--;
		}
		update();
	}

	/**
	 * Setzt die Schaltflächen nach dem Zustand des Controllers.
	 */
	public void update()
	{
		if (iHold > 0 || iController.getBasicPanel() == null)
		{
			return;
		}
		boolean lGeaendert = iController.getSaveButtonStatusAny();
		boolean lModify = iController.isModifyAllowed();
		boolean lMitObjekt = iController.getCurrentBusinessObject() != null;
		iNeu.setEnabled(!lGeaendert && iController.isModifyAllowedNewButton());
		iSpeichern.setEnabled(lGeaendert && lModify);
		// && binds tighter than ||. An unchanged new record with a current object thus still
		// enables Cancel.
		iAbbrechen.setEnabled(lGeaendert || iController.isNewData() && lMitObjekt);
		iLoeschen.setEnabled(!lGeaendert && lModify && lMitObjekt);
		iDrucken.setEnabled(!lGeaendert && lMitObjekt);
		// Runs last, so whatever the tab sets there is not overwritten by the lines above.
		iController.getBasicPanel().getTabSelected().updateToolbar();
	}
}
