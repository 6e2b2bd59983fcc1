/*
 * Describes MANGELERNAEHRUNG_SCREENING under alias MASC. Its single declared column,
 * MASC_PERSCLIENT_ID, references the owning Bewohner.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Screening zur Mangelernaehrung.
 */
public class BewohnerMangelernaehrungScreening extends BusinessObject
{
	public static final String MANGELERNAEHRUNG_SCREENING = "MANGELERNAEHRUNG_SCREENING";
	public static final String MASC_PERSCLIENT_ID = "MASC_PERSCLIENT_ID";

	public BewohnerMangelernaehrungScreening()
	{
		super();
	}

	public BewohnerMangelernaehrungScreening(Long pId)
	{
		super(pId);
	}

	protected BewohnerMangelernaehrungScreening(BewohnerMangelernaehrungScreening pBewohnerMangelernaehrungScreening)
	{
		super(pBewohnerMangelernaehrungScreening);
	}

	@Override
	public Object clone()
	{
		// Copies through the protected copy constructor, so the result has this class's own
		// runtime type.
		return new BewohnerMangelernaehrungScreening(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Same construction as the assessment table, differing only in table name, alias and the
		// fourth argument.
		TableDescription lTable = new TableDescription(MANGELERNAEHRUNG_SCREENING, (StatPflegeRechte) null, "pflegedok", "onlyItem.bewohnerMangelernaehrungScreening");
		lTable.setAlias("MASC");
		lTable.setCorrespondingClass(BewohnerMangelernaehrungScreening.class);
		lTable.addColumn(new ColumnDescription(MASC_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
