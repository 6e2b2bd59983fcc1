/*
 * Maps the BETTENBELEGUNGEN table, where each row ties a Bewohner to a Bett for a period from
 * BEBE_BELEGT_VON to BEBE_BELEGT_BIS, and reads such rows back. getTableDescription builds the
 * column and index metadata that the persistence layer uses. The typed getters cast stored values,
 * and reference columns return the referenced business objects. All three public searches pass
 * through the private query method, which adds the cancellation filter, the period restriction and
 * the newest-first order to the caller's condition on bed or resident.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Belegung eines Betts durch einen Bewohner von/bis.
 */
public class Bettenbelegung extends BusinessObject
{
	public static final String BETTENBELEGUNGEN = "BETTENBELEGUNGEN";
	public static final String BEBE_PERSCLIENT_ID = "BEBE_PERSCLIENT_ID";
	public static final String BEBE_BETT_ID = "BEBE_BETT_ID";
	public static final String BEBE_BELEGT_VON = "BEBE_BELEGT_VON";
	public static final String BEBE_BELEGT_BIS = "BEBE_BELEGT_BIS";
	public static final String BEBE_STORNIERT_KZ = "BEBE_STORNIERT_KZ";

	public Bettenbelegung()
	{
		super();
	}

	public Bettenbelegung(Long pId)
	{
		super(pId);
	}

	protected Bettenbelegung(Bettenbelegung pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Bettenbelegung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BETTENBELEGUNGEN, StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN, "bewohner", "onlyItem.bettenbelegung");
		ColumnDescription lColumn;
		lTable.setAlias("BEBE");
		lTable.setCorrespondingClass(Bettenbelegung.class);
		// Indexes the resident column, which is the column queryBettenbelegungenKomplett filters
		// on.
		IndexDescription lIndex = new IndexDescription("BEBE_PERS_IND");
		lIndex.addColumnName(BEBE_PERSCLIENT_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(BEBE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(BEBE_BETT_ID, lTable, false, 15, Bett.class, "label.bett"));
		lTable.addColumn(new ColumnDescription(BEBE_BELEGT_VON, lTable, false, DanDate.class, "label.belegtVon"));
		lTable.addColumn(new ColumnDescription(BEBE_BELEGT_BIS, lTable, true, DanDate.class, "label.belegtBis"));
		lColumn = new ColumnDescription(BEBE_STORNIERT_KZ, lTable, false, Boolean.class, true);
		// A new booking with no explicit value is stored as not cancelled, so query still includes
		// it.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(BEBE_PERSCLIENT_ID);
	}

	public Bett getBett()
	{
		return (Bett) getValue(BEBE_BETT_ID);
	}

	public DanDate getBelegtVon()
	{
		return (DanDate) getValue(BEBE_BELEGT_VON);
	}

	public DanDate getBelegtBis()
	{
		return (DanDate) getValue(BEBE_BELEGT_BIS);
	}

	public Boolean getStorniert()
	{
		return (Boolean) getValue(BEBE_STORNIERT_KZ);
	}
	/**
	 * Search shared by the public methods. pWhere is the caller's condition on bed or resident.
	 * pKomplett adds join queries from the bed column to Bett and from Bett.BETT_WOEI_ID to
	 * Wohneinheit, so results load together with their bed and its unit.
	 */
	private static ArrayList<Bettenbelegung> query(String pWhere, DanDate pVon, DanDate pBis, boolean pKomplett) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Bettenbelegung.class);
		if (pKomplett)
		{
			QueryDefinition lBett = new QueryDefinition(Bett.class);
			lBett.addJoinQuery(Bett.BETT_WOEI_ID, new QueryDefinition(Wohneinheit.class));
			lQuery.addJoinQuery(BEBE_BETT_ID, lBett);
		}
		// pWhere is appended with AND, so it must be a complete condition on its own. Cancelled
		// rows are dropped, and the formatter's date-time range clause compares BELEGT_VON and
		// BELEGT_BIS against pVon and pBis.
		lQuery.setWhereClause(pWhere + " AND " + lFormat.formatWhereBoolean(BEBE_STORNIERT_KZ, Boolean.FALSE)
				+ " AND " + lFormat.formatWhereDateTimeBetween(Bettenbelegung.class, BEBE_BELEGT_VON, BEBE_BELEGT_BIS, pVon, pBis, false, true));
		// Sorting by start date in descending order puts the most recent booking at index 0 of the
		// returned list.
		lQuery.setOrderByClause(" ORDER BY " + BEBE_BELEGT_VON + " DESC");
		return lQuery.executeQuery();
	}

	/** Nicht stornierte Belegungen im Zeitraum von Betten der Wohngruppe. */

	public static ArrayList<Bettenbelegung> queryBettenbelegungen(Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis) throws Exception
	{
		// Beds are matched through a subquery that returns the ids of every Bett whose Wohneinheit
		// has WOEI_WOGR_ID equal to the given Wohngruppe. A booking therefore counts when its bed
		// is in any unit of that group.
		return query(BEBE_BETT_ID + " IN ( SELECT " + Bett.BETT_ID + " FROM " + Bett.BETTEN + ", " + Wohneinheit.WOHNEINHEITEN
				+ " WHERE " + Bett.BETT_WOEI_ID + " = " + Wohneinheit.WOEI_ID + " AND " + BusinessObjectUtil.getFormat().formatWhereLong(Wohneinheit.WOEI_WOGR_ID, pWohngruppe) + " ) ", pVon, pBis, false);
	}

	/** Nicht stornierte Belegungen im Zeitraum von Betten des Wohnbereichs. */

	public static ArrayList<Bettenbelegung> queryBettenbelegungen(Wohnbereich pWohnbereich, DanDate pVon, DanDate pBis) throws Exception
	{
		// Works like the Wohngruppe variant with one more hop, from Bett to Wohneinheit to
		// Wohngruppe. It keeps beds whose group has WOGR_WOBE_ID equal to the given Wohnbereich.
		return query(BEBE_BETT_ID + " IN ( SELECT " + Bett.BETT_ID + " FROM " + Bett.BETTEN + ", " + Wohneinheit.WOHNEINHEITEN + ", " + Wohngruppe.WOHNGRUPPEN
				+ " WHERE " + Bett.BETT_WOEI_ID + " = " + Wohneinheit.WOEI_ID + " AND " + Wohneinheit.WOEI_WOGR_ID + " = " + Wohngruppe.WOGR_ID
				+ " AND " + BusinessObjectUtil.getFormat().formatWhereLong(Wohngruppe.WOGR_WOBE_ID, pWohnbereich) + " ) ", pVon, pBis, false);
	}

	/** Nicht stornierte Belegungen der Bewohner im Zeitraum mit Bett und Wohneinheit, die juengste zuerst. */

	public static ArrayList<Bettenbelegung> queryBettenbelegungenKomplett(ArrayList<Bewohner> pBewohnerListe, DanDate pVon, DanDate pBis) throws Exception
	{
		// The resident list becomes an IN condition on BEBE_PERSCLIENT_ID, and the final true
		// requests the joined Bett and Wohneinheit.
		return query(BusinessObjectUtil.getFormat().formatWhereInLong(BEBE_PERSCLIENT_ID, pBewohnerListe, ""), pVon, pBis, true);
	}
}
