/*
 * Describes the ANAMNESE_STAND table under alias ANST, with one declared column,
 * ANST_PERSCLIENT_ID, linking each row to a Bewohner. It is grouped under pflegedok with no access
 * right.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Stand einer Anamnese.
 */
public class Anamnese_Stand extends BusinessObject
{
	public static final String ANAMNESE_STAND = "ANAMNESE_STAND";
	public static final String ANST_PERSCLIENT_ID = "ANST_PERSCLIENT_ID";

	public Anamnese_Stand()
	{
		super();
	}

	public Anamnese_Stand(Long pId)
	{
		super(pId);
	}

	protected Anamnese_Stand(Anamnese_Stand pAnamnese_Stand)
	{
		super(pAnamnese_Stand);
	}

	@Override
	public Object clone()
	{
		// clone returns an Anamnese_Stand made by the copy constructor, so the runtime type is
		// kept.
		return new Anamnese_Stand(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ANAMNESE_STAND, (StatPflegeRechte) null, "pflegedok", "onlyItem.anamneseStand");
		lTable.setAlias("ANST");
		lTable.setCorrespondingClass(Anamnese_Stand.class);
		lTable.addColumn(new ColumnDescription(ANST_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
