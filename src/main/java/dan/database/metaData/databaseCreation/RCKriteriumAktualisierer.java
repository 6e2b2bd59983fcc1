package dan.database.metaData.databaseCreation;

import dan.stammdaten.businessObjects.risicare.RCKriterium;
import dan.stammdaten.businessObjects.TransactionHandler;

import java.util.ArrayList;

/**
 * Gleicht die Risicare-Kriterien des aktuellen Mandanten mit den Kriterien des Programms ab. Ohne
 * installiertes Risicare gibt es keine Kriterien und nichts zu tun.
 */
public class RCKriteriumAktualisierer
{
	private final DatabaseManipulator		iUpdate;
	private final ArrayList<RCKriterium>	iKriterien;

	public RCKriteriumAktualisierer(DatabaseManipulator pUpdate, ArrayList<RCKriterium> pKriterien)
	{
		iUpdate = pUpdate;
		iKriterien = pKriterien;
	}

	public void start() throws Exception
	{
		if (iKriterien == null || iKriterien.isEmpty())
		{
			iUpdate.print("      keine RC-Kriterien abzugleichen");
			return;
		}
		iUpdate.print("      " + iKriterien.size() + " RC-Kriterien speichern");
		TransactionHandler.save(iKriterien);
	}
}
