/*
 * Describes CLIENT_TAGESPFLEGE_TOUR, alias CLTT, whose single declared column references the
 * Bewohner the tour row belongs to.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Tour eines Tagespflegegastes.
 */
public class BewohnerTagespflegeTour extends BusinessObject
{
	public static final String CLIENT_TAGESPFLEGE_TOUR = "CLIENT_TAGESPFLEGE_TOUR";
	public static final String CLTT_PERSCLIENT_ID = "CLTT_PERSCLIENT_ID";

	public BewohnerTagespflegeTour()
	{
		super();
	}

	public BewohnerTagespflegeTour(Long pId)
	{
		super(pId);
	}

	protected BewohnerTagespflegeTour(BewohnerTagespflegeTour pBewohnerTagespflegeTour)
	{
		super(pBewohnerTagespflegeTour);
	}

	@Override
	public Object clone()
	{
		return new BewohnerTagespflegeTour(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Uses TAB_BEWOHNER_TOUREN as its rights constant, the only table here to pass it.
		TableDescription lTable = new TableDescription(CLIENT_TAGESPFLEGE_TOUR, StatPflegeRechte.TAB_BEWOHNER_TOUREN, "bewohner", "onlyItem.bewohnerTagespflegeTour");
		lTable.setAlias("CLTT");
		lTable.setCorrespondingClass(BewohnerTagespflegeTour.class);
		lTable.addColumn(new ColumnDescription(CLTT_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
