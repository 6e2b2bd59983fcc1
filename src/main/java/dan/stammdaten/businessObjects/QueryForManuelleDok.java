package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;

/**
 * Die vorbereitete Abfrage der Aufnahmehistorien fuer die manuelle Dokumentation und die mit ihr
 * verbundene (gejointe) Abfrage der Bewohner.
 */
class QueryForManuelleDok
{
	final QueryDefinition aufnahmeQuery;
	final QueryDefinition bewohnerQuery;

	QueryForManuelleDok(QueryDefinition pAufnahmeQuery, QueryDefinition pBewohnerQuery)
	{
		aufnahmeQuery = pAufnahmeQuery;
		bewohnerQuery = pBewohnerQuery;
	}
}
