/*
 * Stores contacts between a Bewohner and one of their Bezugspersonen, each with a done flag. Two
 * public checks report whether an open contact exists with an Angehoeriger or with a Betreuer.
 * Both delegate to existsNichtErledigte and pass the relationship table and its column names, so
 * they differ only in which relationship table defines who counts as a Bezugsperson.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Kommunikation mit einer Bezugsperson (Angehoeriger oder Betreuer) eines Bewohners, erledigt oder offen.
 */
public class BezugspersonKommunikation extends BusinessObject
{
	public static final String BEZUGSPERSON_KOMMUNIKATION = "BEZUGSPERSON_KOMMUNIKATION";
	public static final String BEKO_PERSCLIENT_ID = "BEKO_PERSCLIENT_ID";
	public static final String BEKO_BEZUGSPERSON_ID = "BEKO_BEZUGSPERSON_ID";
	public static final String BEKO_ERLEDIGT_KZ = "BEKO_ERLEDIGT_KZ";

	public BezugspersonKommunikation()
	{
		super();
	}

	public BezugspersonKommunikation(Long pId)
	{
		super(pId);
	}

	protected BezugspersonKommunikation(BezugspersonKommunikation pBezugspersonKommunikation)
	{
		super(pBezugspersonKommunikation);
	}

	@Override
	public Object clone()
	{
		return new BezugspersonKommunikation(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BEZUGSPERSON_KOMMUNIKATION, (StatPflegeRechte) null, "bewohner", "onlyItem.bezugspersonKommunikation");
		ColumnDescription lColumn = null;
		lTable.setAlias("BEKO");
		lTable.setCorrespondingClass(BezugspersonKommunikation.class);
		lTable.addColumn(new ColumnDescription(BEKO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(BEKO_BEZUGSPERSON_ID, lTable, false, 15, Bezugsperson.class, true));
		lColumn = new ColumnDescription(BEKO_ERLEDIGT_KZ, lTable, false, Boolean.class, true);
		// New contacts default to not done, so existsNichtErledigte finds them until the flag is
		// set.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	/** true, wenn mit einem Angehoerigen des Bewohners eine nicht erledigte Kommunikation besteht. */
	public static boolean isNichtErledigteAngehoerigenKommunikation(Bewohner pBewohner) throws Exception
	{
		// For Angehoerige, CLAN_ANGEHOER_ID is the person column and CLAN_PERSCLIENT_ID the
		// resident column of CLIENT_ANGEHOERIGE.
		return existsNichtErledigte(pBewohner, AngehoerigenBeziehung.CLIENT_ANGEHOERIGE, AngehoerigenBeziehung.CLAN_ANGEHOER_ID, AngehoerigenBeziehung.CLAN_PERSCLIENT_ID);
	}

	/** true, wenn mit einem Betreuer des Bewohners eine nicht erledigte Kommunikation besteht. */
	public static boolean isNichtErledigteBetreuerKommunikation(Bewohner pBewohner) throws Exception
	{
		return existsNichtErledigte(pBewohner, BetreuerBeziehung.CLIENT_BETREUER, BetreuerBeziehung.CLBT_BETREUER_ID, BetreuerBeziehung.CLBT_PERSCLIENT_ID);
	}

	/** Offene Kommunikation des Bewohners mit einer Person, die in pTabelle als seine Bezugsperson eingetragen ist. */
	private static boolean existsNichtErledigte(Bewohner pBewohner, String pTabelle, String pPersonSpalte, String pBewohnerSpalte) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(BezugspersonKommunikation.class);
		// For Angehoerige the condition becomes: BEKO_PERSCLIENT_ID is the resident,
		// BEKO_ERLEDIGT_KZ is false, and BEKO_BEZUGSPERSON_ID is IN (SELECT CLAN_ANGEHOER_ID FROM
		// CLIENT_ANGEHOERIGE WHERE CLAN_PERSCLIENT_ID is the resident). The resident filter inside
		// the subquery means a person linked only to another resident does not count.
		lQuery.setWhereClause(lFormat.formatWhereLong(BEKO_PERSCLIENT_ID, pBewohner) + " AND " + lFormat.formatWhereBoolean(BEKO_ERLEDIGT_KZ, Boolean.FALSE)
			+ " AND " + BEKO_BEZUGSPERSON_ID + " IN ( SELECT " + pPersonSpalte + " FROM " + pTabelle + " WHERE " + lFormat.formatWhereLong(pBewohnerSpalte, pBewohner) + " )");
		// Loads every matching row and returns true when at least one exists.
		return !lQuery.executeQuery().isEmpty();
	}
}
