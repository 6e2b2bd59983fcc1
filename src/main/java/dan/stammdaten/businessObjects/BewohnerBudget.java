/*
 * Stores the link between a resident and a budget as a business object on the CLIENT_BUDGETS
 * table. getTableDescription builds its metadata: columns, a unique key, read rights, dependent
 * entitlement and position tables, and an archive rule. It also adds two computed columns that ask
 * a lazily created budget handler for the positions generated at the current time. Entitlements
 * are loaded once per instance and then reused from the cache. update refuses to change the
 * referenced budget. The static queries build SQL where clauses to fetch resident budgets for one
 * resident or for a reporting period.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.DanPersistentEnum;
import dan.database.QueryDefinition;
import dan.database.batch.abrechnung.budget.WBBewohnerBudgetHandler;
import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.database.metaData.archivierung.ArchivDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Money;
import dan.util.Uhr;
import dan.util.ZeitPeriode;
import dan.util.logging.DanLogger;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class BewohnerBudget extends BusinessObject implements ErfasstAmVon
{
	/**
	 * Table and column names serve both as keys for getValue and setValue and as SQL identifiers
	 * in the where clauses built below.
	 */
	public static final String CLIENT_BUDGETS = "CLIENT_BUDGETS";
	public static final String CLBU_PERSCLIENT_ID = "CLBU_PERSCLIENT_ID";
	public static final String CLBU_BUDG_ID = "CLBU_BUDG_ID";
	public static final String CLBU_WAEH_ID = "CLBU_WAEH_ID";
	public static final String CLBU_SCHAETZ_LEISTUNG = "CLBU_SCHAETZ_LEISTUNG";
	public static final String CLBU_SCHAETZ_BETRAG = "CLBU_SCHAETZ_BETRAG";
	public static final String CLBU_SCHAETZ_AB = "CLBU_SCHAETZ_AB";
	public static final String CLBU_EXTERNE_BUDGET_ID = "CLBU_EXTERNE_BUDGET_ID";
	public static final String CLBU_ERFASST_AM = "CLBU_ERFASST_AM";
	public static final String CLBU_ERFASST_VON = "CLBU_ERFASST_VON";
	public static final String CLBU_MAND_ID = "CLBU_MAND_ID";
	public static final String CLBU_ID = "CLBU_ID";

	/**
	 * Names of the computed columns registered in getTableDescription; their values come from code
	 * and are not stored.
	 */
	public static final String FUNC_COL_BETRAG_HEUTE = "FUNC_COL_BETRAG_HEUTE";
	public static final String FUNC_COL_TAGE_HEUTE = "FUNC_COL_TAGE_HEUTE";

	/**
	 * Created on the first call to getPositionMitStandHeute and reused afterwards, so the handler
	 * stays bound to the time of that first call.
	 */
	private WBBewohnerBudgetHandler iBewohnerBudgetHandler;
	/**
	 * Filled lazily by getAnsprueche or set by setAnspuchList; null means the entitlements have
	 * not been loaded yet.
	 */
	private ArrayList<BudgetAnspruch> iAnspruecheList;

	public BewohnerBudget()
	{
		DanLogger.getLogger().debug("new");
	}

	public BewohnerBudget(Long id)
	{
		super(id);
	}

	/**
	 * Used by clone; it only passes the source to the superclass, so the clone starts with an
	 * empty handler and entitlement cache and reloads them on demand.
	 */
	private BewohnerBudget(BewohnerBudget pBewohnerBudget)
	{
		super(pBewohnerBudget);
	}

	@Override
	public Object clone()
	{
		return new BewohnerBudget(this);
	}

	public Budget getBudget()
	{
		return (Budget) getValue(CLBU_BUDG_ID);
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(CLBU_PERSCLIENT_ID);
	}

	@Override
	public void setErfasstAm(DanDate pErfassungszeitpunkt)
	{
		setValue(CLBU_ERFASST_AM, pErfassungszeitpunkt);
	}

	@Override
	public DanDate getErfasstAm()
	{
		return (DanDate) getValue(CLBU_ERFASST_AM);
	}

	@Override
	public void setErfasstVon(String pErfasser)
	{
		setValue(CLBU_ERFASST_VON, pErfasser);
	}

	@Override
	public String getErfasstVon()
	{
		return (String) getValue(CLBU_ERFASST_VON);
	}

	/**
	 * Builds a fresh table description on each call; the fixed alias CLBU is the prefix of every
	 * column name here.
	 */
	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTableDescription = new TableDescription(BewohnerBudget.CLIENT_BUDGETS, StatPflegeRechte.TAB_BEWOHNER_BUDGETS, "budget", "onlyItem.bewohner.budgets");
		ColumnDescription lColumnDescription = null;
		lTableDescription.setAlias("CLBU");
		lTableDescription.setCorrespondingClass(BewohnerBudget.class);

		lTableDescription.setArchivDescription(new ArchivDescription());
		// When a resident is deleted, this clause selects that resident's budget rows that no
		// budget position of the same resident references. Rows that still have positions are not
		// matched by the rule.
		lTableDescription.getArchivDescription().addBuildWhereBewohnerDelete(pGeloeschterBewohner ->
		{
			StringBuilder lWhere = new StringBuilder();
			lWhere.append(BusinessObjectUtil.getFormat().formatWhereLong(BewohnerBudget.CLBU_PERSCLIENT_ID, pGeloeschterBewohner));
			lWhere.append(" AND ");
			lWhere.append(BewohnerBudget.CLBU_ID).append(" NOT ").append(" IN ").append(" ( ");
			lWhere.append(" SELECT ").append("BUPO_CLBU_ID").append(" FROM ").append("BUDGET_POSITIONEN").append(" WHERE ").append(BusinessObjectUtil.getFormat().formatWhereLong("BUPO_PERSCLIENT_ID", pGeloeschterBewohner));
			lWhere.append(" ) ");
			return lWhere.toString();
		});

		// At most one row per pair of resident and budget, so assigning the same budget twice to a
		// resident breaks this key.
		UniqueKeyDescription lIndexDescription = new UniqueKeyDescription();
		lIndexDescription.addColumnName(BewohnerBudget.CLBU_PERSCLIENT_ID);
		lIndexDescription.addColumnName(BewohnerBudget.CLBU_BUDG_ID);
		lTableDescription.addUniqueKey(lIndexDescription);

		// Read access is set to these two rights: the resident budget tab and the billing budget
		// tab.
		ArrayList<DanUserAuthorization> lArrayList = new ArrayList<DanUserAuthorization>();
		lArrayList.add(StatPflegeRechte.TAB_BEWOHNER_BUDGETS);
		lArrayList.add(StatPflegeRechte.TAB_AMABR_BUDGETS);
		lTableDescription.changeReadRights(lArrayList);

		// Entitlements and positions point to this row through their CLBU foreign key columns and
		// are registered as dependent tables.
		lTableDescription.addDependedTable(BudgetAnspruch.class, "BUAN_CLBU_ID", true);
		lTableDescription.addDependedTable(BudgetPosition.class, "BUPO_CLBU_ID", true);

		lColumnDescription = new ColumnDescription(BewohnerBudget.CLBU_PERSCLIENT_ID, lTableDescription, false, 15, Bewohner.class, true);
		lTableDescription.addColumn(lColumnDescription);

		lColumnDescription = new ColumnDescription(BewohnerBudget.CLBU_BUDG_ID, lTableDescription, false, 15, Budget.class, true);
		lTableDescription.addColumn(lColumnDescription);

		lColumnDescription = new ColumnDescription(BewohnerBudget.CLBU_WAEH_ID, lTableDescription, true, 15, Waehrung.class, true);
		lTableDescription.addColumn(lColumnDescription);

		lColumnDescription = new ColumnDescription(BewohnerBudget.CLBU_SCHAETZ_LEISTUNG, lTableDescription, true, 50, String.class, true);
		lTableDescription.addColumn(lColumnDescription);

		// Estimated amount as money with two decimal places.
		lColumnDescription = new ColumnDescription(BewohnerBudget.CLBU_SCHAETZ_BETRAG, lTableDescription, true, 12, Money.class, true);
		lColumnDescription.setNumberOfDecimals(2);
		lTableDescription.addColumn(lColumnDescription);

		lColumnDescription = new ColumnDescription(BewohnerBudget.CLBU_SCHAETZ_AB, lTableDescription, true, 15, DanDate.class, true);
		lTableDescription.addColumn(lColumnDescription);

		lColumnDescription = new ColumnDescription(BewohnerBudget.CLBU_EXTERNE_BUDGET_ID, lTableDescription, true, 15, Long.class, true);
		lTableDescription.addColumn(lColumnDescription);

		// The capture timestamp keeps the time of day as well as the date.
		lColumnDescription = new ColumnDescription(BewohnerBudget.CLBU_ERFASST_AM, lTableDescription, false, DanDate.class, true);
		lColumnDescription.setZeitSpeichern(true);
		lTableDescription.addColumn(lColumnDescription);

		lColumnDescription = new ColumnDescription(BewohnerBudget.CLBU_ERFASST_VON, lTableDescription, false, 30, String.class, true);
		lTableDescription.addColumn(lColumnDescription);

		// Computed column giving the cost balance of the first position generated for the current
		// time, or null when none is generated. The period and reference-date arguments are
		// ignored. Checked exceptions are wrapped because this override declares none.
		lTableDescription.addFunctionColumn(new FunctionColumn(FUNC_COL_BETRAG_HEUTE, lTableDescription, 12, Money.class, new String[] { CLBU_PERSCLIENT_ID, CLBU_BUDG_ID, CLBU_WAEH_ID, CLBU_SCHAETZ_LEISTUNG, CLBU_SCHAETZ_BETRAG, CLBU_SCHAETZ_AB })
		{
			@Override
			public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag)
			{
				try
				{
					BudgetPosition lPositionMitStandHeute = ((BewohnerBudget) pBO).getPositionMitStandHeute();
					if (lPositionMitStandHeute == null)
					{
						return null;
					}
					return lPositionMitStandHeute.getKostenstand();
				}
				catch (Exception lEx)
				{
					throw new DanWrappedRunTimeException(lEx);
				}
			}
		});

		// Computed column giving the day balance of today's position. It is null unless an
		// entitlement with a maximum number of days covers the current time, and also null when no
		// position is generated.
		lTableDescription.addFunctionColumn(new FunctionColumn(FUNC_COL_TAGE_HEUTE, lTableDescription, 12, Money.class, new String[] { CLBU_PERSCLIENT_ID, CLBU_BUDG_ID, CLBU_WAEH_ID, CLBU_SCHAETZ_LEISTUNG, CLBU_SCHAETZ_BETRAG, CLBU_SCHAETZ_AB })
		{
			@Override
			public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag)
			{
				try
				{
					if (!((BewohnerBudget) pBO).isTageInAnspruch(Uhr.getTime()))
					{
						return null;
					}
					BudgetPosition lPositionMitStandHeute = ((BewohnerBudget) pBO).getPositionMitStandHeute();
					if (lPositionMitStandHeute == null)
					{
						return null;
					}
					return lPositionMitStandHeute.getTagesstand();
				}
				catch (Exception lEx)
				{
					throw new DanWrappedRunTimeException(lEx);
				}
			}
		});
		return lTableDescription;
	}

	/**
	 * Asks the handler to generate positions for the current time and returns the first one, or
	 * null for an empty list. The handler is created only once, using the time of the first call.
	 */
	protected BudgetPosition getPositionMitStandHeute() throws Exception
	{

		if (iBewohnerBudgetHandler == null)
		{
			iBewohnerBudgetHandler = new WBBudgetCache().getBewohnerBudgetHandler(this, Uhr.getTime());
		}
		ArrayList<BudgetPosition> lGenerateBudget = iBewohnerBudgetHandler.generateBudget(Uhr.getTime(), null, null);
		if (!lGenerateBudget.isEmpty())
		{
			return lGenerateBudget.get(0);
		}
		return null;
	}

	/**
	 * Reads the stored version of this row, using the transaction's connection or, if it has none,
	 * the application connection. If the budget reference differs from the stored one, it throws
	 * validation error 18 on CLBU_BUDG_ID. The budget of an existing assignment therefore cannot
	 * be changed through update.
	 */
	@Override
	protected UpdateReturn update(TransactionParameter pTransPara) throws Exception
	{

		DanConnection lDanConnection = (DanConnection) pTransPara.getDanConnection();
		if (lDanConnection == null)
		{
			lDanConnection = Application.getInstance().getDanConnection();
		}
		BewohnerBudget lOldBudget = (BewohnerBudget) lDanConnection.getStammdatenQuery().getBusinessObject(this.getId(), BewohnerBudget.class);
		if (!DanUtil.equals(getBudget(), lOldBudget.getBudget()))
		{
			ColumnDescription lCD = getMyTableDescription().getColumn(BewohnerBudget.CLBU_BUDG_ID);
			throw new DanFieldValidationException(18, lCD, this);
		}
		return super.update(pTransPara);
	}

	/**
	 * Returns the resident's assignments whose budget has the type ENTLASTUNGSBETRAG. The join is
	 * needed because BUDG_TYP is a column of the budget table.
	 */
	public static ArrayList<BewohnerBudget> query45bForBewohner(Bewohner pBewohner) throws Exception
	{
		QueryDefinition lQueryDefinition = new QueryDefinition(BewohnerBudget.class);
		QueryDefinition lQueryDefinitionBudget = new QueryDefinition(Budget.class);
		lQueryDefinition.addJoinQuery(BewohnerBudget.CLBU_BUDG_ID, lQueryDefinitionBudget);
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		String lWhere = lFormat.formatWhereLong(BewohnerBudget.CLBU_PERSCLIENT_ID, pBewohner);
		lWhere += " AND " + lFormat.formatWhereLong("BUDG_TYP", (DanPersistentEnum) BudgetKennzeichen.ENTLASTUNGSBETRAG);
		lQueryDefinition.setWhereClause(lWhere);
		return lQueryDefinition.executeQuery();
	}

	/**
	 * Returns every budget assignment of the resident, with the budget joined, whatever the budget
	 * type.
	 */
	public static ArrayList<BewohnerBudget> queryBewohnerBudgetsFuerAbrechnungsvergleich(Bewohner pBewohner) throws Exception
	{
		QueryDefinition lQueryDefinition = new QueryDefinition(BewohnerBudget.class);
		QueryDefinition lQueryDefinitionBudget = new QueryDefinition(Budget.class);
		lQueryDefinition.addJoinQuery(BewohnerBudget.CLBU_BUDG_ID, lQueryDefinitionBudget);
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		String lWhere = lFormat.formatWhereLong(BewohnerBudget.CLBU_PERSCLIENT_ID, pBewohner);
		lQueryDefinition.setWhereClause(lWhere);
		return lQueryDefinition.executeQuery();
	}

	/**
	 * A budget without an id has never been stored, so it returns an empty list without querying.
	 */
	public static ArrayList<BewohnerBudget> queryBudgetForBewohner(Bewohner pBewohner, Budget pBudget) throws Exception
	{
		if (pBudget.getId() == null)
		{
			return new ArrayList<>();
		}
		QueryDefinition lQueryDefinition = new QueryDefinition(BewohnerBudget.class);
		QueryDefinition lQueryDefinitionBudget = new QueryDefinition(Budget.class);
		lQueryDefinition.addJoinQuery(BewohnerBudget.CLBU_BUDG_ID, lQueryDefinitionBudget);
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		String lWhere = lFormat.formatWhereLong(BewohnerBudget.CLBU_PERSCLIENT_ID, pBewohner);
		lWhere += " AND " + lFormat.formatWhereLong(BewohnerBudget.CLBU_BUDG_ID, pBudget);
		lQueryDefinition.setWhereClause(lWhere);
		return lQueryDefinition.executeQuery();
	}

	/**
	 * The shared clause keeps residents of the current client who have an admission history entry
	 * that is neither cancelled nor an application and whose validity overlaps pVon to pBis. Two
	 * queries then add their own subqueries and the results are merged.
	 */
	public static ArrayList<BewohnerBudget> queryBewohnerBudgets(DanDate pVon, DanDate pBis, ArrayList<Budget> pBudgetFilterList) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		String lWhere = "";
		lWhere += lFormat.formatWhereCurrentMandant(Bewohner.class);
		lWhere += " AND " + lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER);
		lWhere += " AND " + lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
		// The clause deliberately ends with AND so each query below can append its own CLBU_ID IN
		// subquery.
		lWhere += " AND ";
		lWhere += " EXISTS ";
		lWhere += " ( ";
		lWhere += " SELECT ";
		lWhere += " 1 ";
		lWhere += " FROM ";
		lWhere += "AUFNAHMEHISTORIE";
		lWhere += " WHERE ";
		lWhere += "AUHI_PERSCLIENT_ID";
		lWhere += " = ";
		lWhere += "PERS_ID";
		lWhere += " AND " + lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE);
		lWhere += " AND " + lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE);
		lWhere += " AND " + lFormat.formatWhereDateTimeBetween(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pVon, pBis, false, true);
		lWhere += " ) ";
		lWhere += " AND ";

		// Bewohnerbudgets mit nicht stornierten Positionen, die im Zeitraum verfallen
		ArrayList<BewohnerBudget> lBewohnerBudgets = queryBewohnerBudgets(lWhere + BewohnerBudget.CLBU_ID + " IN " + " ( " + " SELECT " + "BUPO_CLBU_ID" + " FROM " + "BUDGET_POSITIONEN" + " WHERE " + lFormat.formatWhereCurrentMandant(BudgetPosition.class) + " AND " + lFormat.formatWhereBoolean("BUPO_STORNIERT_KZ", Boolean.FALSE) + " AND " + "BUPO_VERFAELLT_AM" + " IS NOT NULL " + " AND " + lFormat.formatWhereDateTimeBetween("BUPO_VERFAELLT_AM", pVon, pBis, false, true) + " ) ", pBudgetFilterList);

		// Dazu Bewohnerbudgets mit nicht stornierten Ansprüchen, die sich mit dem Zeitraum ab Jahresanfang des Vorjahres überschneiden
		lBewohnerBudgets.addAll(queryBewohnerBudgets(lWhere + BewohnerBudget.CLBU_ID + " IN " + " ( " + " SELECT " + "BUAN_CLBU_ID" + " FROM " + "BUDGET_ANSPRUECHE" + " WHERE " + lFormat.formatWhereCurrentMandant(BudgetAnspruch.class) + " AND " + lFormat.formatWhereBoolean("BUAN_STORNIERT_KZ", Boolean.FALSE) + " AND " + Validation.getWhereFuerUeberschneidungsPruefung(BudgetAnspruch.class, "BUAN_GUELTIG_VON", "BUAN_GUELTIG_BIS", pVon.getPreviousYear().getJahresanfang(), pBis, lFormat, false, true) + " ) ", pBudgetFilterList));
		// distinct drops assignments found by both queries. The comparator then orders by budget
		// label, surname, first name and birth date, moving to the next key only on a tie.
		return lBewohnerBudgets.stream().//
				distinct().//
				sorted((pBewBud1, pBewBud2) -> // Sortieren der Liste nach:
				{
					int lCompareString = DanUtil.compareString(pBewBud1.getBudget().toString(), pBewBud2.getBudget().toString(), true); // 1. Budget
					if (lCompareString == 0)
					{
						lCompareString = DanUtil.compareString(pBewBud1.getBewohner().getNachname(), pBewBud2.getBewohner().getNachname(), true); // 2. Nachname
						if (lCompareString == 0)
						{
							lCompareString = DanUtil.compareString(pBewBud1.getBewohner().getVorname(), pBewBud2.getBewohner().getVorname(), true); // 3. Vorname
							if (lCompareString == 0)
							{
								lCompareString = DanUtil.compareTo(pBewBud1.getBewohner().getGeburtsdatum(), pBewBud2.getBewohner().getGeburtsdatum(), true); // 4. Geburtstag
							}
						}
					}
					return lCompareString;
				}).//
				collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Joins the budget and a reduced resident query that loads only first name, surname and birth
	 * date, which is what the sorting caller reads. A non-empty filter list limits the result to
	 * those budgets; null or an empty list means no filter.
	 */
	private static ArrayList<BewohnerBudget> queryBewohnerBudgets(String pWhere, ArrayList<Budget> pBudgetFilterList) throws Exception
	{
		QueryDefinition lBewohnerBudget = new QueryDefinition(BewohnerBudget.class);
		QueryDefinition lBudget = new QueryDefinition(Budget.class);
		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);
		lBewohnerShort.addWantedColumn("PERS_VORNAME");
		lBewohnerShort.addWantedColumn("PERS_NACHNAME");
		lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");

		lBewohnerBudget.setWhereClause(pWhere);
		lBewohnerBudget.addJoinQuery(BewohnerBudget.CLBU_BUDG_ID, lBudget);
		lBewohnerBudget.addJoinQuery(BewohnerBudget.CLBU_PERSCLIENT_ID, lBewohnerShort);
		if (pBudgetFilterList != null && !pBudgetFilterList.isEmpty())
		{
			return lBewohnerBudget.executeQuery(BewohnerBudget.CLBU_BUDG_ID, pBudgetFilterList);
		}
		else
		{
			return lBewohnerBudget.executeQuery();
		}
	}

	/**
	 * Shows the budget's label after reading it with readFallsSpalteNull. It falls back to the
	 * budget's own toString if that read fails, and to the superclass text when there is no
	 * budget.
	 */
	@Override
	public String toString()
	{
		Budget lBudget = getBudget();
		if (lBudget == null)
		{
			return super.toString();
		}
		try
		{
			return lBudget.readFallsSpalteNull().toString();
		}
		catch (Exception pEx)
		{
			return lBudget.toString();
		}
	}

	/**
	 * An entitlement counts only if its maximum days are set and the date lies between its
	 * valid-from and the end of its valid-to day, so the whole last day is included. A missing
	 * valid-to is passed on as null.
	 */
	public boolean isTageInAnspruch(DanDate pDanDate) throws Exception
	{
		// Prüft, ob ein Anspruch mit gesetzten MaxTagen zum Datum gültig ist
		ArrayList<BudgetAnspruch> lAnsprueche = getAnsprueche();
		return lAnsprueche.stream().anyMatch(lAnspruch -> lAnspruch.getMaxTage() != null && DanDate.liegtZwischen(pDanDate, lAnspruch.getGueltigVon(), lAnspruch.getGueltigBis() == null ? null : lAnspruch.getGueltigBis().getEndOfDay()));
	}

	/**
	 * Queries the entitlements on the first call only; later calls return the same list even if
	 * the database has changed.
	 */
	public ArrayList<BudgetAnspruch> getAnsprueche() throws Exception
	{
		if (iAnspruecheList == null)
		{
			iAnspruecheList = BudgetAnspruch.queryAnsprueche(this);
		}
		return iAnspruecheList;
	}

	/**
	 * Replaces the cached entitlements; passing null makes the next getAnsprueche query them
	 * again.
	 */
	public void setAnspuchList(ArrayList<BudgetAnspruch> pAnspruecheList)
	{
		iAnspruecheList = pAnspruecheList;
	}
}
