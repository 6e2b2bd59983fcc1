/*
 * Describes the NBA_ITEM table under the alias NBAI, with one width-15 column referring to the
 * assessed Bewohner. Constructors and clone forward to BusinessObject without adding state.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Einzelkriterium einer Begutachtung nach NBA.
 */
public class NBA_Item extends BusinessObject
{
	public static final String NBA_ITEM = "NBA_ITEM";
	public static final String NBAI_PERSCLIENT_ID = "NBAI_PERSCLIENT_ID";

	public NBA_Item()
	{
		super();
	}

	public NBA_Item(Long pId)
	{
		super(pId);
	}

	protected NBA_Item(NBA_Item pNBA_Item)
	{
		super(pNBA_Item);
	}

	@Override
	public Object clone()
	{
		return new NBA_Item(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The StatPflegeRechte cast resolves which constructor overload the null argument goes to.
		TableDescription lTable = new TableDescription(NBA_ITEM, (StatPflegeRechte) null, "pflegedok", "onlyItem.nBAItem");
		lTable.setAlias("NBAI");
		lTable.setCorrespondingClass(NBA_Item.class);
		lTable.addColumn(new ColumnDescription(NBAI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
