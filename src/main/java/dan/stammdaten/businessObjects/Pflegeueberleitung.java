/*
 * Maps the PFLEGEUEBERLEITUNG table to a business object with a single resident link and no typed
 * getter. clone goes through the copy constructor, so the copy keeps this runtime class.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Pflegeueberleitung.
 */
public class Pflegeueberleitung extends BusinessObject
{
	public static final String PFLEGEUEBERLEITUNG = "PFLEGEUEBERLEITUNG";
	public static final String PFUL_PERSCLIENT_ID = "PFUL_PERSCLIENT_ID";

	public Pflegeueberleitung()
	{
		super();
	}

	public Pflegeueberleitung(Long pId)
	{
		super(pId);
	}

	protected Pflegeueberleitung(Pflegeueberleitung pPflegeueberleitung)
	{
		super(pPflegeueberleitung);
	}

	@Override
	public Object clone()
	{
		return new Pflegeueberleitung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PFLEGEUEBERLEITUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.pflegeueberleitung");
		lTable.setAlias("PFUL");
		lTable.setCorrespondingClass(Pflegeueberleitung.class);
		// The resident column is a width-15 reference to Bewohner, like the resident columns of
		// the other care documentation tables in this package.
		lTable.addColumn(new ColumnDescription(PFUL_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
