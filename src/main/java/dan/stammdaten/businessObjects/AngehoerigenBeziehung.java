/*
 * Maps the CLIENT_ANGEHOERIGE table, which links a resident to a relative. Each link carries a
 * relationship degree, an invoice flag, a direct debit flag, bank account and SEPA mandate data,
 * and a ledger account number. getTableDescription declares these columns and registers Vollmacht
 * as dependent through VOLL_CLAN_ID, and the accessors read and write the same columns by name.
 * The static queries load links by resident, by resident and relative, or by relative, each
 * ordered by CLAN_ID. They can optionally join the relative, its country, the bank and the degree,
 * so those objects come back loaded.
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
 * Angehoeriger eines Bewohners mit Verwandtschaftsgrad, Rechnungs- und Bankdaten sowie
 * einer eigenen Debitorennummer fuer diese Beziehung.
 */
public class AngehoerigenBeziehung extends BusinessObject
{
	public static final String CLIENT_ANGEHOERIGE = "CLIENT_ANGEHOERIGE";
	public static final String CLAN_PERSCLIENT_ID = "CLAN_PERSCLIENT_ID";
	public static final String CLAN_ANGEHOER_ID = "CLAN_ANGEHOER_ID";
	public static final String CLAN_VERW_ID = "CLAN_VERW_ID";
	public static final String CLAN_BEMERKUNG = "CLAN_BEMERKUNG";
	public static final String CLAN_RECHNUNGSFORMAT_KZ = "CLAN_RECHNUNGSFORMAT_KZ";
	public static final String CLAN_LASTSCHR_KZ = "CLAN_LASTSCHR_KZ";
	public static final String CLAN_BANK_ID = "CLAN_BANK_ID";
	public static final String CLAN_BANKIBAN = "CLAN_BANKIBAN";
	public static final String CLAN_KONTOINHABER = "CLAN_KONTOINHABER";
	public static final String CLAN_SEPA_MANDATSREFERENZ = "CLAN_SEPA_MANDATSREFERENZ";
	public static final String CLAN_SEPA_MANDATS_DATUM = "CLAN_SEPA_MANDATS_DATUM";
	public static final String CLAN_FIBU_KONTO_NR = "CLAN_FIBU_KONTO_NR";
	public static final String CLAN_ZZ_TIMESTAMP = "CLAN_ZZ_TIMESTAMP";
	public static final String CLAN_ID = "CLAN_ID";

	public AngehoerigenBeziehung()
	{
		super();
	}

	public AngehoerigenBeziehung(Long pId)
	{
		super(pId);
	}

	protected AngehoerigenBeziehung(AngehoerigenBeziehung pAngehoerigenBeziehung)
	{
		super(pAngehoerigenBeziehung);
	}

