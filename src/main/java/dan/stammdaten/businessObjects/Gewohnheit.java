/*
 * Declares GEWOHNHEIT in group pflegedok with alias GEWO and one Bewohner link column. clone
 * copies through the protected constructor.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Gewohnheit des Bewohners.
 */
public class Gewohnheit extends BusinessObject
{
	public static final String GEWOHNHEIT = "GEWOHNHEIT";
	public static final String GEWO_PERSCLIENT_ID = "GEWO_PERSCLIENT_ID";

	public Gewohnheit()
	{
		super();
	}

	public Gewohnheit(Long pId)
	{
		super(pId);
	}

	protected Gewohnheit(Gewohnheit pGewohnheit)
	{
		super(pGewohnheit);
	}

	@Override
	public Object clone()
	{
		return new Gewohnheit(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// No right constant is given here, unlike Injektionen in the same group, which passes
		// TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN.
		TableDescription lTable = new TableDescription(GEWOHNHEIT, (StatPflegeRechte) null, "pflegedok", "onlyItem.gewohnheit");
		lTable.setAlias("GEWO");
		lTable.setCorrespondingClass(Gewohnheit.class);
		lTable.addColumn(new ColumnDescription(GEWO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
