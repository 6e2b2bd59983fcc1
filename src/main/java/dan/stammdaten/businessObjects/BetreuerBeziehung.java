/*
 * Maps the CLIENT_BETREUER table, which links a resident to a guardian and holds billing and bank
 * data. The static queries build QueryDefinitions with joins, a WHERE clause from the
 * DatabaseFormatter and an ORDER BY. There are three: the guardians of a resident, the
 * relationships of one guardian, and a single resident–guardian row. The two single-row lookups
 * share getBeziehung, and only one of them also joins the bank. Rows that point at a represented
 * guardian through IST_VERTRET_VON_ID are left out by the resident query only.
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
 * Rechtlicher Betreuer eines Bewohners mit Prioritaet, Rechnungs- und Bankdaten. Ist
 * IST_VERTRET_VON_ID gesetzt, vertritt der Betreuer der Zeile den dort genannten Betreuer.
 */
public class BetreuerBeziehung extends BusinessObject
{
	public static final String CLIENT_BETREUER = "CLIENT_BETREUER";
	public static final String CLBT_PERSCLIENT_ID = "CLBT_PERSCLIENT_ID";
	public static final String CLBT_BETREUER_ID = "CLBT_BETREUER_ID";
	public static final String IST_VERTRET_VON_ID = "IST_VERTRET_VON_ID";
	public static final String CLBT_PRIORITAET = "CLBT_PRIORITAET";
	public static final String CLBT_RECHNUNGSFORMAT_KZ = "CLBT_RECHNUNGSFORMAT_KZ";
	public static final String CLBT_LASTSCHR_KZ = "CLBT_LASTSCHR_KZ";
	public static final String CLBT_BANK_ID = "CLBT_BANK_ID";
	public static final String CLBT_BANKIBAN = "CLBT_BANKIBAN";
	public static final String CLBT_KONTOINHABER = "CLBT_KONTOINHABER";
	public static final String CLBT_SEPA_MANDATSREFERENZ = "CLBT_SEPA_MANDATSREFERENZ";
	public static final String CLBT_SEPA_MANDATS_DATUM = "CLBT_SEPA_MANDATS_DATUM";
	public static final String CLBT_FIBU_KONTO_NR = "CLBT_FIBU_KONTO_NR";
	public static final String CLBT_ZZ_TIMESTAMP = "CLBT_ZZ_TIMESTAMP";
	/**
	 * The id column is not added in getTableDescription; the queries use it only as a sort key.
	 */
	public static final String CLBT_ID = "CLBT_ID";

	public BetreuerBeziehung()
	{
		super();
	}

	public BetreuerBeziehung(Long pId)
	{
		super(pId);
	}

	protected BetreuerBeziehung(BetreuerBeziehung pBetreuerBeziehung)
	{
		super(pBetreuerBeziehung);
	}

	@Override
	public Object clone()
	{
		return new BetreuerBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_BETREUER, StatPflegeRechte.TAB_BEWOHNER_BETREUER, "bewohner", "onlyItem.betreuerBeziehung");
		ColumnDescription lColumn = null;
		lTable.setAlias("CLBT");
		lTable.setCorrespondingClass(BetreuerBeziehung.class);
		// Dependent table: ErteilteBetreuungsaufgabe rows reference this relationship through
		// EAUF_CLBT_ID.
		lTable.addDependedTable(ErteilteBetreuungsaufgabe.class, ErteilteBetreuungsaufgabe.EAUF_CLBT_ID);
		lTable.addColumn(new ColumnDescription(CLBT_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(CLBT_BETREUER_ID, lTable, false, 15, Betreuer.class, true));
		// Both the guardian and the represented guardian reference Betreuer; only the latter
		// column is declared with true as its third argument.
		lTable.addColumn(new ColumnDescription(IST_VERTRET_VON_ID, lTable, true, 15, Betreuer.class, true));
		lTable.addColumn(new ColumnDescription(CLBT_PRIORITAET, lTable, true, 3, Long.class, true));
		lColumn = new ColumnDescription(CLBT_RECHNUNGSFORMAT_KZ, lTable, false, Boolean.class, true);
		// Invoice format and direct debit flags start as false on new rows.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(CLBT_LASTSCHR_KZ, lTable, false, Boolean.class, true);
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(CLBT_BANK_ID, lTable, true, 15, Bank.class, true));
		lTable.addColumn(new ColumnDescription(CLBT_BANKIBAN, lTable, true, 34, String.class, true));
		lTable.addColumn(new ColumnDescription(CLBT_KONTOINHABER, lTable, true, 60, String.class, true));
		lTable.addColumn(new ColumnDescription(CLBT_SEPA_MANDATSREFERENZ, lTable, true, 35, String.class, true));
		lTable.addColumn(new ColumnDescription(CLBT_SEPA_MANDATS_DATUM, lTable, true, DanDate.class, true));
		lTable.addColumn(new ColumnDescription(CLBT_FIBU_KONTO_NR, lTable, true, 12, Long.class, true));
		lColumn = new ColumnDescription(CLBT_ZZ_TIMESTAMP, lTable, true, DanDate.class, true);
		// This column is set to keep the time of day as well as the date.
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(CLBT_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(CLBT_PERSCLIENT_ID, pBewohner);
	}

