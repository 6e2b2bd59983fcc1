/*
 * Loads all Mandant rows once per cache instance and answers lookups from that list. getMandanten
 * runs an unfiltered query on first use and keeps the result. findMandant and getMastermandant
 * both scan this list, so the same instance does not see later changes in the database.
 */
package dan.stammdaten.businessObjects.transmandant;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Mandant;

import java.util.ArrayList;

/**
 * Die Mandanten der Datenbank, einmal je Verbindung gelesen.
 */
public class MandantenCache
{
	private ArrayList<Mandant> iMandanten;

	private ArrayList<Mandant> getMandanten(DanConnection pDanConnection) throws Exception
	{
		if (iMandanten == null)
		{
			QueryDefinition lQuery = new QueryDefinition(Mandant.class);
			// Lifts the where-clause requirement, so every Mandant row is read.
			lQuery.setNeedsAWhereClause(false);
			iMandanten = lQuery.executeQuery(pDanConnection);
		}
		return iMandanten;
	}

	/** Vollstaendig gelesener Mandant zur Id von pMandant */
	public Mandant findMandant(Mandant pMandant, DanConnection pDanConnection) throws Exception
	{
		for (Mandant lMandant : getMandanten(pDanConnection))
		{
			if (lMandant.equals(pMandant))
			{
				return lMandant;
			}
		}
		// If no cached Mandant equals pMandant, the argument itself is returned unchanged rather
		// than null.
		return pMandant;
	}

	/** Der Mastermandant oder null */
	public Mandant getMastermandant(DanConnection pDanConnection) throws Exception
	{
		for (Mandant lMandant : getMandanten(pDanConnection))
		{
			// Boolean.TRUE.equals treats a null flag as false; the first match in query order is
			// returned.
			if (Boolean.TRUE.equals(lMandant.getIstMastermandant()))
			{
				return lMandant;
			}
		}
		return null;
	}
}
