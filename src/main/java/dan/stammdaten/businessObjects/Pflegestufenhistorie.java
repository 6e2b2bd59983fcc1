/*
 * Records which care level a resident had over a validity period and answers queries over those
 * records. Every query method goes through createQuery, which joins the care level, leaves out
 * cancelled rows and sorts by start date. getPflegestufenhistorieVon reduces a one-day query to
 * its last row. queryPflegestufenhistorieBewohner runs a single query for many residents and
 * groups the rows by resident id. The cancelled flag defaults to false, so a new row appears in
 * these queries unless it is cancelled.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Pflegestufe bzw. Pflegegrad eines Bewohners in einem Gueltigkeitszeitraum.
 */
public class Pflegestufenhistorie extends BusinessObject
{
	public static final String PFLEGESTUFEN_HIST = "PFLEGESTUFEN_HIST";
	public static final String PFLH_PERSCLIENT_ID = "PFLH_PERSCLIENT_ID";
	public static final String PFLH_PFST_ID = "PFLH_PFST_ID";
	public static final String PFLH_GUELTIG_VON = "PFLH_GUELTIG_VON";
	public static final String PFLH_GUELTIG_BIS = "PFLH_GUELTIG_BIS";
	public static final String PFLH_STORNIERT_KZ = "PFLH_STORNIERT_KZ";
	public static final String PFLH_ZZ_TIMESTAMP = "PFLH_ZZ_TIMESTAMP";

	public Pflegestufenhistorie()
	{
		super();
	}

	public Pflegestufenhistorie(Long pId)
	{
		super(pId);
	}

	protected Pflegestufenhistorie(Pflegestufenhistorie pHistorie)
	{
		super(pHistorie);
	}

	@Override
	public Object clone()
	{
		return new Pflegestufenhistorie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PFLEGESTUFEN_HIST, StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN, "bewohner", "onlyItem.pflegestufenhistorie");
		ColumnDescription lColumn = null;
		lTable.setAlias("PFLH");
		lTable.setCorrespondingClass(Pflegestufenhistorie.class);
		// The resident id is indexed, and every query below filters on that column.
		IndexDescription lIndex = new IndexDescription("PFLH_CLIENT_IND");
		lIndex.addColumnName(PFLH_PERSCLIENT_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(PFLH_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lColumn = new ColumnDescription(PFLH_PFST_ID, lTable, false, 15, Pflegestufe.class, "label.pflegestufe");
		lColumn.setIsBewohnerRefreshRelevant(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(PFLH_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(PFLH_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		lColumn = new ColumnDescription(PFLH_STORNIERT_KZ, lTable, false, Boolean.class, "label.storniert");
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(PFLH_ZZ_TIMESTAMP, lTable, true, DanDate.class, false);
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(PFLH_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(PFLH_PERSCLIENT_ID, pBewohner);
	}

	public Pflegestufe getPflegestufe()
	{
		return (Pflegestufe) getValue(PFLH_PFST_ID);
	}

	public void setPflegestufe(Pflegestufe pPflegestufe)
	{
		setValue(PFLH_PFST_ID, pPflegestufe);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(PFLH_GUELTIG_VON);
	}

	public void setGueltigVon(DanDate pDatum)
	{
		setValue(PFLH_GUELTIG_VON, pDatum);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(PFLH_GUELTIG_BIS);
	}

	/** Abfrage der nicht stornierten Historien mit gelesener Pflegestufe, nach Beginn sortiert */
	private static QueryDefinition createQuery(String pWhere) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Pflegestufenhistorie.class);
		// Joining the care level loads it together with each history row. That is why
		// queryPflegestufenhistorieBewohner can read getPflegestufe().getTyp() directly from the
		// result.
		lQuery.addJoinQuery(PFLH_PFST_ID, new QueryDefinition(Pflegestufe.class));
		// pWhere is joined with AND and no parentheses, so it must not contain a top-level OR.
		// Both callers pass only AND-joined terms.
		lQuery.setWhereClause(pWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean(PFLH_STORNIERT_KZ, Boolean.FALSE));
		// The callers rely on this ascending start order: getPflegestufenhistorieVon takes the
		// last row, and the per-resident lists keep the same order.
		lQuery.setOrderByClause(" ORDER BY " + PFLH_GUELTIG_VON);
		return lQuery;
	}

	/** Die am Stichtag gueltige Historie des Bewohners oder null. */
	public static Pflegestufenhistorie getPflegestufenhistorieVon(Long pBewohnerId, DanDate pStichtag) throws Exception
	{
		// Passing the day as both bounds turns the overlap query into a query for that single day.
		ArrayList<Pflegestufenhistorie> lListe = queryPflegestufen(pBewohnerId, pStichtag, pStichtag);
		// Because the rows are sorted ascending, the last row is the one that started latest. For
		// example, rows starting on day 1 and day 60 that both cover day 75 return the day-60 row.
		// An empty result gives null.
		return lListe.isEmpty() ? null : lListe.get(lListe.size() - 1);
	}

	/** Die Historien des Bewohners, die sich mit dem Zeitraum ueberschneiden. */
	public static ArrayList<Pflegestufenhistorie> queryPflegestufen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// Uses the shared default formatter and runs without an explicit connection. The resident
		// filter is ANDed with the validity range test, which receives the same two flags as the
		// bulk query below.
		return createQuery(lFormat.formatWhereLong(PFLH_PERSCLIENT_ID, pBewohnerId) + " AND "
						+ lFormat.formatWhereDateTimeBetween(Pflegestufenhistorie.class, PFLH_GUELTIG_VON, PFLH_GUELTIG_BIS, pVon, pBis, false, true)).executeQuery();
	}

	/**
	 * Die Historien der Bewohner im Zeitraum je Bewohner-Id, nur Pflegestufen des Typs (null: alle).
	 */
	public static Hashtable<Long, ArrayList<Pflegestufenhistorie>> queryPflegestufenhistorieBewohner(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis,
					PflegestufenTyp pTyp) throws Exception
	{
		Hashtable<Long, ArrayList<Pflegestufenhistorie>> lMap = new Hashtable<>();
		// A null or empty resident list returns an empty map without querying the database.
		if (pBewohner == null || pBewohner.isEmpty())
		{
			return lMap;
		}
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = createQuery(lFormat.formatWhereDateTimeBetween(Pflegestufenhistorie.class, PFLH_GUELTIG_VON, PFLH_GUELTIG_BIS, pVon, pBis, false, true));
		// The resident list goes to executeQuery together with the resident id column, so one
		// query serves all the residents instead of one query each.
		ArrayList<Pflegestufenhistorie> lListe = lQuery.executeQuery(PFLH_PERSCLIENT_ID, pBewohner);
		for (Pflegestufenhistorie lHistorie : lListe)
		{
			// The type filter runs in Java after the query, so rows of other types are still read;
			// a null pTyp keeps every row. equals is called on pTyp, so a care level whose type is
			// null is dropped.
			if (pTyp == null || pTyp.equals(lHistorie.getPflegestufe().getTyp()))
			{
				// A resident without matching rows gets no key, so callers must expect a missing
				// entry rather than an empty list. Each list keeps the ascending start order of
				// the query.
				lMap.computeIfAbsent(lHistorie.getBewohner().getId(), pKey -> new ArrayList<>()).add(lHistorie);
			}
		}
		return lMap;
	}
}
