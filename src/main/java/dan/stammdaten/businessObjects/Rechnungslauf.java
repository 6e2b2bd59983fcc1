/*
 * Describes a Rechnungslauf: a named group of services that are billed together. Its table has a
 * single Bezeichnung column and is guarded by the Mandant service options right, and toString
 * shows that name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.database.metaData.ColumnDescription;
import dan.shared.StatPflegeRechte;

/**
 * Rechnungslauf: Gruppe von Leistungen, die gemeinsam abgerechnet werden (z.B. Heimkosten,
 * Zusatzleistungen); wahlweise eine Rechnung je Rechnungslauf.
 */
public class Rechnungslauf extends BusinessObject
{
	public static final String RECHNUNGSLAEUFE = "RECHNUNGSLAEUFE";
	public static final String RELA_BEZEICHNUNG = "RELA_BEZEICHNUNG";

	public Rechnungslauf()
	{
		super();
	}

	public Rechnungslauf(Long pId)
	{
		super(pId);
	}

	protected Rechnungslauf(Rechnungslauf pRechnungslauf)
	{
		super(pRechnungslauf);
	}

	@Override
	public Object clone()
	{
		return new Rechnungslauf(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(RECHNUNGSLAEUFE, StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN, "leistungen", "onlyItem.rechnungslauf");
		lTable.setAlias("RELA");
		lTable.setCorrespondingClass(Rechnungslauf.class);
		lTable.addColumn(new ColumnDescription(RELA_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(RELA_BEZEICHNUNG);
	}

	@Override
	public String toString()
	{
		// Falls back to the inherited text when no name is set, so lists don't show "null".
		return getBezeichnung() == null ? super.toString() : getBezeichnung();
	}
}
