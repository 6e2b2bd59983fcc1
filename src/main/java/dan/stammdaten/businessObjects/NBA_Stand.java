/*
 * Describes the NBA_STAND table under the alias NBAS, with one width-15 column referring to the
 * Bewohner. Constructors and clone forward to BusinessObject without adding state.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Stand einer Begutachtung nach NBA.
 */
public class NBA_Stand extends BusinessObject
{
	public static final String NBA_STAND = "NBA_STAND";
	public static final String NBAS_PERSCLIENT_ID = "NBAS_PERSCLIENT_ID";

	public NBA_Stand()
	{
		super();
	}

	public NBA_Stand(Long pId)
	{
		super(pId);
	}

	protected NBA_Stand(NBA_Stand pNBA_Stand)
	{
		super(pNBA_Stand);
	}

	@Override
	public Object clone()
	{
		return new NBA_Stand(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The cast picks the constructor overload taking a StatPflegeRechte.
		TableDescription lTable = new TableDescription(NBA_STAND, (StatPflegeRechte) null, "pflegedok", "onlyItem.nBAStand");
		lTable.setAlias("NBAS");
		lTable.setCorrespondingClass(NBA_Stand.class);
		lTable.addColumn(new ColumnDescription(NBAS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
