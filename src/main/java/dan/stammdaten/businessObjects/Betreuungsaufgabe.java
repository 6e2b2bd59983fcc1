/*
 * Declares the BETREUUNGSAUFGABEN table of task areas, with a single name column of length 60. A
 * setter for that name is the only accessor.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Aufgabenkreis, der einem rechtlichen Betreuer uebertragen werden kann.
 */
public class Betreuungsaufgabe extends BusinessObject
{
	public static final String BETREUUNGSAUFGABEN = "BETREUUNGSAUFGABEN";
	public static final String BEAU_BEZEICHNUNG = "BEAU_BEZEICHNUNG";

	public Betreuungsaufgabe()
	{
		super();
	}

	public Betreuungsaufgabe(Long pId)
	{
		super(pId);
	}

	protected Betreuungsaufgabe(Betreuungsaufgabe pBetreuungsaufgabe)
	{
		super(pBetreuungsaufgabe);
	}

	@Override
	public Object clone()
	{
		return new Betreuungsaufgabe(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BETREUUNGSAUFGABEN, (StatPflegeRechte) null, "bewohner", "onlyItem.betreuungsaufgabe");
		lTable.setAlias("BEAU");
		lTable.setCorrespondingClass(Betreuungsaufgabe.class);
		// This is the only column; the name may be up to 60 characters.
		lTable.addColumn(new ColumnDescription(BEAU_BEZEICHNUNG, lTable, false, 60, String.class, true));
		return lTable;
	}

	public void setBezeichnung(String pBezeichnung)
	{
		// The value is stored through setValue under the column name, like every accessor in these
		// classes.
		setValue(BEAU_BEZEICHNUNG, pBezeichnung);
	}
}
