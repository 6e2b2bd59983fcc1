/*
 * Declares the BESD table, with only the resident reference column defined. clone delegates to the
 * copy constructor, so copies keep the runtime type.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Schmerzbeurteilung bei Demenz (BESD).
 */
public class BESD extends BusinessObject
{
	public static final String BESD = "BESD";
	public static final String BESD_PERSCLIENT_ID = "BESD_PERSCLIENT_ID";

	public BESD()
	{
		super();
	}

	public BESD(Long pId)
	{
		super(pId);
	}

	protected BESD(BESD pBESD)
	{
		super(pBESD);
	}

	@Override
	public Object clone()
	{
		return new BESD(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The table name and its alias are the same string; the null read right is cast to pick
		// the StatPflegeRechte overload.
		TableDescription lTable = new TableDescription(BESD, (StatPflegeRechte) null, "pflegedok", "onlyItem.bESD");
		lTable.setAlias("BESD");
		lTable.setCorrespondingClass(BESD.class);
		lTable.addColumn(new ColumnDescription(BESD_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
