/*
 * Maps one row of BUDGET_ANSPRUECHE to a business object and offers two queries over those rows.
 * The column values live in the value map of BusinessObject and are read back through the typed
 * getters. BusinessObject finds getTableDescription by reflection and caches the column layout per
 * class. queryAnsprueche lists the claims of one budget that are not cancelled.
 * querySozialamtsAnspruecheForBewohner reduces a resident's claims in one month to a single
 * TagespflegeSozialamtLimits pair.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.TagespflegeSozialamtLimits;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Money;

import java.util.ArrayList;

/**
 * Anspruch eines Bewohnerbudgets in einem Zeitraum: Hoechstbetrag und ggf. Hoechstzahl an Tagen,
 * bewilligt von einem Kostentraeger (z.B. vom Sozialamt fuer die Tagespflege).
 */
public class BudgetAnspruch extends BusinessObject
{
	/**
	 * The BUAN prefix must match the alias set in getTableDescription, because BusinessObject
	 * builds the names BUAN_ID, BUAN_TIMESTAMP and BUAN_LAST_USER from that alias.
	 */
	public static final String BUDGET_ANSPRUECHE = "BUDGET_ANSPRUECHE";
	public static final String BUAN_CLBU_ID = "BUAN_CLBU_ID";
	public static final String BUAN_PERSCLIENT_ID = "BUAN_PERSCLIENT_ID";
	public static final String BUAN_GUELTIG_VON = "BUAN_GUELTIG_VON";
	public static final String BUAN_GUELTIG_BIS = "BUAN_GUELTIG_BIS";
	public static final String BUAN_BETRAG = "BUAN_BETRAG";
	public static final String BUAN_MAX_TAGE = "BUAN_MAX_TAGE";
	public static final String BUAN_KOSTENTRAEGER = "BUAN_KOSTENTRAEGER";
	public static final String BUAN_STORNIERT_KZ = "BUAN_STORNIERT_KZ";

	public BudgetAnspruch()
	{
		super();
	}

	public BudgetAnspruch(Long pId)
	{
		super(pId);
	}

	protected BudgetAnspruch(BudgetAnspruch pAnspruch)
	{
		super(pAnspruch);
	}

	/**
	 * Copies through the copy constructor, so the result is a BudgetAnspruch with its own value
	 * map instead of one shared with the original.
	 */
	@Override
	public Object clone()
	{
		return new BudgetAnspruch(this);
	}

	/**
	 * BusinessObject.findDescriptionMethod picks this method because it is static, returns
	 * TableDescription and takes no parameters. Renaming it or adding a parameter makes the lookup
	 * throw "Keine Tabellenbeschreibung".
	 */
	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BUDGET_ANSPRUECHE, StatPflegeRechte.TAB_BEWOHNER_BUDGETS, "budget", "onlyItem.budgetAnspruch");
		ColumnDescription lColumn = null;
		lTable.setAlias("BUAN");
		lTable.setCorrespondingClass(BudgetAnspruch.class);
		lTable.addColumn(new ColumnDescription(BUAN_CLBU_ID, lTable, false, 15, BewohnerBudget.class, true));
		lTable.addColumn(new ColumnDescription(BUAN_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(BUAN_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(BUAN_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		lColumn = new ColumnDescription(BUAN_BETRAG, lTable, true, 10, Money.class, "label.betrag");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(BUAN_MAX_TAGE, lTable, true, 4, Long.class, "label.maxTage"));
		lTable.addColumn(new ColumnDescription(BUAN_KOSTENTRAEGER, lTable, true, 2, KostentraegerArt.class, "label.kostentraegerart"));
		// The default is FALSE, the same value that both queries below filter on.
		lColumn = new ColumnDescription(BUAN_STORNIERT_KZ, lTable, false, Boolean.class, "label.storniert");
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(BUAN_GUELTIG_VON);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(BUAN_GUELTIG_BIS);
	}

	public Money getBetrag()
	{
		return (Money) getValue(BUAN_BETRAG);
	}

	public Long getMaxTage()
	{
		return (Long) getValue(BUAN_MAX_TAGE);
	}

	/** Die nicht stornierten Ansprueche des Bewohnerbudgets nach Beginn. */
	public static ArrayList<BudgetAnspruch> queryAnsprueche(BewohnerBudget pBewohnerBudget) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(BudgetAnspruch.class);
		lQuery.setWhereClause(lFormat.formatWhereLong(BUAN_CLBU_ID, pBewohnerBudget) + " AND " + lFormat.formatWhereBoolean(BUAN_STORNIERT_KZ, Boolean.FALSE));
		// Ascending by start date, so the earliest claim comes first.
		lQuery.setOrderByClause(" ORDER BY " + BUAN_GUELTIG_VON);
		return lQuery.executeQuery();
	}

	/**
	 * Die vom Sozialamt bewilligten Obergrenzen (Betrag und Tage) des Bewohners im Monat: der zuletzt
	 * beginnende, nicht stornierte Anspruch mit Kostentraegerart Sozialhilfe; null, wenn es keinen gibt.
	 */
	public static TagespflegeSozialamtLimits querySozialamtsAnspruecheForBewohner(Bewohner pBewohner, DanDate pMonat) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(BudgetAnspruch.class);
		// Four conditions: this resident, not cancelled, cost bearer type Sozialhilfe, and a
		// validity range tested against the first and last day of pMonat's month.
		lQuery.setWhereClause(lFormat.formatWhereLong(BUAN_PERSCLIENT_ID, pBewohner) + " AND " + lFormat.formatWhereBoolean(BUAN_STORNIERT_KZ, Boolean.FALSE) + " AND "
						+ lFormat.formatWhereKostentraegerArt(KostentraegerArt.createSozialhilfeKostentraegerArt(), lQuery.getTableDescription().getColumn(BUAN_KOSTENTRAEGER)) + " AND "
						+ lFormat.formatWhereDateTimeBetween(BudgetAnspruch.class, BUAN_GUELTIG_VON, BUAN_GUELTIG_BIS, pMonat.getMonatsanfang(), pMonat.getMonatsende(), false, true));
		// Newest start first. If claims starting on 1 January and 1 March both match March, the
		// March claim sits at index 0 and decides the limits.
		lQuery.setOrderByClause(" ORDER BY " + BUAN_GUELTIG_VON + " DESC");
		ArrayList<BudgetAnspruch> lListe = lQuery.executeQuery();
		// With no matching claim the result is null, not empty limits, so callers must check for
		// null.
		if (lListe.isEmpty())
		{
			return null;
		}
		// Only this first row counts, and any further matching claims are ignored. Amount and day
		// count are passed on as they were read.
		BudgetAnspruch lAnspruch = lListe.get(0);
		return new TagespflegeSozialamtLimits(lAnspruch.getBetrag(), lAnspruch.getMaxTage());
	}
}
