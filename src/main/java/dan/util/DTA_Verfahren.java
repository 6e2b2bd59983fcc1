package dan.util;

import java.util.ArrayList;

/**
 * Verfahren des Datenträgeraustauschs mit den Kassen: SGB V (Krankenkasse) und SGB XI (Pflegekasse).
 */
public class DTA_Verfahren extends UtilStringTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final DTA_Verfahren SGB_V = new DTA_Verfahren("V", "SGB V");
	public static final DTA_Verfahren SGB_XI = new DTA_Verfahren("XI", "SGB XI");

	private DTA_Verfahren(String pDatabaseTag, String pDisplayText)
	{
		super(DTA_Verfahren.class, pDatabaseTag, pDisplayText);
	}

	/** @return die Kostenträgerarten, die per Datenträgeraustausch abgerechnet werden */
	public static ArrayList<KostentraegerArt> getAlleKostentraegerArten()
	{
		return DanUtil.buildArrayList(KostentraegerArt.createKrankenkasseKostentraegerArt(),
				KostentraegerArt.createInkontinenzKostentraegerArt(), KostentraegerArt.createPflegekasseKostentraegerArt());
	}
}
