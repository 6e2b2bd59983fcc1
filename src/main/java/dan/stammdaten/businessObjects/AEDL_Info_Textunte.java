/*
 * Maps the AEDL_INFO_TEXTUNTE table under alias AITU and declares one column, a boolean original
 * flag. deleteDanOriginalEintraege removes every row whose flag is true in a single delete
 * statement.
 */
package dan.stammdaten.businessObjects;

import dan.database.DeleteDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Textbaustein zu den AEDL-Informationen; die mit dem Programm ausgelieferten Eintraege
 * sind als Original gekennzeichnet und werden bei jedem Datenbankupdate neu eingespielt.
 */
public class AEDL_Info_Textunte extends BusinessObject
{
	public static final String AEDL_INFO_TEXTUNTE = "AEDL_INFO_TEXTUNTE";
	public static final String AITU_DAN_ORIGINAL_KZ = "AITU_DAN_ORIGINAL_KZ";

	public AEDL_Info_Textunte()
	{
		super();
	}

	public AEDL_Info_Textunte(Long pId)
	{
		super(pId);
	}

	protected AEDL_Info_Textunte(AEDL_Info_Textunte pAEDL_Info_Textunte)
	{
		super(pAEDL_Info_Textunte);
	}

	@Override
	public Object clone()
	{
		// clone goes through the protected copy constructor, so the copy keeps this subclass type.
		return new AEDL_Info_Textunte(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(AEDL_INFO_TEXTUNTE, (StatPflegeRechte) null, "pflegedok", "onlyItem.aedlInfoTextunte");
		ColumnDescription lColumn = null;
		lTable.setAlias("AITU");
		lTable.setCorrespondingClass(AEDL_Info_Textunte.class);
		lColumn = new ColumnDescription(AITU_DAN_ORIGINAL_KZ, lTable, false, Boolean.class, true);
		// New rows default to false, so only rows explicitly flagged true are hit by the bulk
		// delete below.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	/** Loescht die ausgelieferten Original-Eintraege aller Mandanten. */
	public static void deleteDanOriginalEintraege() throws Exception
	{
		DeleteDefinition lDelete = new DeleteDefinition(AEDL_Info_Textunte.class);
		// The only condition is the flag; no client or other filter is added, so the delete spans
		// the whole table.
		lDelete.setWhereClause(BusinessObjectUtil.getFormat().formatWhereBoolean(AITU_DAN_ORIGINAL_KZ, Boolean.TRUE));
		lDelete.executeUpdate();
	}
}
