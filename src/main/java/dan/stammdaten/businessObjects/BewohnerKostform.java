/*
 * Describes CLIENT_KOSTFORM, alias CLKF, whose only declared column references the owning
 * Bewohner.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Kostform des Bewohners.
 */
public class BewohnerKostform extends BusinessObject
{
	public static final String CLIENT_KOSTFORM = "CLIENT_KOSTFORM";
	public static final String CLKF_PERSCLIENT_ID = "CLKF_PERSCLIENT_ID";

	public BewohnerKostform()
	{
		super();
	}

	public BewohnerKostform(Long pId)
	{
		super(pId);
	}

	protected BewohnerKostform(BewohnerKostform pBewohnerKostform)
	{
		super(pBewohnerKostform);
	}

	@Override
	public Object clone()
	{
		return new BewohnerKostform(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Passes no rights constant (the cast null) and uses pflegedok as the third argument, as
		// the other care-documentation tables here do.
		TableDescription lTable = new TableDescription(CLIENT_KOSTFORM, (StatPflegeRechte) null, "pflegedok", "onlyItem.bewohnerKostform");
		lTable.setAlias("CLKF");
		lTable.setCorrespondingClass(BewohnerKostform.class);
		lTable.addColumn(new ColumnDescription(CLKF_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
