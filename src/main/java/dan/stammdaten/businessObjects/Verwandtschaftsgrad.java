/*
 * Maps the VERWANDTSCHAFTSGRAD lookup table, which has a single name column read and written
 * through getBezeichnung and setBezeichnung. The table uses the alias VERW, falls under the
 * "bewohner" area and is registered with no access right.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Verwandtschaftsgrad eines Angehoerigen zum Bewohner.
 */
public class Verwandtschaftsgrad extends BusinessObject
{
	public static final String VERWANDTSCHAFTSGRAD = "VERWANDTSCHAFTSGRAD";
	public static final String VERW_BEZEICHNUNG = "VERW_BEZEICHNUNG";

	public Verwandtschaftsgrad()
	{
		super();
	}

	public Verwandtschaftsgrad(Long pId)
	{
		super(pId);
	}

	protected Verwandtschaftsgrad(Verwandtschaftsgrad pVerwandtschaftsgrad)
	{
		super(pVerwandtschaftsgrad);
	}

	@Override
	public Object clone()
	{
		return new Verwandtschaftsgrad(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// No access right is passed here, unlike the resident tables that give a StatPflegeRechte
		// value.
		TableDescription lTable = new TableDescription(VERWANDTSCHAFTSGRAD, (StatPflegeRechte) null, "bewohner", "onlyItem.verwandtschaftsgrad");
		lTable.setAlias("VERW");
		lTable.setCorrespondingClass(Verwandtschaftsgrad.class);
		// The only column: a name of up to 60 characters, registered with the same flag form as
		// the other resident-related tables.
		lTable.addColumn(new ColumnDescription(VERW_BEZEICHNUNG, lTable, false, 60, String.class, true));
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(VERW_BEZEICHNUNG);
	}

	public void setBezeichnung(String pBezeichnung)
	{
		setValue(VERW_BEZEICHNUNG, pBezeichnung);
	}
}
