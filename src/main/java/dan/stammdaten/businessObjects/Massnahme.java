/*
 * Describes the MASSNAHME table to the persistence layer. getTableDescription builds its metadata
 * under the alias MASS, binds rows to this class and adds one column that links each row to a
 * resident. The constructors and clone only forward to BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Geplante Massnahme des Bewohners.
 */
public class Massnahme extends BusinessObject
{
	public static final String MASSNAHME = "MASSNAHME";
	public static final String MASS_PERSCLIENT_ID = "MASS_PERSCLIENT_ID";

	public Massnahme()
	{
		super();
	}

	public Massnahme(Long pId)
	{
		super(pId);
	}

	protected Massnahme(Massnahme pMassnahme)
	{
		super(pMassnahme);
	}

	@Override
	public Object clone()
	{
		return new Massnahme(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The null is cast to StatPflegeRechte so that the compiler picks the constructor overload
		// that takes a rights argument.
		TableDescription lTable = new TableDescription(MASSNAHME, (StatPflegeRechte) null, "pflegedok", "onlyItem.massnahme");
		lTable.setAlias("MASS");
		lTable.setCorrespondingClass(Massnahme.class);
		lTable.addColumn(new ColumnDescription(MASS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
