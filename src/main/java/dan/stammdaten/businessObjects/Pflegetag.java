/*
 * Stores a day on which a resident is cared for, and loads those days for a group of residents
 * over a date range. queryPflegetageGemerget reads the rows sorted by resident and date, then
 * keeps one row per resident and day. The merge depends on that sort.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Tag, an dem ein (Tagespflege-)Gast betreut wird.
 */
public class Pflegetag extends BusinessObject
{
	public static final String PFLEGETAG = "PFLEGETAG";
	public static final String PFTA_PERSCLIENT_ID = "PFTA_PERSCLIENT_ID";
	public static final String PFTA_DATUM = "PFTA_DATUM";

	public Pflegetag()
	{
		super();
	}

	public Pflegetag(Long pId)
	{
		super(pId);
	}

	protected Pflegetag(Pflegetag pPflegetag)
	{
		super(pPflegetag);
	}

	@Override
	public Object clone()
	{
		return new Pflegetag(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PFLEGETAG, (StatPflegeRechte) null, "pflegedok", "onlyItem.pflegetag");
		lTable.setAlias("PFTA");
		lTable.setCorrespondingClass(Pflegetag.class);
		lTable.addColumn(new ColumnDescription(PFTA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(PFTA_DATUM, lTable, false, DanDate.class, true));
		return lTable;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(PFTA_PERSCLIENT_ID);
	}

	public DanDate getDatum()
	{
		return (DanDate) getValue(PFTA_DATUM);
	}

	/**
	 * Pflegetage der Bewohner im Zeitraum (Grenzen eingeschlossen), nach Bewohner und Datum sortiert;
	 * mehrere Eintraege eines Bewohners am selben Tag werden zu einem zusammengefasst.
	 */
	public static ArrayList<Pflegetag> queryPflegetageGemerget(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Pflegetag.class);
		lQuery.setWhereClause(lFormat.formatWhereDateTimeBetween(PFTA_DATUM, pVon, pBis, false, true));
		// This sort by resident, then date, is required. The merge below compares each row only
		// with the last row it kept, so without the sort duplicates that are not adjacent would
		// survive.
		lQuery.setOrderByClause(" ORDER BY " + PFTA_PERSCLIENT_ID + ", " + PFTA_DATUM);
		ArrayList<Pflegetag> lListe = lQuery.executeQuery(PFTA_PERSCLIENT_ID, pBewohner);
		ArrayList<Pflegetag> lGemerget = new ArrayList<>();
		Pflegetag lLetzter = null;
		for (Pflegetag lTag : lListe)
		{
			// A row is kept if it is the first row, belongs to a different resident than the last
			// kept row, or has a strictly later date. For example, resident A with rows on days 3,
			// 3 and 4 gives days 3 and 4; the second day-3 row is dropped.
			if (lLetzter == null || !lLetzter.getBewohner().equals(lTag.getBewohner()) || lTag.getDatum().isGreaterThan(lLetzter.getDatum()))
			{
				lGemerget.add(lTag);
				lLetzter = lTag;
			}
		}
		return lGemerget;
	}
}
