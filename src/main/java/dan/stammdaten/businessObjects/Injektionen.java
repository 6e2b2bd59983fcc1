/*
 * Declares INJEKTIONEN under the right TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN in group
 * pflegedok, with alias INJE and one Bewohner link column.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Injektion beim Bewohner.
 */
public class Injektionen extends BusinessObject
{
	public static final String INJEKTIONEN = "INJEKTIONEN";
	public static final String INJE_PERSCLIENT_ID = "INJE_PERSCLIENT_ID";

	public Injektionen()
	{
		super();
	}

	public Injektionen(Long pId)
	{
		super(pId);
	}

	protected Injektionen(Injektionen pInjektionen)
	{
		super(pInjektionen);
	}

	@Override
	public Object clone()
	{
		return new Injektionen(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// A real right constant is passed here, which makes this the only pflegedok table among
		// these classes that carries a right.
		TableDescription lTable = new TableDescription(INJEKTIONEN, StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN, "pflegedok", "onlyItem.injektionen");
		lTable.setAlias("INJE");
		lTable.setCorrespondingClass(Injektionen.class);
		lTable.addColumn(new ColumnDescription(INJE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
