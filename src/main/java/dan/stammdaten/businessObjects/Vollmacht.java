/*
 * Maps the VOLLMACHTEN table: each power of attorney belongs to one AngehoerigenBeziehung through
 * VOLL_CLAN_ID and has a name, a remark and optional validity dates. Access is tied to the
 * relatives right. queryGueltigeVollmachten returns those valid today for a given list of
 * relations.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;

/**
 * Vollmacht, die ein Bewohner einem Angehoerigen erteilt hat, mit Gueltigkeitszeitraum.
 */
public class Vollmacht extends BusinessObject
{
	/**
	 * Table and column names; the validity query below writes two of them straight into SQL.
	 */
	public static final String VOLLMACHTEN = "VOLLMACHTEN";
	public static final String VOLL_CLAN_ID = "VOLL_CLAN_ID";
	public static final String VOLL_BEZEICHNUNG = "VOLL_BEZEICHNUNG";
	public static final String VOLL_BEMERKUNG = "VOLL_BEMERKUNG";
	public static final String VOLL_GUELTIG_VON = "VOLL_GUELTIG_VON";
	public static final String VOLL_GUELTIG_BIS = "VOLL_GUELTIG_BIS";

	public Vollmacht()
	{
		super();
	}

	public Vollmacht(Long pId)
	{
		super(pId);
	}

	protected Vollmacht(Vollmacht pVollmacht)
	{
		super(pVollmacht);
	}

	@Override
	public Object clone()
	{
		return new Vollmacht(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Unlike the lookup tables, this one passes the relatives right TAB_BEWOHNER_ANGEHOERIGE.
		TableDescription lTable = new TableDescription(VOLLMACHTEN, StatPflegeRechte.TAB_BEWOHNER_ANGEHOERIGE, "bewohner", "onlyItem.vollmacht");
		lTable.setAlias("VOLL");
		lTable.setCorrespondingClass(Vollmacht.class);
		// Reference to the relative relation, which queryGueltigeVollmachten uses to narrow the
		// results.
		lTable.addColumn(new ColumnDescription(VOLL_CLAN_ID, lTable, false, 15, AngehoerigenBeziehung.class, true));
		lTable.addColumn(new ColumnDescription(VOLL_BEZEICHNUNG, lTable, false, 100, String.class, true));
		lTable.addColumn(new ColumnDescription(VOLL_BEMERKUNG, lTable, true, 254, String.class, true));
		// Both validity dates are optional; the query treats an empty date as an open bound.
		lTable.addColumn(new ColumnDescription(VOLL_GUELTIG_VON, lTable, true, DanDate.class, true));
		lTable.addColumn(new ColumnDescription(VOLL_GUELTIG_BIS, lTable, true, DanDate.class, true));
		return lTable;
	}

	public AngehoerigenBeziehung getAngehoerigenBeziehung()
	{
		return (AngehoerigenBeziehung) getValue(VOLL_CLAN_ID);
	}

	public void setAngehoerigenBeziehung(AngehoerigenBeziehung pAngehoerigenBeziehung)
	{
		setValue(VOLL_CLAN_ID, pAngehoerigenBeziehung);
	}

	public void setBezeichnung(String pBezeichnung)
	{
		setValue(VOLL_BEZEICHNUNG, pBezeichnung);
	}

	public void setBemerkung(String pBemerkung)
	{
		setValue(VOLL_BEMERKUNG, pBemerkung);
	}

	/** Die heute gueltigen Vollmachten zu den uebergebenen Angehoerigenbeziehungen (offene Grenzen gelten als gueltig). */
	public static ArrayList<Vollmacht> queryGueltigeVollmachten(ArrayList<AngehoerigenBeziehung> pBeziehungen) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// Today's date is formatted once, and the result is used for both the lower and the upper
		// bound check.
		String lHeute = lFormat.formatDate(Uhr.getTime());
		QueryDefinition lQuery = new QueryDefinition(Vollmacht.class);
		// A record counts as valid when its start is empty or on or before today, and its end is
		// empty or on or after today. For example, an empty start with an end of yesterday is
		// excluded, while a start of today with an empty end is included.
		lQuery.setWhereClause("(" + VOLL_GUELTIG_VON + " IS NULL OR " + VOLL_GUELTIG_VON + " <= " + lHeute + ") AND ("
			+ VOLL_GUELTIG_BIS + " IS NULL OR " + VOLL_GUELTIG_BIS + " >= " + lHeute + ")");
		// The relation column and the list of relations are passed to the query together with the
		// date condition.
		return lQuery.executeQuery(VOLL_CLAN_ID, pBeziehungen);
	}
}
