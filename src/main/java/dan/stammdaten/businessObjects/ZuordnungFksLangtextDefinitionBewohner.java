package dan.stammdaten.businessObjects;

import dan.shared.DanModuleRegister;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Zuordnung der Langtexte (HUGE_STRING) zu den Bewohnern in der Datenhaltung des ambulanten Moduls. Ohne das
 * Modul gibt es keine solchen Langtexte.
 */
public class ZuordnungFksLangtextDefinitionBewohner
{
	/** Langtext-Definition der Bewohner (Spalte LANGLABEL_DEFINITION_ID) */
	public static final int ID = 1;

	private ZuordnungFksLangtextDefinitionBewohner()
	{
	}

	/**
	 * Ids der Langtexte, die dem Datensatz zugeordnet sind.
	 *
	 * @param pAll_id Id des Datensatzes als Text
	 * @param pDefinitionId Langtext-Definition, null: die der Bewohner
	 * @param pTextName nur Texte dieses Namens (z.B. TEXT_DIAGNOSE), null: alle
	 */
	public static List<Integer> getKeysForAll_id(String pAll_id, Connection pConn, Integer pDefinitionId, String pTextName)
		throws Exception
	{
		List<Integer> lKeys = new ArrayList<>();
		if (!DanModuleRegister.MODULE_VSOFT.isInstalled())
		{
			return lKeys;
		}
		PreparedStatement lStatement = null;
		ResultSet lResultSet = null;
		try
		{
			lStatement = pConn.prepareStatement("select HUGE_STRING_ID from ZUORD_FKS_LANGTEXT where LANGLABEL_DEFINITION_ID = ? and ALL_ID = ?"
				+ (pTextName == null ? "" : " and TEXT_NAME = ?"));
			lStatement.setInt(1, pDefinitionId == null ? ID : pDefinitionId.intValue());
			lStatement.setString(2, pAll_id);
			if (pTextName != null)
			{
				lStatement.setString(3, pTextName);
			}
			lResultSet = lStatement.executeQuery();
			while (lResultSet.next())
			{
				lKeys.add(lResultSet.getInt(1));
			}
		}
		finally
		{
			SqlHelper.closeStatement(lResultSet);
			SqlHelper.closeStatement(lStatement);
		}
		return lKeys;
	}
}
