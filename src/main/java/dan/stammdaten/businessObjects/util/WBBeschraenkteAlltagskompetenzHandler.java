/*
 * Reads the §45a history of all given residents in one query in the constructor and keeps the IDs
 * of those with an entry valid on the key date. isBeschraenkteAlltagskompetenz then only looks up
 * that set, so it answers only for residents in the original list and at that key date.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.SGBXI_45A_Historie;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Stellt fuer eine Liste von Bewohnern in einer Abfrage fest, wer zum Stichtag eine eingeschraenkte
 * Alltagskompetenz (Eintrag der Historie nach §45a SGB XI) hat.
 */
public class WBBeschraenkteAlltagskompetenzHandler
{
	/**
	 * IDs of the residents whose history entry covers the key date; it is filled only in the
	 * constructor.
	 */
	private final HashSet<Long> iBewohnerIds = new HashSet<>();

	public WBBeschraenkteAlltagskompetenzHandler(ArrayList<Bewohner> pBewohnerListe, DanDate pStichtag) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(SGBXI_45A_Historie.class);
		// Limits the query to history rows whose resident foreign key is one of the listed
		// residents.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereInLong("XI45_PERSCLIENT_ID", pBewohnerListe, ""));
		ArrayList<SGBXI_45A_Historie> lHistorien = lQuery.executeQuery();
		for (SGBXI_45A_Historie lHistorie : lHistorien)
		{
			DanDate lBis = lHistorie.getGueltigBis();
			// The end date is moved to the end of its day so that a key date with a time on the
			// last valid day still counts. A null end date is passed on unchanged.
			if (DanDate.liegtZwischen(pStichtag, lHistorie.getGueltigVon(), lBis == null ? null : lBis.getEndOfDay()))
			{
				// The foreign key value is read as a BusinessObject, and its ID is collected.
				iBewohnerIds.add(((BusinessObject) lHistorie.getValue("XI45_PERSCLIENT_ID")).getId());
			}
		}
	}

	public boolean isBeschraenkteAlltagskompetenz(Bewohner pBewohner)
	{
		// A null resident yields false.
		return pBewohner != null && iBewohnerIds.contains(pBewohner.getId());
	}
}
