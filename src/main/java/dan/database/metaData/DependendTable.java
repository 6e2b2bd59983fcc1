package dan.database.metaData;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Eine Tabelle, die ueber eine Fremdschluesselspalte auf die Master-Tabelle verweist.
 */
public class DependendTable
{
	private final TableDescription iTableDescription;
	private final Class<? extends BusinessObject> iCorrespondingClass;
	private final String iFkColumnName;
	private final boolean iOnDeleteCascade;
	private final boolean iSpecialForMassDurchfuehrung;

	DependendTable(TableDescription pMaster, Class<? extends BusinessObject> pDetailClass, String pFkColumnName, boolean pOnDeleteCascade, boolean pSpecialForMassDurchfuehrung)
	{
		iTableDescription = pMaster;
		iCorrespondingClass = pDetailClass;
		iFkColumnName = pFkColumnName;
		iOnDeleteCascade = pOnDeleteCascade;
		iSpecialForMassDurchfuehrung = pSpecialForMassDurchfuehrung;
	}

	/** Master-Tabelle, in der die Abhaengigkeit eingetragen ist */
	public TableDescription getTableDescription()
	{
		return iTableDescription;
	}

	/** Beschreibung der abhaengigen Tabelle */
	public TableDescription getDatabaseTable() throws Exception
	{
		return BusinessObject.getTableDescription(iCorrespondingClass);
	}

	public Class<? extends BusinessObject> getCorrespondingClass()
	{
		return iCorrespondingClass;
	}

	/**
	 * Name der abhaengigen Tabelle, z.B. fuer Meldungen (als interner String: die Masken vergleichen ihn mit
	 * den Tabellennamen ihres Codes).
	 */
	public String getName()
	{
		try
		{
			return getDatabaseTable().getTableName().intern();
		}
		catch (Exception lEx)
		{
			return iCorrespondingClass.getSimpleName();
		}
	}

	public String getFkColumnName()
	{
		return iFkColumnName;
	}

	/** Name des Fremdschluessels in der Datenbank (Grossbuchstaben, hoechstens 63 Zeichen) */
	public String getFkName() throws Exception
	{
		String lName = "FK_" + getDatabaseTable().getTableName() + "_" + iFkColumnName;
		return lName.length() > 63 ? lName.substring(0, 63) : lName;
	}

	public boolean isOnDeleteCascade()
	{
		return iOnDeleteCascade;
	}

	/**
	 * Fremdschluessel, die wegen der Massendurchfuehrung nicht in der Datenbank angelegt werden.
	 * @param pDanConnection Verbindung (fuer kuenftige datenbankabhaengige Regeln)
	 */
	public boolean isSpecialForMassDurchfuehrung(DanConnection pDanConnection)
	{
		return iSpecialForMassDurchfuehrung;
	}
}
