/*
 * Supplies table metadata for TRINKPLAN_BILANZIERUNG under alias TRBI, with one column referring
 * to Bewohner. The rest passes through to BusinessObject, and clone copies through the protected
 * constructor so the copy stays a TrinkplanBilanzierung.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Bilanzierung des Trinkplans.
 */
public class TrinkplanBilanzierung extends BusinessObject
{
	public static final String TRINKPLAN_BILANZIERUNG = "TRINKPLAN_BILANZIERUNG";
	public static final String TRBI_PERSCLIENT_ID = "TRBI_PERSCLIENT_ID";

	public TrinkplanBilanzierung()
	{
		super();
	}

	public TrinkplanBilanzierung(Long pId)
	{
		super(pId);
	}

	protected TrinkplanBilanzierung(TrinkplanBilanzierung pTrinkplanBilanzierung)
	{
		super(pTrinkplanBilanzierung);
	}

	@Override
	public Object clone()
	{
		return new TrinkplanBilanzierung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The rights argument is null here, while tables such as UMSATZSTEUERN pass a
		// StatPflegeRechte constant.
		TableDescription lTable = new TableDescription(TRINKPLAN_BILANZIERUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.trinkplanBilanzierung");
		lTable.setAlias("TRBI");
		lTable.setCorrespondingClass(TrinkplanBilanzierung.class);
		lTable.addColumn(new ColumnDescription(TRBI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
