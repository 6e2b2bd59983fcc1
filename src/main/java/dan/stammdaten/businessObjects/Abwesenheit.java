/*
 * Describes the ABWESENHEITEN table of resident absences, with from and until values that keep the
 * time, and runs two queries on it. Both queries share getWhere, which drops cancelled rows and
 * matches each absence's ABWE_VON/ABWE_BIS span against a requested period using the formatter's
 * date-time between clause. Each query method puts a resident filter in front of that shared
 * condition. isAbwesenheitExists checks one resident at one point in time, while
 * queryAbwesenheitDateDanTouch returns full rows for a list of residents and a range.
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
 * Abwesenheit eines Bewohners von/bis (mit Uhrzeit), ggf. mit Aufenthaltsort und Grund.
 */
public class Abwesenheit extends BusinessObject
{
	public static final String ABWESENHEITEN = "ABWESENHEITEN";
	public static final String ABWE_PERSCLIENT_ID = "ABWE_PERSCLIENT_ID";
	public static final String AUFENTHALTSORT_ID = "AUFENTHALTSORT_ID";
	public static final String ABWE_VON = "ABWE_VON";
	public static final String ABWE_BIS = "ABWE_BIS";
	public static final String ABWE_GRUND = "ABWE_GRUND";
	public static final String ABWE_STORNIERT_KZ = "ABWE_STORNIERT_KZ";

	public Abwesenheit()
	{
		super();
	}

	public Abwesenheit(Long pId)
	{
		super(pId);
	}

	protected Abwesenheit(Abwesenheit pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Abwesenheit(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ABWESENHEITEN, StatPflegeRechte.TAB_BEWOHNER_ABWESENHEITEN, "bewohner", "onlyItem.abwesenheit");
		ColumnDescription lColumn;
		lTable.setAlias("ABWE");
		lTable.setCorrespondingClass(Abwesenheit.class);
		lTable.addColumn(new ColumnDescription(ABWE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(AUFENTHALTSORT_ID, lTable, true, 15, Person.class, "label.aufenthaltsort"));
		lColumn = new ColumnDescription(ABWE_VON, lTable, false, DanDate.class, "label.abwesendVon");
		// Both bounds keep the time of day as well as the date, so an absence can start or end
		// partway through a day.
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(ABWE_BIS, lTable, true, DanDate.class, "label.abwesendBis");
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(ABWE_GRUND, lTable, true, 254, String.class, "label.abwesenheitsgrund"));
		lColumn = new ColumnDescription(ABWE_STORNIERT_KZ, lTable, false, Boolean.class, true);
		// New absences start as not cancelled, which matches the false test in getWhere.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(ABWE_PERSCLIENT_ID);
	}
	/**
	 * Builds the condition both queries share: the cancelled flag must be false, joined by AND
	 * with the formatter's between clause over ABWE_VON and ABWE_BIS. The two true flags are
	 * passed to the formatter unchanged.
	 */
	private static String getWhere(DatabaseFormatter pFormat, DanDate pVon, DanDate pBis) throws Exception
	{
		return pFormat.formatWhereBoolean(ABWE_STORNIERT_KZ, Boolean.FALSE)
				+ " AND " + pFormat.formatWhereDateTimeBetween(Abwesenheit.class, ABWE_VON, ABWE_BIS, pVon, pBis, true, true);
	}

	/** Ist der Bewohner zum Stichtag abwesend? */

	public static Boolean isAbwesenheitExists(Bewohner pBewohner, DanDate pStichtag) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Abwesenheit.class);
		lQuery.addWantedColumn(ABWE_VON);
		// The key date is passed as both start and end of the period, so the between clause tests
		// that single point in time against each absence of the resident.
		lQuery.setWhereClause(lFormat.formatWhereLong(ABWE_PERSCLIENT_ID, pBewohner) + " AND " + getWhere(lFormat, pStichtag, pStichtag));
		// Only ABWE_VON is fetched because the method uses nothing but whether the result is
		// empty. One matching row is enough to return TRUE.
		return Boolean.valueOf(!lQuery.executeQuery().isEmpty());
	}

	/** Nicht stornierte Abwesenheiten der Bewohner, die sich mit dem Zeitraum ueberschneiden. */

	public static ArrayList<Abwesenheit> queryAbwesenheitDateDanTouch(ArrayList<Bewohner> pBewohnerListe, DanDate pVon, DanDate pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Abwesenheit.class);
		lQuery.setWhereClause(lFormat.formatWhereInLong(ABWE_PERSCLIENT_ID, pBewohnerListe, "") + " AND " + getWhere(lFormat, pVon, pBis));
		// Results are sorted by start, so callers get each resident's absences in time order,
		// mixed across all residents in the list.
		lQuery.setOrderByClause(" ORDER BY " + ABWE_VON);
		return lQuery.executeQuery();
	}
}
