/*
 * Describes the MASSNAHME_FELD table: getTableDescription registers the alias MAFE, binds rows to
 * this class and adds a column of width 15 that refers to a Bewohner. Construction and clone
 * delegate to BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Feld einer Massnahme.
 */
public class Massnahme_Feld extends BusinessObject
{
	public static final String MASSNAHME_FELD = "MASSNAHME_FELD";
	public static final String MAFE_PERSCLIENT_ID = "MAFE_PERSCLIENT_ID";

	public Massnahme_Feld()
	{
		super();
	}

	public Massnahme_Feld(Long pId)
	{
		super(pId);
	}

	protected Massnahme_Feld(Massnahme_Feld pMassnahme_Feld)
	{
		super(pMassnahme_Feld);
	}

	@Override
	public Object clone()
	{
		return new Massnahme_Feld(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The cast of null to StatPflegeRechte selects the rights-taking constructor overload.
		TableDescription lTable = new TableDescription(MASSNAHME_FELD, (StatPflegeRechte) null, "pflegedok", "onlyItem.massnahmeFeld");
		lTable.setAlias("MAFE");
		lTable.setCorrespondingClass(Massnahme_Feld.class);
		lTable.addColumn(new ColumnDescription(MAFE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
