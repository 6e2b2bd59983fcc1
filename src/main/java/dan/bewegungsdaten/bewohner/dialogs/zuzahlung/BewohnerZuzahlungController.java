package dan.bewegungsdaten.bewohner.dialogs.zuzahlung;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;

import java.util.ArrayList;

/**
 * Maske der Zuzahlungen (und Inkontinenzleistungen) des Bewohners, der in der öffnenden Maske gewählt ist. Der
 * Launcher setzt die öffnende Maske mit {@link #setController(BasicController)} vor dem Aufbau.
 */
public class BewohnerZuzahlungController extends BasicController
{
	private BasicController iController;

	public BewohnerZuzahlungController()
	{
		super(BewohnerController.getResources());
	}

	/**
	 * Die öffnende Maske, deren Bewohner bearbeitet wird.
	 */
	public void setController(BasicController pController)
	{
		iController = pController;
	}

	public BasicController getController()
	{
		return iController;
	}

	protected boolean isMitNavigation()
	{
		return false;
	}

	protected BasicModel buildModel() throws Exception
	{
		return new BasicModel(this, resources)
		{
			public String getTitel()
			{
				return "Zuzahlung";
			}

			protected ArrayList queryBusinessObjectList()
			{
				ArrayList lListe = new ArrayList();
				if (iController != null && iController.getCurrentBusinessObject() != null)
				{
					lListe.add(iController.getCurrentBusinessObject());
				}
				return lListe;
			}
		};
	}

	protected BasicPanel buildPanel() throws Exception
	{
		return new BewohnerZuzahlungDialog(this, resources);
	}
}
