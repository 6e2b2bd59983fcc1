package dan.controlling.basic;

import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;

/**
 * Fester Name einer Maske. Mit Controller (null für den Menüeintrag) zeigt der Name das aktuelle Objekt.
 */
public class BasicDisplayTabNameChangeDefaultHandler implements BasicDisplayTabNameChangeHandler
{
	private final BasicController iController;
	private final String iHelpId;
	private final String iName;
	private final DanUserAuthorization iRecht;

	public BasicDisplayTabNameChangeDefaultHandler(BasicController pController, String pHelpId, String pName, DanUserAuthorization pRecht)
	{
		iController = pController;
		iHelpId = pHelpId;
		iName = pName;
		iRecht = pRecht;
	}

	/**
	 * @return der Name, bei einer geöffneten Maske mit dem aktuellen Objekt ("Name - Objekt")
	 */
	public String getName()
	{
		BusinessObject lObject = iController == null ? null : iController.getCurrentBusinessObject();
		if (lObject != null && lObject.getId() != null)
		{
			return iName + " - " + (lObject instanceof Person ? ((Person)lObject).getNachnameVorname() : lObject.toString());
		}
		return iName;
	}

	public String getHelpId()
	{
		return iHelpId;
	}

	public DanUserAuthorization getRecht()
	{
		return iRecht;
	}
}
