/*
 * Maps the AUFGABEN table, whose rows pair a Bewohner with a Mitarbeiter reference, and offers
 * only constructors, cloning and the table description.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Aufgabe fuer einen Bewohner, ggf. einem Mitarbeiter zugeordnet.
 */
public class Aufgabe extends BusinessObject
{
	public static final String AUFGABEN = "AUFGABEN";
	public static final String WBKA_PERSCLIENT_ID = "WBKA_PERSCLIENT_ID";
	public static final String WBKA_PERSMITA_ID = "WBKA_PERSMITA_ID";

	public Aufgabe()
	{
		super();
	}

	public Aufgabe(Long pId)
	{
		super(pId);
	}

	protected Aufgabe(Aufgabe pAufgabe)
	{
		super(pAufgabe);
	}

	@Override
	public Object clone()
	{
		return new Aufgabe(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The cast tells the compiler which constructor overload the null rights argument belongs
		// to; no read right is attached to this table.
		TableDescription lTable = new TableDescription(AUFGABEN, (StatPflegeRechte) null, "pflegedok", "onlyItem.aufgabe");
		lTable.setAlias("WBKA");
		lTable.setCorrespondingClass(Aufgabe.class);
		lTable.addColumn(new ColumnDescription(WBKA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(WBKA_PERSMITA_ID, lTable, true, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
