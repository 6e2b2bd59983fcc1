/*
 * Describes MANGELERNAEHRUNG_ASSESSMENT under alias MAAS. The table name does not follow the
 * CLIENT_ prefix, but the alias still prefixes the single Bewohner reference column.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Assessment zur Mangelernaehrung.
 */
public class BewohnerMangelernaehrungAssessment extends BusinessObject
{
	public static final String MANGELERNAEHRUNG_ASSESSMENT = "MANGELERNAEHRUNG_ASSESSMENT";
	public static final String MAAS_PERSCLIENT_ID = "MAAS_PERSCLIENT_ID";

	public BewohnerMangelernaehrungAssessment()
	{
		super();
	}

	public BewohnerMangelernaehrungAssessment(Long pId)
	{
		super(pId);
	}

	protected BewohnerMangelernaehrungAssessment(BewohnerMangelernaehrungAssessment pBewohnerMangelernaehrungAssessment)
	{
		super(pBewohnerMangelernaehrungAssessment);
	}

	@Override
	public Object clone()
	{
		return new BewohnerMangelernaehrungAssessment(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Built with a cast null rights value and pflegedok as the third argument, the same as the
		// screening table.
		TableDescription lTable = new TableDescription(MANGELERNAEHRUNG_ASSESSMENT, (StatPflegeRechte) null, "pflegedok", "onlyItem.bewohnerMangelernaehrungAssessment");
		lTable.setAlias("MAAS");
		lTable.setCorrespondingClass(BewohnerMangelernaehrungAssessment.class);
		lTable.addColumn(new ColumnDescription(MAAS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
