/*
 * Describes the CLIENT_BEHINDERUNG table under alias CLBE. Each row is tied through
 * CLBE_PERSCLIENT_ID to one Bewohner, and clone copies through the protected copy constructor.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Behinderung des Bewohners.
 */
public class BewohnerBehinderung extends BusinessObject
{
	public static final String CLIENT_BEHINDERUNG = "CLIENT_BEHINDERUNG";
	public static final String CLBE_PERSCLIENT_ID = "CLBE_PERSCLIENT_ID";

	public BewohnerBehinderung()
	{
		super();
	}

	public BewohnerBehinderung(Long pId)
	{
		super(pId);
	}

	protected BewohnerBehinderung(BewohnerBehinderung pBewohnerBehinderung)
	{
		super(pBewohnerBehinderung);
	}

	@Override
	public Object clone()
	{
		return new BewohnerBehinderung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Passes TAB_BEWOHNER_PERS_DATEN as its rights constant, the same one Bettenbelegung uses,
		// where most neighbouring tables pass null.
		TableDescription lTable = new TableDescription(CLIENT_BEHINDERUNG, StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN, "bewohner", "onlyItem.bewohnerBehinderung");
		lTable.setAlias("CLBE");
		lTable.setCorrespondingClass(BewohnerBehinderung.class);
		lTable.addColumn(new ColumnDescription(CLBE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