	@Override
	public Object clone()
	{
		return new AngehoerigenBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_ANGEHOERIGE, StatPflegeRechte.TAB_BEWOHNER_ANGEHOERIGE, "bewohner", "onlyItem.angehoerigenBeziehung");
		ColumnDescription lColumn = null;
		lTable.setAlias("CLAN");
		lTable.setCorrespondingClass(AngehoerigenBeziehung.class);
		// Vollmacht rows refer to a link through VOLL_CLAN_ID. Registering that here tells the
		// metadata that powers of attorney hang on this table.
		lTable.addDependedTable(Vollmacht.class, Vollmacht.VOLL_CLAN_ID);
		lTable.addColumn(new ColumnDescription(CLAN_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(CLAN_ANGEHOER_ID, lTable, false, 15, Angehoeriger.class, true));
		lTable.addColumn(new ColumnDescription(CLAN_VERW_ID, lTable, true, 15, Verwandtschaftsgrad.class, true));
		lTable.addColumn(new ColumnDescription(CLAN_BEMERKUNG, lTable, true, 254, String.class, true));
		lColumn = new ColumnDescription(CLAN_RECHNUNGSFORMAT_KZ, lTable, false, Boolean.class, true);
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(CLAN_LASTSCHR_KZ, lTable, false, Boolean.class, true);
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(CLAN_BANK_ID, lTable, true, 15, Bank.class, true));
		// Width 34 matches the maximum IBAN length, and the width of 35 for the mandate reference
		// below matches the SEPA limit.
		lTable.addColumn(new ColumnDescription(CLAN_BANKIBAN, lTable, true, 34, String.class, true));
		lTable.addColumn(new ColumnDescription(CLAN_KONTOINHABER, lTable, true, 60, String.class, true));
		lTable.addColumn(new ColumnDescription(CLAN_SEPA_MANDATSREFERENZ, lTable, true, 35, String.class, true));
		lTable.addColumn(new ColumnDescription(CLAN_SEPA_MANDATS_DATUM, lTable, true, DanDate.class, true));
		lTable.addColumn(new ColumnDescription(CLAN_FIBU_KONTO_NR, lTable, true, 12, Long.class, true));
		// This timestamp keeps the time of day as well as the date, unlike the mandate date above.
		lColumn = new ColumnDescription(CLAN_ZZ_TIMESTAMP, lTable, true, DanDate.class, true);
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}

	/**
	 * The reference columns hold the related business objects, so each accessor only casts what
	 * getValue returns for its column.
	 */
	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(CLAN_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(CLAN_PERSCLIENT_ID, pBewohner);
	}

	public Angehoeriger getAngehoeriger()
	{
		return (Angehoeriger) getValue(CLAN_ANGEHOER_ID);
	}

	public void setAngehoeriger(Angehoeriger pAngehoeriger)
	{
		setValue(CLAN_ANGEHOER_ID, pAngehoeriger);
	}

	public Verwandtschaftsgrad getVerwandtschaftsgrad()
	{
		return (Verwandtschaftsgrad) getValue(CLAN_VERW_ID);
	}

	public void setBemerkung(String pBemerkung)
	{
		setValue(CLAN_BEMERKUNG, pBemerkung);
	}

	public Boolean isRechnungsFormat()
	{
		return (Boolean) getValue(CLAN_RECHNUNGSFORMAT_KZ);
	}

	public Bank getBank()
	{
		return (Bank) getValue(CLAN_BANK_ID);
	}

	/**
	 * The IBAN and account holder are stored per link, so one relative can pay for two residents
	 * from different accounts.
	 */
	public String getBankIban()
	{
		return (String) getValue(CLAN_BANKIBAN);
	}

	public String getKontoinhaber()
	{
		return (String) getValue(CLAN_KONTOINHABER);
	}

	public String getSepaMandatsReferenz()
	{
		return (String) getValue(CLAN_SEPA_MANDATSREFERENZ);
	}

	public DanDate getSepaMandatsDatum()
	{
		return (DanDate) getValue(CLAN_SEPA_MANDATS_DATUM);
	}

	public Long getBewohnerbeziehungFibuNummer()
	{
		return (Long) getValue(CLAN_FIBU_KONTO_NR);
	}

	/**
	 * Die Beziehungen des Bewohners zu aktuellen Angehoerigen (PERS_AKTUELL_KZ nicht false).
	 * @param pMitAngehoerigem die Angehoerigen werden vollstaendig mitgeladen
	 * @param pMitBank die Bank der Beziehung wird mitgeladen
	 * @param pMitVerwandtschaftsgrad der Verwandtschaftsgrad wird mitgeladen
	 * @param pMitLand beim mitgeladenen Angehoerigen auch das Land
	 */
	public static ArrayList<AngehoerigenBeziehung> queryAktuelleAngehoerigenBeziehungen(Long pBewohnerId, boolean pMitAngehoerigem, boolean pMitBank,
		boolean pMitVerwandtschaftsgrad, boolean pMitLand) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(AngehoerigenBeziehung.class);
		// The relative join is built as a separate query so that the country join can hang beneath
		// it. pMitLand therefore has no effect when pMitAngehoerigem is false.
		if (pMitAngehoerigem)
		{
			QueryDefinition lAngehoerigerQuery = new QueryDefinition(Angehoeriger.class);
			if (pMitLand)
			{
				// PERS_LAND_ID is given as a literal column name of the relative's person row and
				// is joined to Staat.
				lAngehoerigerQuery.addJoinQuery("PERS_LAND_ID", new QueryDefinition(Staat.class));
			}
			lQuery.addJoinQuery(CLAN_ANGEHOER_ID, lAngehoerigerQuery);
		}
		if (pMitBank)
		{
			lQuery.addJoinQuery(CLAN_BANK_ID, new QueryDefinition(Bank.class));
		}
		if (pMitVerwandtschaftsgrad)
		{
			lQuery.addJoinQuery(CLAN_VERW_ID, new QueryDefinition(Verwandtschaftsgrad.class));
		}
		// A relative is dropped only if the subquery finds its PERSONEN row with PERS_AKTUELL_KZ
		// matched as false. For example, if relatives 5 and 7 are linked and only 7 is flagged
		// false, just the link to 5 is returned.
		lQuery.setWhereClause(lFormat.formatWhereLong(CLAN_PERSCLIENT_ID, pBewohnerId) + " AND " + CLAN_ANGEHOER_ID + " NOT IN ( SELECT PERS_ID FROM PERSONEN WHERE "
			+ lFormat.formatWhereBoolean(Person.PERS_AKTUELL_KZ, Boolean.FALSE) + " )");
		// Ordering by CLAN_ID gives callers the links in creation id order, the same order used by
		// the other lookups here.
		lQuery.setOrderByClause(" ORDER BY " + CLAN_ID);
		return lQuery.executeQuery();
	}

	/** Die Beziehung des Bewohners zum Angehoerigen mit der Id oder null. */
	public static AngehoerigenBeziehung getAngehoerigenBeziehung(Bewohner pBewohner, Long pAngehoerigerId) throws Exception
	{
		// pBewohner must not be null, because its id is read before the query is built.
		return getBeziehung(pBewohner.getId(), pAngehoerigerId, false);
	}

	/** Wie getAngehoerigenBeziehung, die Bank der Beziehung wird mitgeladen. */
	public static AngehoerigenBeziehung getAngehoerigenBeziehungMitBank(Long pBewohnerId, Long pAngehoerigerId) throws Exception
	{
		return getBeziehung(pBewohnerId, pAngehoerigerId, true);
	}

	/**
	 * Shared lookup behind both public getters; pMitBank only decides whether the bank join is
	 * added.
	 */
	private static AngehoerigenBeziehung getBeziehung(Long pBewohnerId, Long pAngehoerigerId, boolean pMitBank) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(AngehoerigenBeziehung.class);
		if (pMitBank)
		{
			lQuery.addJoinQuery(CLAN_BANK_ID, new QueryDefinition(Bank.class));
		}
		lQuery.setWhereClause(lFormat.formatWhereLong(CLAN_PERSCLIENT_ID, pBewohnerId) + " AND " + lFormat.formatWhereLong(CLAN_ANGEHOER_ID, pAngehoerigerId));
		// If the same resident and relative pair appears in more than one row, the row with the
		// lowest CLAN_ID is returned and the rest are ignored. If there is no row, the result is
		// null.
		lQuery.setOrderByClause(" ORDER BY " + CLAN_ID);
		ArrayList<AngehoerigenBeziehung> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Alle Beziehungen, in denen die Person mit der Id Angehoeriger ist. */
	public static ArrayList<AngehoerigenBeziehung> queryAngehoerigenBeziehungen(Long pAngehoerigerId) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(AngehoerigenBeziehung.class);
		// Neither the resident nor PERS_AKTUELL_KZ is filtered here, so links from this relative
		// to every resident are returned.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(CLAN_ANGEHOER_ID, pAngehoerigerId));
		lQuery.setOrderByClause(" ORDER BY " + CLAN_ID);
		return lQuery.executeQuery();
	}
}
