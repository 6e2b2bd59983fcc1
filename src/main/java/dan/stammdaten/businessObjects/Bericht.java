/*
 * Declares the BERICHT table with two references: the resident and a doctor. Apart from the table
 * description, the class only has the usual constructors and clone.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Pflegebericht des Bewohners, ggf. mit Arzt.
 */
public class Bericht extends BusinessObject
{
	public static final String BERICHT = "BERICHT";
	public static final String BERI_PERSCLIENT_ID = "BERI_PERSCLIENT_ID";
	public static final String BERI_PERSARZT_ID = "BERI_PERSARZT_ID";

	public Bericht()
	{
		super();
	}

	public Bericht(Long pId)
	{
		super(pId);
	}

	protected Bericht(Bericht pBericht)
	{
		super(pBericht);
	}

	@Override
	public Object clone()
	{
		return new Bericht(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BERICHT, (StatPflegeRechte) null, "pflegedok", "onlyItem.bericht");
		lTable.setAlias("BERI");
		lTable.setCorrespondingClass(Bericht.class);
		lTable.addColumn(new ColumnDescription(BERI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// Unlike the resident column, the doctor column is declared with true as its third
		// argument.
		lTable.addColumn(new ColumnDescription(BERI_PERSARZT_ID, lTable, true, 15, Arzt.class, true));
		return lTable;
	}
}
