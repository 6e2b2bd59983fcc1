/*
 * Declares GEPLANTE_TRINKMENGE in group pflegedok with alias GPTM and one Bewohner link column,
 * and registers this class as the table's corresponding class.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Geplante Trinkmenge des Bewohners.
 */
public class GeplanteTrinkmenge extends BusinessObject
{
	public static final String GEPLANTE_TRINKMENGE = "GEPLANTE_TRINKMENGE";
	public static final String GPTM_PERSCLIENT_ID = "GPTM_PERSCLIENT_ID";

	public GeplanteTrinkmenge()
	{
		super();
	}

	public GeplanteTrinkmenge(Long pId)
	{
		super(pId);
	}

	protected GeplanteTrinkmenge(GeplanteTrinkmenge pGeplanteTrinkmenge)
	{
		super(pGeplanteTrinkmenge);
	}

	@Override
	public Object clone()
	{
		// Copies through the protected constructor, so the copy is always a GeplanteTrinkmenge and
		// super.clone is never called. A subclass would have to override this to keep its own
		// type.
		return new GeplanteTrinkmenge(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(GEPLANTE_TRINKMENGE, (StatPflegeRechte) null, "pflegedok", "onlyItem.geplanteTrinkmenge");
		lTable.setAlias("GPTM");
		lTable.setCorrespondingClass(GeplanteTrinkmenge.class);
		lTable.addColumn(new ColumnDescription(GPTM_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
