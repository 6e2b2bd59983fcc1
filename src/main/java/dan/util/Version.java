package dan.util;

import java.io.Serializable;

/**
 * Programm- bzw. Datenbankversion "Haupt.Neben.Stand" (z.B. 5.2.0); in der Datenbank als Text gespeichert
 * (Systemparameter INTERNAL_VERSION). Die Hotfix-Nummer gehört zur Programmversion, nicht zum Vergleich.
 */
public class Version implements Comparable<Version>, Serializable
{
	private static final long serialVersionUID = 1L;

	public static final Version V_4_3_0 = new Version(4, 3, 0);
	public static final Version V_4_3_05 = new Version(4, 3, 5);
	public static final Version V_4_4_0 = new Version(4, 4, 0);
	public static final Version V_4_4_05 = new Version(4, 4, 5);
	public static final Version V_5_0_0 = new Version(5, 0, 0);
	public static final Version V_5_0_05 = new Version(5, 0, 5);
	public static final Version V_5_1_0 = new Version(5, 1, 0);
	public static final Version V_5_2_0 = new Version(5, 2, 0);

	/** Version dieses Programms */
	public static final Version CURRENT_DAN_VERSION = V_5_2_0;
	/** Älteste Datenbankversion, die das Datenbank-Update noch aktualisieren kann */
	public static final Version KLEINSTE_UNTERSTUETZTE_VERSION = V_4_3_0;

	/** Hotfix-Stand dieses Programms */
	private static final int HOTFIX_NR = 0;

	private final int iHaupt;
	private final int iNeben;
	private final int iStand;

	private Version(int pHaupt, int pNeben, int pStand)
	{
		iHaupt = pHaupt;
		iNeben = pNeben;
		iStand = pStand;
	}

	/**
	 * @param pDatabaseTag gespeicherter Text, z.B. "5.2.0" (weitere Stellen werden ignoriert)
	 * @return die Version oder null bei leerem Text
	 */
	public static Version getVersion(String pDatabaseTag)
	{
		if (DanUtil.isEmpty(pDatabaseTag))
		{
			return null;
		}
		String[] lTeile = pDatabaseTag.trim().split("\\.");
		if (lTeile.length < 3)
		{
			throw new IllegalArgumentException("Ungültige Version: " + pDatabaseTag);
		}
		return new Version(Integer.parseInt(lTeile[0]), Integer.parseInt(lTeile[1]), Integer.parseInt(lTeile[2]));
	}

	/** @return "Haupt.Neben.Stand" */
	public String getDatabaseTag()
	{
		return iHaupt + "." + iNeben + "." + iStand;
	}

	/** @return Hotfix-Stand des Programms */
	public Integer getHotfixNr()
	{
		return Integer.valueOf(HOTFIX_NR);
	}

	/** @return "Haupt.Neben.Stand.Hotfix" */
	public String getDisplayText()
	{
		return getDatabaseTag() + "." + HOTFIX_NR;
	}

	/** @return true, wenn diese Version neuer ist als pVersion (jede Version ist neuer als null) */
	public boolean istGroesserAls(Version pVersion)
	{
		return pVersion == null || compareTo(pVersion) > 0;
	}

	/** @return true, wenn diese Version gleich oder neuer ist als pVersion (null zählt als älteste) */
	public boolean istGroesserOderGleich(Version pVersion)
	{
		return pVersion == null || compareTo(pVersion) >= 0;
	}

	@Override
	public int compareTo(Version pVersion)
	{
		int lDiff = Integer.compare(iHaupt, pVersion.iHaupt);
		if (lDiff == 0)
		{
			lDiff = Integer.compare(iNeben, pVersion.iNeben);
		}
		return lDiff != 0 ? lDiff : Integer.compare(iStand, pVersion.iStand);
	}

	@Override
	public boolean equals(Object pObject)
	{
		return pObject instanceof Version && compareTo((Version)pObject) == 0;
	}

	@Override
	public int hashCode()
	{
		return (iHaupt * 100 + iNeben) * 100 + iStand;
	}

	@Override
	public String toString()
	{
		return getDatabaseTag();
	}
}
