/*
 * Describes the WUND_ANAMNESE table, alias WDAE, in group pflegedok, with one declared column that
 * references a Bewohner. The copy constructor backs clone so that copies keep this class.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Wundanamnese.
 */
public class WundAnamnese extends BusinessObject
{
	public static final String WUND_ANAMNESE = "WUND_ANAMNESE";
	public static final String WDAE_PERSCLIENT_ID = "WDAE_PERSCLIENT_ID";

	public WundAnamnese()
	{
		super();
	}

	public WundAnamnese(Long pId)
	{
		super(pId);
	}

	protected WundAnamnese(WundAnamnese pWundAnamnese)
	{
		super(pWundAnamnese);
	}

	@Override
	public Object clone()
	{
		return new WundAnamnese(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(WUND_ANAMNESE, (StatPflegeRechte) null, "pflegedok", "onlyItem.wundAnamnese");
		lTable.setAlias("WDAE");
		lTable.setCorrespondingClass(WundAnamnese.class);
		// The resident reference is passed true as its last argument where other columns pass a
		// label key.
		lTable.addColumn(new ColumnDescription(WDAE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
