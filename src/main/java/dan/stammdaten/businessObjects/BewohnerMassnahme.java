/*
 * Describes CLIENT_MASSNAHME, alias CLMS, whose single declared column references the owning
 * Bewohner.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Massnahme des Bewohners.
 */
public class BewohnerMassnahme extends BusinessObject
{
	public static final String CLIENT_MASSNAHME = "CLIENT_MASSNAHME";
	public static final String CLMS_PERSCLIENT_ID = "CLMS_PERSCLIENT_ID";

	public BewohnerMassnahme()
	{
		super();
	}

	public BewohnerMassnahme(Long pId)
	{
		super(pId);
	}

	protected BewohnerMassnahme(BewohnerMassnahme pBewohnerMassnahme)
	{
		super(pBewohnerMassnahme);
	}

	@Override
	public Object clone()
	{
		// Copies through the protected copy constructor instead of Object.clone.
		return new BewohnerMassnahme(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_MASSNAHME, (StatPflegeRechte) null, "pflegedok", "onlyItem.bewohnerMassnahme");
		// The alias CLMS must match the prefix of CLMS_PERSCLIENT_ID, because the column constants
		// carry it.
		lTable.setAlias("CLMS");
		lTable.setCorrespondingClass(BewohnerMassnahme.class);
		lTable.addColumn(new ColumnDescription(CLMS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
