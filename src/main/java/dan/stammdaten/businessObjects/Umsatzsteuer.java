/*
 * Business object for the UMSATZSTEUERN table. getTableDescription defines a designation, a
 * percentage rate and a reference to a Sachkonto. The typed getters and the setter read and store
 * these values by column name through getValue and setValue. The getters' casts rely on getValue
 * returning the types declared in getTableDescription.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.Prozentsatz;

/**
 * Umsatzsteuersatz einer Leistung mit dem Sachkonto, auf das die Steuer gebucht wird.
 */
public class Umsatzsteuer extends BusinessObject
{
	public static final String UMSATZSTEUERN = "UMSATZSTEUERN";
	public static final String UMSA_BEZEICHNUNG = "UMSA_BEZEICHNUNG";
	public static final String UMSA_STEUERSATZ = "UMSA_STEUERSATZ";
	public static final String UMSA_SAKO_ID = "UMSA_SAKO_ID";

	public Umsatzsteuer()
	{
		super();
	}

	public Umsatzsteuer(Long pId)
	{
		super(pId);
	}

	protected Umsatzsteuer(Umsatzsteuer pUmsatzsteuer)
	{
		super(pUmsatzsteuer);
	}

	@Override
	public Object clone()
	{
		return new Umsatzsteuer(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(UMSATZSTEUERN, StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN, "leistungen", "onlyItem.umsatzsteuer");
		lTable.setAlias("UMSA");
		lTable.setCorrespondingClass(Umsatzsteuer.class);
		lTable.addColumn(new ColumnDescription(UMSA_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		// The rate is declared as a Prozentsatz with two decimals, so a value like 19.00 keeps its
		// fractional digits.
		ColumnDescription lColumn = new ColumnDescription(UMSA_STEUERSATZ, lTable, false, 3, Prozentsatz.class, "label.steuersatz");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(UMSA_SAKO_ID, lTable, true, 15, Sachkonto.class, "label.sachkonto"));
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(UMSA_BEZEICHNUNG);
	}

	public Prozentsatz getSteuersatz()
	{
		return (Prozentsatz) getValue(UMSA_STEUERSATZ);
	}

	public Sachkonto getSachkonto()
	{
		return (Sachkonto) getValue(UMSA_SAKO_ID);
	}

	public void setSachkonto(Sachkonto pSachkonto)
	{
		setValue(UMSA_SAKO_ID, pSachkonto);
	}

	@Override
	public String toString()
	{
		// Uses the designation as display text and falls back to BusinessObject.toString only when
		// it is null; getBezeichnung is read twice.
		return getBezeichnung() == null ? super.toString() : getBezeichnung();
	}
}
