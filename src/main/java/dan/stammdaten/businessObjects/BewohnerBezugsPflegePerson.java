/*
 * Describes CLIENT_BEZUG_PERS, alias CLBP, as a link table. Each row pairs one Bewohner
 * (CLBP_PERSCLIENT_ID) with one Mitarbeiter (CLBP_PERSMITA_ID), and both are 15-wide references.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Bezugspflegeperson (Mitarbeiter) des Bewohners.
 */
public class BewohnerBezugsPflegePerson extends BusinessObject
{
	public static final String CLIENT_BEZUG_PERS = "CLIENT_BEZUG_PERS";
	public static final String CLBP_PERSCLIENT_ID = "CLBP_PERSCLIENT_ID";
	public static final String CLBP_PERSMITA_ID = "CLBP_PERSMITA_ID";

	public BewohnerBezugsPflegePerson()
	{
		super();
	}

	public BewohnerBezugsPflegePerson(Long pId)
	{
		super(pId);
	}

	protected BewohnerBezugsPflegePerson(BewohnerBezugsPflegePerson pBewohnerBezugsPflegePerson)
	{
		super(pBewohnerBezugsPflegePerson);
	}

	@Override
	public Object clone()
	{
		return new BewohnerBezugsPflegePerson(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_BEZUG_PERS, (StatPflegeRechte) null, "bewohner", "onlyItem.bewohnerBezugsPflegePerson");
		lTable.setAlias("CLBP");
		lTable.setCorrespondingClass(BewohnerBezugsPflegePerson.class);
		// Both columns use the same reference settings. The class declares no getters, so callers
		// read the values through the inherited getValue with these column constants.
		lTable.addColumn(new ColumnDescription(CLBP_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(CLBP_PERSMITA_ID, lTable, false, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
