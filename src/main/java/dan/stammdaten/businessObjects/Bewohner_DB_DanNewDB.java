package dan.stammdaten.businessObjects;

import dan.shared.DanModuleRegister;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Zugriffe auf die Bewohnerdaten in der Datenhaltung des ambulanten Moduls (ärztliche Diagnosen). Ohne das Modul
 * werden dort keine Diagnosen geführt.
 */
public class Bewohner_DB_DanNewDB
{
	private Bewohner_DB_DanNewDB()
	{
	}

	/**
	 * Nummeriert die Reihenfolge der Diagnosen je Bewohner lückenlos ab 1 neu (z.B. nach dem Löschen von
	 * Diagnosen); die bisherige Reihenfolge bleibt erhalten.
	 *
	 * @param pBewohnerId nur die Diagnosen dieses Bewohners, null: die aller Bewohner
	 */
	public static void updateAllDiagnosenReihenfolge(Connection pConn, Long pBewohnerId) throws Exception
	{
		if (!DanModuleRegister.MODULE_VSOFT.isInstalled())
		{
			return;
		}
		PreparedStatement lSelect = null;
		PreparedStatement lUpdate = null;
		ResultSet lResultSet = null;
		try
		{
			lSelect = pConn.prepareStatement("select DIAG_ID, DIAG_PERSCLIENT_ID from BEWOHNER_DIAGNOSE"
				+ (pBewohnerId == null ? "" : " where DIAG_PERSCLIENT_ID = ?")
				+ " order by DIAG_PERSCLIENT_ID, DIAG_REIHENFOLGE, DIAG_ID");
			if (pBewohnerId != null)
			{
				lSelect.setLong(1, pBewohnerId.longValue());
			}
			lUpdate = pConn.prepareStatement("update BEWOHNER_DIAGNOSE set DIAG_REIHENFOLGE = ? where DIAG_ID = ?");
			lResultSet = lSelect.executeQuery();
			long lBewohner = Long.MIN_VALUE;
			int lNr = 0;
			while (lResultSet.next())
			{
				if (lResultSet.getLong(2) != lBewohner)
				{
					lBewohner = lResultSet.getLong(2);
					lNr = 0;
				}
				lUpdate.setInt(1, ++lNr);
				lUpdate.setLong(2, lResultSet.getLong(1));
				lUpdate.addBatch();
			}
			lUpdate.executeBatch();
		}
		finally
		{
			SqlHelper.closeStatement(lResultSet);
			SqlHelper.closeStatement(lSelect);
			SqlHelper.closeStatement(lUpdate);
		}
	}
}
