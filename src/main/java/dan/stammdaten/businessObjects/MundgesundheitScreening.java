/*
 * Describes the MUNDGESUNDHEIT_SCREENING table for the persistence layer with the alias MGSC, the
 * binding to this class, and one width-15 column referring to the screened Bewohner. Constructors
 * and clone only delegate to BusinessObject, which keeps the values.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Screening zur Mundgesundheit.
 */
public class MundgesundheitScreening extends BusinessObject
{
	public static final String MUNDGESUNDHEIT_SCREENING = "MUNDGESUNDHEIT_SCREENING";
	public static final String MGSC_PERSCLIENT_ID = "MGSC_PERSCLIENT_ID";

	public MundgesundheitScreening()
	{
		super();
	}

	public MundgesundheitScreening(Long pId)
	{
		super(pId);
	}

	protected MundgesundheitScreening(MundgesundheitScreening pMundgesundheitScreening)
	{
		super(pMundgesundheitScreening);
	}

	@Override
	public Object clone()
	{
		return new MundgesundheitScreening(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Null is cast to StatPflegeRechte to select the matching constructor overload.
		TableDescription lTable = new TableDescription(MUNDGESUNDHEIT_SCREENING, (StatPflegeRechte) null, "pflegedok", "onlyItem.mundgesundheitScreening");
		lTable.setAlias("MGSC");
		lTable.setCorrespondingClass(MundgesundheitScreening.class);
		lTable.addColumn(new ColumnDescription(MGSC_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
