/*
 * Describes the SACHKONTEN table of ledger accounts, each holding a number and a description.
 * toString renders an account as its number followed by its description.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Sachkonto der Finanzbuchhaltung, auf das Leistungen und Umsatzsteuern gebucht werden.
 */
public class Sachkonto extends BusinessObject
{
	public static final String SACHKONTEN = "SACHKONTEN";
	public static final String SAKO_NUMMER = "SAKO_NUMMER";
	public static final String SAKO_BEZEICHNUNG = "SAKO_BEZEICHNUNG";

	public Sachkonto()
	{
		super();
	}

	public Sachkonto(Long pId)
	{
		super(pId);
	}

	protected Sachkonto(Sachkonto pSachkonto)
	{
		super(pSachkonto);
	}

	@Override
	public Object clone()
	{
		return new Sachkonto(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Reading requires TAB_MANDANTEN_LEISTUNGSOPTIONEN, and the table sits in the "leistungen"
		// group.
		TableDescription lTable = new TableDescription(SACHKONTEN, StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN, "leistungen", "onlyItem.sachkonto");
		lTable.setAlias("SAKO");
		lTable.setCorrespondingClass(Sachkonto.class);
		ColumnDescription lColumn = new ColumnDescription(SAKO_NUMMER, lTable, false, 12, Long.class, "label.sachkonto.nummer");
		// Only the number column is flagged as relevant to financial accounting; the description
		// column is added without that flag.
		lColumn.setIstFibuRelevant(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(SAKO_BEZEICHNUNG, lTable, true, 100, String.class, "label.bezeichnung"));
		return lTable;
	}

	public Long getNummer()
	{
		return (Long) getValue(SAKO_NUMMER);
	}

	public String getBezeichnung()
	{
		return (String) getValue(SAKO_BEZEICHNUNG);
	}

	@Override
	public String toString()
	{
		// With no number set, the inherited text is used. Otherwise number 4400 with description
		// "Erloese" gives "4400 Erloese", and the same number with no description gives just
		// "4400".
		return getNummer() == null ? super.toString() : getNummer() + (getBezeichnung() == null ? "" : " " + getBezeichnung());
	}
}
