/*
 * Declares the DURCHFUEHRUNG_FELD table, alias MSDF, in the area "pflegedok". Its one declared
 * column links each row to a Bewohner, and no rights object is passed.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Feld einer Massnahmendurchfuehrung.
 */
public class Durchfuehrung_Feld extends BusinessObject
{
	public static final String DURCHFUEHRUNG_FELD = "DURCHFUEHRUNG_FELD";
	public static final String MSDF_PERSCLIENT_ID = "MSDF_PERSCLIENT_ID";

	public Durchfuehrung_Feld()
	{
		super();
	}

	public Durchfuehrung_Feld(Long pId)
	{
		super(pId);
	}

	protected Durchfuehrung_Feld(Durchfuehrung_Feld pDurchfuehrung_Feld)
	{
		super(pDurchfuehrung_Feld);
	}

	@Override
	public Object clone()
	{
		return new Durchfuehrung_Feld(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(DURCHFUEHRUNG_FELD, (StatPflegeRechte) null, "pflegedok", "onlyItem.durchfuehrungFeld");
		lTable.setAlias("MSDF");
		lTable.setCorrespondingClass(Durchfuehrung_Feld.class);
		// The Bewohner link is declared 15 wide, matching the other resident references.
		lTable.addColumn(new ColumnDescription(MSDF_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
