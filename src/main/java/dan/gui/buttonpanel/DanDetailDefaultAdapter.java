package dan.gui.buttonpanel;

import dan.controlling.basic.BasicController;

/**
 * Aktionen der Schaltflächen eines {@link DanDetailSaveButtonPanel}. Ohne Überschreiben führt der Controller
 * des Panels die Aktion aus; eine überschriebene Methode kann davor eigene Schritte ausführen.
 */
public class DanDetailDefaultAdapter
{
	private BasicController iController;

	void setController(BasicController pController)
	{
		iController = pController;
	}

	protected BasicController getController()
	{
		return iController;
	}

	public void newButton_actionPerformed()
	{
		iController.newDetailData();
	}

	/**
	 * Speichert; liefert false, wenn nicht gespeichert wurde.
	 */
	public boolean saveButton_actionPerformed()
	{
		try
		{
			iController.save(false);
			return true;
		}
		catch (Exception pEx)
		{
			iController.findAndShowErrorMessage(pEx);
			return false;
		}
	}

	public void cancelButton_actionPerformed()
	{
		iController.cancel();
	}

	public void deleteButton_actionPerformed()
	{
		iController.deleteDetailData();
	}

	public void printButton_actionPerformed()
	{
		iController.printDetailData();
	}
}
