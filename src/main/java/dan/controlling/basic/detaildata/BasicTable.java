package dan.controlling.basic.detaildata;

import dan.controlling.basic.BasicController;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Die Tabelle (Business-Object-Klasse), an deren Spalten die Elemente eines Panels gebunden sind.
 */
public class BasicTable
{
	private final Class<? extends BusinessObject> iKlasse;

	/**
	 * @param pController der Controller der Maske
	 */
	public BasicTable(BasicController pController, Class<? extends BusinessObject> pKlasse)
	{
		iKlasse = pKlasse;
	}

	public Class<? extends BusinessObject> getBusinessObjectClass()
	{
		return iKlasse;
	}

	public TableDescription getTableDescription()
	{
		return BusinessObject.getTableDescription(iKlasse);
	}

	/**
	 * @return die Spalte, null wenn die Tabelle sie nicht hat
	 */
	public ColumnDescription getColumn(String pColumn)
	{
		return pColumn == null ? null : getTableDescription().getColumn(pColumn);
	}

	/**
	 * Beschriftung der Spalte; ohne Spalte ihr Name.
	 */
	public String getDisplayName(String pColumn)
	{
		ColumnDescription lColumn = getColumn(pColumn);
		return lColumn == null ? pColumn : lColumn.getDisplayName();
	}

	/**
	 * Ein neues, leeres Objekt der Tabelle.
	 */
	public BusinessObject createBusinessObject() throws Exception
	{
		return iKlasse.getDeclaredConstructor().newInstance();
	}
}
