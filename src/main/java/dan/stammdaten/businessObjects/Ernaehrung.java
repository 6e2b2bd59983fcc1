/*
 * Declares the ERNAEHRUNG table with alias ERNA and one column linking each row to a Bewohner, and
 * registers this class as the table's corresponding class. clone copies through the protected copy
 * constructor rather than Object.clone.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Ernaehrung des Bewohners.
 */
public class Ernaehrung extends BusinessObject
{
	public static final String ERNAEHRUNG = "ERNAEHRUNG";
	public static final String ERNA_PERSCLIENT_ID = "ERNA_PERSCLIENT_ID";

	public Ernaehrung()
	{
		super();
	}

	public Ernaehrung(Long pId)
	{
		super(pId);
	}

	protected Ernaehrung(Ernaehrung pErnaehrung)
	{
		super(pErnaehrung);
	}

	@Override
	public Object clone()
	{
		return new Ernaehrung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The cast picks the constructor overload for a null StatPflegeRechte, so this table is
		// bound to no right constant, unlike tables that pass a TAB_ value.
		TableDescription lTable = new TableDescription(ERNAEHRUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.ernaehrung");
		lTable.setAlias("ERNA");
		lTable.setCorrespondingClass(Ernaehrung.class);
		lTable.addColumn(new ColumnDescription(ERNA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
