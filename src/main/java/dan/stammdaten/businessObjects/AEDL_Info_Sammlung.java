/*
 * Business object for table AEDL_INFO_SAMMLUNG, alias AEIS, whose one declared column
 * AEIS_PERSCLIENT_ID refers to a Bewohner; getTableDescription builds this metadata and clone
 * copies through the protected copy constructor.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Sammlung der AEDL-Informationen eines Bewohners.
 */
public class AEDL_Info_Sammlung extends BusinessObject
{
	public static final String AEDL_INFO_SAMMLUNG = "AEDL_INFO_SAMMLUNG";
	public static final String AEIS_PERSCLIENT_ID = "AEIS_PERSCLIENT_ID";

	public AEDL_Info_Sammlung()
	{
		super();
	}

	public AEDL_Info_Sammlung(Long pId)
	{
		super(pId);
	}

	protected AEDL_Info_Sammlung(AEDL_Info_Sammlung pAEDL_Info_Sammlung)
	{
		super(pAEDL_Info_Sammlung);
	}

	/**
	 * Builds a new object through the copy constructor instead of Object.clone, so the copy keeps
	 * this type.
	 */
	@Override
	public Object clone()
	{
		return new AEDL_Info_Sammlung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// No right is given; the null is cast so Java picks the constructor overload taking
		// StatPflegeRechte.
		TableDescription lTable = new TableDescription(AEDL_INFO_SAMMLUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.aEDLInfoSammlung");
		lTable.setAlias("AEIS");
		lTable.setCorrespondingClass(AEDL_Info_Sammlung.class);
		lTable.addColumn(new ColumnDescription(AEIS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