	public Betreuer getBetreuer()
	{
		return (Betreuer) getValue(CLBT_BETREUER_ID);
	}

	public void setBetreuer(Betreuer pBetreuer)
	{
		setValue(CLBT_BETREUER_ID, pBetreuer);
	}

	/**
	 * Returns the priority that the resident query sorts by; it is null if unset.
	 */
	public Long getPrioriaet()
	{
		return (Long) getValue(CLBT_PRIORITAET);
	}

	public Boolean isRechnungsFormat()
	{
		return (Boolean) getValue(CLBT_RECHNUNGSFORMAT_KZ);
	}

	public Bank getBank()
	{
		return (Bank) getValue(CLBT_BANK_ID);
	}

	public String getBankIban()
	{
		return (String) getValue(CLBT_BANKIBAN);
	}

	public String getKontoinhaber()
	{
		return (String) getValue(CLBT_KONTOINHABER);
	}

	public String getSepaMandatsReferenz()
	{
		return (String) getValue(CLBT_SEPA_MANDATSREFERENZ);
	}

	public DanDate getSepaMandatsDatum()
	{
		return (DanDate) getValue(CLBT_SEPA_MANDATS_DATUM);
	}

	public Long getBewohnerbeziehungFibuNummer()
	{
		return (Long) getValue(CLBT_FIBU_KONTO_NR);
	}

	/**
	 * Die Betreuer des Bewohners (ohne Vertreter) nach Prioritaet; die Betreuer werden mit Anrede,
	 * Titel und Land geladen.
	 */
	public static ArrayList<BetreuerBeziehung> queryBetreuerBeziehungen(Bewohner pBewohner) throws Exception
	{
		// The formatter supplies the WHERE fragments, so the SQL text is not written by hand here.
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lBetreuerQuery = new QueryDefinition(Betreuer.class);
		lBetreuerQuery.addJoinQuery("PERS_ANRE_ID", new QueryDefinition(Anrede.class));
		lBetreuerQuery.addJoinQuery(Person.PERS_TITE_ID, new QueryDefinition(Titel.class));
		// Salutation, title and country are joined into the guardian query, which is then joined
		// into the relationship query, so one query loads all of them.
		lBetreuerQuery.addJoinQuery("PERS_LAND_ID", new QueryDefinition(Staat.class));
		QueryDefinition lQuery = new QueryDefinition(BetreuerBeziehung.class);
		lQuery.addJoinQuery(CLBT_BETREUER_ID, lBetreuerQuery);
		// The IS NULL condition drops every row that represents another guardian. Example: a
		// resident with a guardian and that guardian's deputy gets back only the guardian's row.
		lQuery.setWhereClause(lFormat.formatWhereLong(CLBT_PERSCLIENT_ID, pBewohner) + " AND " + IST_VERTRET_VON_ID + " IS NULL ");
		// Rows sort by priority, and equal priorities sort by id. With priorities 2, 1 and 1, the
		// two priority-1 rows come first, lower id first.
		lQuery.setOrderByClause(" ORDER BY " + CLBT_PRIORITAET + ", " + CLBT_ID);
		return lQuery.executeQuery();
	}

	/** Alle Beziehungen, in denen die Person mit der Id Betreuer ist. */
	public static ArrayList<BetreuerBeziehung> queryBetreuerBeziehungen(Long pBetreuerId) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(BetreuerBeziehung.class);
		// This query filters only by guardian, with no resident and no deputy condition, so deputy
		// rows are included.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(CLBT_BETREUER_ID, pBetreuerId));
		lQuery.setOrderByClause(" ORDER BY " + CLBT_ID);
		return lQuery.executeQuery();
	}

	/** Die Beziehung des Bewohners zum Betreuer mit der Id oder null. */
	public static BetreuerBeziehung getBetreuerBeziehung(Bewohner pBewohner, Long pBetreuerId) throws Exception
	{
		// Delegates with the bank join switched off.
		return getBeziehung(pBewohner.getId(), pBetreuerId, false);
	}

	/** Wie getBetreuerBeziehung, die Bank der Beziehung wird mitgeladen. */
	public static BetreuerBeziehung getBetreuerBeziehungMitBank(Long pBewohnerId, Long pBetreuerId) throws Exception
	{
		// Takes ids rather than objects and turns the bank join on.
		return getBeziehung(pBewohnerId, pBetreuerId, true);
	}

	private static BetreuerBeziehung getBeziehung(Long pBewohnerId, Long pBetreuerId, boolean pMitBank) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(BetreuerBeziehung.class);
		if (pMitBank)
		{
			// The bank is joined only when requested; otherwise the bank reference is not loaded
			// by this query.
			lQuery.addJoinQuery(CLBT_BANK_ID, new QueryDefinition(Bank.class));
		}
		lQuery.setWhereClause(lFormat.formatWhereLong(CLBT_PERSCLIENT_ID, pBewohnerId) + " AND " + lFormat.formatWhereLong(CLBT_BETREUER_ID, pBetreuerId));
		// If several rows match the same resident and guardian, the one with the lowest id is
		// returned.
		lQuery.setOrderByClause(" ORDER BY " + CLBT_ID);
		ArrayList<BetreuerBeziehung> lListe = lQuery.executeQuery();
		// An empty result gives null, so callers must check for it.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
