package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.PreparedStatementWrapper;
import dan.database.implementation.DanResultSet;
import dan.shared.DanModuleRegister;
import dan.util.logging.DanLogger;

import java.util.HashMap;

/**
 * Langtexte eines Bewohners (z.B. TEXT_DIAGNOSE) in der Datenhaltung des ambulanten Moduls: die
 * Texte stehen in HUGE_STRING und sind ueber ZUORD_FKS_LANGTEXT dem Bewohner zugeordnet. Im
 * Objekt werden die Texte (Name -> Text) gehalten; getText(Name, Verbindung) liest den
 * gespeicherten Stand. Ohne das Modul gibt es dort keine Texte, dann gilt der gehaltene Text.
 */
public class LongTextImplementor implements LongText
{
	private final Bewohner iBewohner;
	private final HashMap<String, String> iTexte;
	private boolean iErrorReadFromDB;

	/**
	 * @param pBewohner Bewohner, dem die Texte gehoeren
	 * @param pVorlage Langtext, dessen Texte uebernommen werden, oder null
	 */
	public LongTextImplementor(Bewohner pBewohner, LongTextImplementor pVorlage)
	{
		iBewohner = pBewohner;
		iTexte = pVorlage == null ? new HashMap<String, String>() : new HashMap<String, String>(pVorlage.iTexte);
		iErrorReadFromDB = pVorlage != null && pVorlage.iErrorReadFromDB;
	}

	@Override
	public HashMap getTextAll()
	{
		return iTexte;
	}

	@Override
	public String getText(String pTextName)
	{
		return iTexte.get(pTextName);
	}

	@Override
	public void setText(String pTextName, String pText)
	{
		iTexte.put(pTextName, pText);
	}

	@Override
	public boolean isErrorReadFromDB()
	{
		return iErrorReadFromDB;
	}

	/**
	 * Liest den gespeicherten Text (den zuletzt angelegten dieses Namens) ueber die Verbindung.
	 * @return Text oder null (kein Text oder Lesefehler, siehe isErrorReadFromDB)
	 */
	public String getText(String pTextName, DanConnection pDanConnection)
	{
		if (!DanModuleRegister.MODULE_VSOFT.isInstalled() || iBewohner.getId() == null)
		{
			return getText(pTextName);
		}
		try
		{
			PreparedStatementWrapper lStatement = pDanConnection.prepareStatement("select H.TEXT from ZUORD_FKS_LANGTEXT Z, HUGE_STRING H"
				+ " where H.HUGE_STRING_ID = Z.HUGE_STRING_ID and Z.LANGLABEL_DEFINITION_ID = ? and Z.ALL_ID = ? and Z.TEXT_NAME = ?"
				+ " order by H.HUGE_STRING_ID desc");
			lStatement.setParameter(1, Integer.valueOf(ZuordnungFksLangtextDefinitionBewohner.ID));
			lStatement.setParameter(2, iBewohner.getId().toString());
			lStatement.setParameter(3, pTextName);
			DanResultSet lResultSet = pDanConnection.executeQuery(lStatement);
			try
			{
				iErrorReadFromDB = false;
				return lResultSet.next() ? lResultSet.getStringNull("TEXT") : null;
			}
			finally
			{
				lResultSet.close();
			}
		}
		catch (Exception lEx)
		{
			DanLogger.getLogger().error("Langtext " + pTextName + " nicht lesbar", lEx);
			iErrorReadFromDB = true;
			return null;
		}
	}
}
