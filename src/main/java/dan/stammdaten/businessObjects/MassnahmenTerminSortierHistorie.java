/*
 * Stores, per resident and per Massnahmentermin, a sort offset together with a validity period.
 * getTableDescription declares the five columns. The typed getters read them back from the generic
 * value store. queryMassnahmenTermine loads all rows of one resident in a single query and groups
 * them by the appointment they refer to.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Bewohnerbezogene Sortierung (Offset) eines Massnahmentermins mit Gueltigkeitszeitraum.
 */
public class MassnahmenTerminSortierHistorie extends BusinessObject
{
	/**
	 * Table name, then the column names that the table description and the getters must use
	 * identically.
	 */
	public static final String MASSNAHMEN_TERMIN_SORT_HIST = "MASSNAHMEN_TERMIN_SORT_HIST";
	public static final String MTSH_PERSCLIENT_ID = "MTSH_PERSCLIENT_ID";
	public static final String MTSH_MATE_ID = "MTSH_MATE_ID";
	public static final String MTSH_OFFSET = "MTSH_OFFSET";
	public static final String MTSH_GUELTIG_VON = "MTSH_GUELTIG_VON";
	public static final String MTSH_GUELTIG_BIS = "MTSH_GUELTIG_BIS";

	public MassnahmenTerminSortierHistorie()
	{
		super();
	}

	public MassnahmenTerminSortierHistorie(Long pId)
	{
		super(pId);
	}

	protected MassnahmenTerminSortierHistorie(MassnahmenTerminSortierHistorie pMassnahmenTerminSortierHistorie)
	{
		super(pMassnahmenTerminSortierHistorie);
	}

	@Override
	public Object clone()
	{
		return new MassnahmenTerminSortierHistorie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(MASSNAHMEN_TERMIN_SORT_HIST, (StatPflegeRechte) null, "pflegedok", "onlyItem.massnahmenTerminSortierHistorie");
		lTable.setAlias("MTSH");
		lTable.setCorrespondingClass(MassnahmenTerminSortierHistorie.class);
		lTable.addColumn(new ColumnDescription(MTSH_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(MTSH_MATE_ID, lTable, false, 15, MassnahmenTermin.class, true));
		// The offset is a Long of at most 5 digits.
		lTable.addColumn(new ColumnDescription(MTSH_OFFSET, lTable, false, 5, Long.class, true));
		lTable.addColumn(new ColumnDescription(MTSH_GUELTIG_VON, lTable, false, DanDate.class, true));
		// Only the end of validity is declared nullable here. That matches getGueltigBisEndOfDay
		// treating null as an open period.
		lTable.addColumn(new ColumnDescription(MTSH_GUELTIG_BIS, lTable, true, DanDate.class, true));
		return lTable;
	}

	/**
	 * The cast assumes the stored value for MTSH_MATE_ID is a MassnahmenTermin, as the column type
	 * declares.
	 */
	public MassnahmenTermin getMassnahmenTermin()
	{
		return (MassnahmenTermin) getValue(MTSH_MATE_ID);
	}

	public Long getOffset()
	{
		return (Long) getValue(MTSH_OFFSET);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(MTSH_GUELTIG_VON);
	}

	/** Ende des letzten gueltigen Tages; null bei offener Gueltigkeit. */
	public DanDate getGueltigBisEndOfDay()
	{
		DanDate lBis = (DanDate) getValue(MTSH_GUELTIG_BIS);
		// Moving the end to the end of its day lets a caller compare timestamps against the whole
		// last day. A time later that same day still counts as inside the period.
		return lBis == null ? null : lBis.getEndOfDay();
	}

	/** Alle Sortierungen des Bewohners je Massnahmentermin, jeweils nach Gueltig-Von sortiert. */
	public static Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> queryMassnahmenTermine(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(MassnahmenTerminSortierHistorie.class);
		// The filter is built by the connection's formatter from the resident, so only that
		// resident's rows come back.
		lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(MTSH_PERSCLIENT_ID, pBewohner));
		// The database sort by start date is what keeps each grouped list in start order.
		// groupingBy with toList preserves the encounter order of the stream.
		lQuery.setOrderByClause(" ORDER BY " + MTSH_GUELTIG_VON);
		ArrayList<MassnahmenTerminSortierHistorie> lListe = lQuery.executeQuery(pDanConnection);
		// Rows share a list only when their getMassnahmenTermin values are equal under equals and
		// hashCode. A row whose reference is null would make groupingBy throw a
		// NullPointerException. An empty result gives an empty map.
		return lListe.stream().collect(Collectors.groupingBy(MassnahmenTerminSortierHistorie::getMassnahmenTermin, HashMap::new, Collectors.toList()));
	}
}
