/*
 * Describes the CLIENT_BEATMUNGSMODUS table under alias CLBM for the persistence layer. Its only
 * declared column, CLBM_PERSCLIENT_ID, is a 15-wide reference to the owning Bewohner.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Beatmungsmodus des Bewohners.
 */
public class BewohnerBeatmungsmodus extends BusinessObject
{
	public static final String CLIENT_BEATMUNGSMODUS = "CLIENT_BEATMUNGSMODUS";
	public static final String CLBM_PERSCLIENT_ID = "CLBM_PERSCLIENT_ID";

	public BewohnerBeatmungsmodus()
	{
		super();
	}

	public BewohnerBeatmungsmodus(Long pId)
	{
		super(pId);
	}

	protected BewohnerBeatmungsmodus(BewohnerBeatmungsmodus pBewohnerBeatmungsmodus)
	{
		super(pBewohnerBeatmungsmodus);
	}

	@Override
	public Object clone()
	{
		return new BewohnerBeatmungsmodus(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The cast gives null the static type StatPflegeRechte, so no rights constant is passed,
		// unlike tables built with a StatPflegeRechte value.
		TableDescription lTable = new TableDescription(CLIENT_BEATMUNGSMODUS, (StatPflegeRechte) null, "pflegedok", "onlyItem.bewohnerBeatmungsmodus");
		lTable.setAlias("CLBM");
		lTable.setCorrespondingClass(BewohnerBeatmungsmodus.class);
		lTable.addColumn(new ColumnDescription(CLBM_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
