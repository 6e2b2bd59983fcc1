/*
 * Describes the ANAMNESE_AEDL table under alias ANAE, with one declared column,
 * ANAE_PERSCLIENT_ID, referencing Bewohner. It sits in the pflegedok group without an access
 * right.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Anamnese nach AEDL.
 */
public class Anamnese_AEDL extends BusinessObject
{
	public static final String ANAMNESE_AEDL = "ANAMNESE_AEDL";
	public static final String ANAE_PERSCLIENT_ID = "ANAE_PERSCLIENT_ID";

	public Anamnese_AEDL()
	{
		super();
	}

	public Anamnese_AEDL(Long pId)
	{
		super(pId);
	}

	protected Anamnese_AEDL(Anamnese_AEDL pAnamnese_AEDL)
	{
		super(pAnamnese_AEDL);
	}

	@Override
	public Object clone()
	{
		// clone uses the copy constructor, so the copy keeps the Anamnese_AEDL type.
		return new Anamnese_AEDL(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ANAMNESE_AEDL, (StatPflegeRechte) null, "pflegedok", "onlyItem.anamneseAEDL");
		lTable.setAlias("ANAE");
		lTable.setCorrespondingClass(Anamnese_AEDL.class);
		lTable.addColumn(new ColumnDescription(ANAE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
