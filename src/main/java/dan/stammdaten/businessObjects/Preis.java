/*
 * Stores the amount of a service for a validity period and finds the amount that is valid on a
 * given day. queryPreis filters by service id and day, sorts by start date descending and returns
 * the first row. Among overlapping periods, the one that starts latest therefore wins.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Money;

import java.util.ArrayList;

/**
 * Preis einer Leistung in einem Gueltigkeitszeitraum.
 */
public class Preis extends BusinessObject
{
	public static final String PREISE = "PREISE";
	public static final String PREI_LEIS_ID = "PREI_LEIS_ID";
	public static final String PREI_GUELTIG_VON = "PREI_GUELTIG_VON";
	public static final String PREI_GUELTIG_BIS = "PREI_GUELTIG_BIS";
	public static final String PREI_BETRAG = "PREI_BETRAG";

	public Preis()
	{
		super();
	}

	public Preis(Long pId)
	{
		super(pId);
	}

	protected Preis(Preis pPreis)
	{
		super(pPreis);
	}

	@Override
	public Object clone()
	{
		return new Preis(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PREISE, StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN, "leistungen", "onlyItem.preis");
		lTable.setAlias("PREI");
		lTable.setCorrespondingClass(Preis.class);
		// queryPreis filters on this indexed service id column.
		IndexDescription lIndex = new IndexDescription("PREI_LEIS_IND");
		lIndex.addColumnName(PREI_LEIS_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(PREI_LEIS_ID, lTable, false, 15, Leistung.class, true));
		lTable.addColumn(new ColumnDescription(PREI_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(PREI_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		ColumnDescription lColumn = new ColumnDescription(PREI_BETRAG, lTable, false, 10, Money.class, "label.preis");
		// The amount column keeps two decimal places within its width of 10.
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public Money getBetrag()
	{
		return (Money) getValue(PREI_BETRAG);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(PREI_GUELTIG_VON);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(PREI_GUELTIG_BIS);
	}

	/** Der am Stichtag gueltige Preis der Leistung oder null. */
	public static Preis queryPreis(Long pLeistungId, DanDate pStichtag) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Preis.class);
		lQuery.setWhereClause(lFormat.formatWhereLong(PREI_LEIS_ID, pLeistungId) + " AND "
						+ lFormat.formatWhereDateTimeBetween(Preis.class, PREI_GUELTIG_VON, PREI_GUELTIG_BIS, pStichtag, pStichtag, false, true));
		// A descending start date puts the latest-starting match first. For example, periods
		// starting on day 1 and day 100 that both cover day 150 return the day-100 price.
		lQuery.setOrderByClause(" ORDER BY " + PREI_GUELTIG_VON + " DESC");
		ArrayList<Preis> lListe = lQuery.executeQuery();
		// An empty result gives null, so callers must handle a service that has no price on that
		// day.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
