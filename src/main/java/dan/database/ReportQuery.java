package dan.database;

import dan.application.Application;
import dan.exceptionHandling.DanValidationException;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Pruefungen fuer Auswertungen.
 */
public class ReportQuery
{
	private ReportQuery()
	{
	}

	/**
	 * Bricht ab, wenn der angemeldete Benutzer die Daten der Tabelle nicht lesen darf.
	 * @throws DanValidationException ohne Leserecht
	 */
	public static void checkReadRights(Class<? extends BusinessObject> pKlasse) throws DanValidationException
	{
		if (!Application.hasReadRights(BusinessObject.getTableDescription(pKlasse).getReadRights()))
		{
			throw new DanValidationException("Keine Berechtigung zum Lesen von " + BusinessObject.getTableDescription(pKlasse).getDisplayName() + ".");
		}
	}
}
