/*
 * Declares the BB_MITA_KONFIG table, whose rows are tied to an employee. Only the employee
 * reference column is defined here. The constructors and clone follow the copy-constructor pattern
 * shared with the other business objects.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Konfiguration je Mitarbeiter.
 */
public class BB_Mita_Konfig extends BusinessObject
{
	public static final String BB_MITA_KONFIG = "BB_MITA_KONFIG";
	public static final String BBMK_PERSMITA_ID = "BBMK_PERSMITA_ID";

	public BB_Mita_Konfig()
	{
		super();
	}

	public BB_Mita_Konfig(Long pId)
	{
		super(pId);
	}

	protected BB_Mita_Konfig(BB_Mita_Konfig pBB_Mita_Konfig)
	{
		super(pBB_Mita_Konfig);
	}

	@Override
	public Object clone()
	{
		return new BB_Mita_Konfig(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The null is cast so that the constructor overload taking StatPflegeRechte is chosen; no
		// read right is attached.
		TableDescription lTable = new TableDescription(BB_MITA_KONFIG, (StatPflegeRechte) null, "mitarbeiter", "onlyItem.bBMitaKonfig");
		lTable.setAlias("BBMK");
		lTable.setCorrespondingClass(BB_Mita_Konfig.class);
		lTable.addColumn(new ColumnDescription(BBMK_PERSMITA_ID, lTable, false, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
