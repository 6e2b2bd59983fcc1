/*
 * Describes MASSNAHME_FILTER_BEZIEHUNG under alias BMFB. Each row belongs to one Bewohner through
 * BMFB_PERSCLIENT_ID, and the class adds no getters, so values are read through the inherited
 * getValue.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Massnahmenfilter des Bewohners.
 */
public class BewohnerMassnahmeFilterBeziehung extends BusinessObject
{
	public static final String MASSNAHME_FILTER_BEZIEHUNG = "MASSNAHME_FILTER_BEZIEHUNG";
	public static final String BMFB_PERSCLIENT_ID = "BMFB_PERSCLIENT_ID";

	public BewohnerMassnahmeFilterBeziehung()
	{
		super();
	}

	public BewohnerMassnahmeFilterBeziehung(Long pId)
	{
		super(pId);
	}

	protected BewohnerMassnahmeFilterBeziehung(BewohnerMassnahmeFilterBeziehung pBewohnerMassnahmeFilterBeziehung)
	{
		super(pBewohnerMassnahmeFilterBeziehung);
	}

	@Override
	public Object clone()
	{
		return new BewohnerMassnahmeFilterBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Passes a cast null rights value and pflegedok, as the other care-documentation tables
		// do.
		TableDescription lTable = new TableDescription(MASSNAHME_FILTER_BEZIEHUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.bewohnerMassnahmeFilterBeziehung");
		lTable.setAlias("BMFB");
		lTable.setCorrespondingClass(BewohnerMassnahmeFilterBeziehung.class);
		lTable.addColumn(new ColumnDescription(BMFB_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
