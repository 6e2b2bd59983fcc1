package dan.database.batch.zippzappinterface.schnittstelleID87361;

import dan.database.implementation.UpdateReturn;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.logging.DanLogger;

/**
 * STAND-IN for the external ZippZapp interface (customer interface 87361), which is not installed on this machine.
 * <p>
 * The real interface stamps inserted and changed persons so that ZippZapp picks them up. Without ZippZapp there is no
 * one to pick them up: the stand-in only logs the change. The program calls it only while CustomID87361 is active.
 */
public class SchnittstelleID87361_ZippZapp
{
	private SchnittstelleID87361_ZippZapp()
	{
	}

	public static void setZippZappTimestampInsert(Person pPerson, TransactionParameter pTransPara, TransactionIdentification pInsert)
	{
		DanLogger.getLogger().debug("ZippZapp (Stellvertreter): neue Person " + pPerson.getId() + " nicht weitergegeben");
	}

	public static void setZippZappTimestampUpdate(Person pPerson, Person pAltePerson, TransactionParameter pTransPara, UpdateReturn pUpdate)
	{
		DanLogger.getLogger().debug("ZippZapp (Stellvertreter): geaenderte Person " + pPerson.getId() + " nicht weitergegeben");
	}
}
