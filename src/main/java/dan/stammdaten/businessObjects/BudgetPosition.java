/*
 * Maps a row of BUDGET_POSITIONEN to a business object and adds two fields that are not part of
 * the table description: a remaining amount and a remaining day count for a balance line. The
 * table columns go through the value map of BusinessObject. iKostenstand and iTagesstand are plain
 * fields that are set from outside and read by isUnterschritten and getUnterschrittenKostenstand.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Money;

/**
 * Buchung auf einem Bewohnerbudget: Anspruch (negativer Betrag, ggf. mit Verfallsdatum), Verbrauch
 * durch eine Rechnungsposition (positiver Betrag) oder Verfall. Im Kontoverlauf traegt eine
 * Standposition den Kosten- und Tagesstand (nicht gespeichert).
 */
public class BudgetPosition extends BusinessObject
{
	public static final String BUDGET_POSITIONEN = "BUDGET_POSITIONEN";
	public static final String BUPO_CLBU_ID = "BUPO_CLBU_ID";
	public static final String BUPO_PERSCLIENT_ID = "BUPO_PERSCLIENT_ID";
	public static final String BUPO_BEZEICHNUNG = "BUPO_BEZEICHNUNG";
	public static final String BUPO_BETRAG = "BUPO_BETRAG";
	public static final String BUPO_TAGE = "BUPO_TAGE";
	public static final String BUPO_GUELTIG_VON = "BUPO_GUELTIG_VON";
	public static final String BUPO_GUELTIG_BIS = "BUPO_GUELTIG_BIS";
	public static final String BUPO_VERFAELLT_AM = "BUPO_VERFAELLT_AM";
	public static final String BUPO_STORNIERT_KZ = "BUPO_STORNIERT_KZ";
	public static final String BUPO_REPO_ID = "BUPO_REPO_ID";

	/** noch verfuegbarer Betrag (Standposition des Kontoverlaufs) */
	private Money iKostenstand;
	/** noch verfuegbare Tage (Standposition des Kontoverlaufs) */
	private Long iTagesstand;

	public BudgetPosition()
	{
		super();
	}

	public BudgetPosition(Long pId)
	{
		super(pId);
	}

	/**
	 * The base copy constructor copies only the id, the value map and the flags. The two balance
	 * fields are copied here; without this, a cloned balance line would lose its stand.
	 */
	protected BudgetPosition(BudgetPosition pPosition)
	{
		super(pPosition);
		iKostenstand = pPosition.iKostenstand;
		iTagesstand = pPosition.iTagesstand;
	}

	@Override
	public Object clone()
	{
		return new BudgetPosition(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BUDGET_POSITIONEN, StatPflegeRechte.TAB_BEWOHNER_BUDGETS, "budget", "onlyItem.budgetPosition");
		ColumnDescription lColumn = null;
		lTable.setAlias("BUPO");
		lTable.setCorrespondingClass(BudgetPosition.class);
		// Index on the budget column, the column that ties each position to its BewohnerBudget.
		IndexDescription lIndex = new IndexDescription("BUPO_CLBU_IND");
		lIndex.addColumnName(BUPO_CLBU_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(BUPO_CLBU_ID, lTable, false, 15, BewohnerBudget.class, true));
		lTable.addColumn(new ColumnDescription(BUPO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(BUPO_BEZEICHNUNG, lTable, true, 254, String.class, "label.bezeichnung"));
		lColumn = new ColumnDescription(BUPO_BETRAG, lTable, true, 10, Money.class, "label.betrag");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(BUPO_TAGE, lTable, true, 4, Long.class, "label.tage"));
		lTable.addColumn(new ColumnDescription(BUPO_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(BUPO_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		lTable.addColumn(new ColumnDescription(BUPO_VERFAELLT_AM, lTable, true, DanDate.class, "label.verfaelltAm"));
		lColumn = new ColumnDescription(BUPO_STORNIERT_KZ, lTable, false, Boolean.class, "label.storniert");
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		// A Long passed to setValue for this column is turned into a RechnungsPosition object by
		// BusinessObject.setValue if the column counts as a foreign key. setRechnungsPosition
		// stores the object directly.
		lTable.addColumn(new ColumnDescription(BUPO_REPO_ID, lTable, true, 15, RechnungsPosition.class, true));
		return lTable;
	}

	public BewohnerBudget getBewohnerBudget()
	{
		return (BewohnerBudget) getValue(BUPO_CLBU_ID);
	}

	public Money getBetrag()
	{
		return (Money) getValue(BUPO_BETRAG);
	}

	public RechnungsPosition getRechnungsPosition()
	{
		return (RechnungsPosition) getValue(BUPO_REPO_ID);
	}

	public void setRechnungsPosition(RechnungsPosition pPosition)
	{
		setValue(BUPO_REPO_ID, pPosition);
	}

	public Money getKostenstand()
	{
		return iKostenstand;
	}

	public void setKostenstand(Money pKostenstand)
	{
		iKostenstand = pKostenstand;
	}

	public Long getTagesstand()
	{
		return iTagesstand;
	}

	public void setTagesstand(Long pTagesstand)
	{
		iTagesstand = pTagesstand;
	}

	/** Das Budget ist ueberzogen (Kostenstand negativ). */
	public boolean isUnterschritten()
	{
		// A null stand counts as not overdrawn, so positions without a balance never make this
		// call fail.
		return iKostenstand != null && iKostenstand.isNegativ();
	}

	/** Der negative Kostenstand eines ueberzogenen Budgets, sonst 0 */
	public Money getUnterschrittenKostenstand()
	{
		// Example: a stand of -12.50 returns -12.50, while a stand of 30.00 returns a new zero
		// amount. Summing the results over a history therefore adds only the overdrafts.
		return isUnterschritten() ? iKostenstand : Money.createMoneyMitBetragNull();
	}
}
