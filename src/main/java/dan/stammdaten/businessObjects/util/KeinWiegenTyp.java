/*
 * Fixed reasons why a resident is not weighed, tags 1 to 4 with a display text each. Unlike
 * AntragsartTyp, this class does not implement DanPersistentEnum.
 */
package dan.stammdaten.businessObjects.util;

import dan.util.UtilLongTypAdapter;

/**
 * Grund, warum ein Bewohner nicht gewogen wird.
 */
public class KeinWiegenTyp extends UtilLongTypAdapter
{
	public static final KeinWiegenTyp NICHT_MOEGLICH = new KeinWiegenTyp(1L, "Wiegen nicht möglich");
	public static final KeinWiegenTyp ABGELEHNT = new KeinWiegenTyp(2L, "Wiegen abgelehnt");
	public static final KeinWiegenTyp AERZTLICHE_ANORDNUNG = new KeinWiegenTyp(3L, "Ärztliche Anordnung");
	public static final KeinWiegenTyp PALLIATIV = new KeinWiegenTyp(4L, "Palliative Versorgung");

	/**
	 * Private, so only the four constants above exist.
	 */
	private KeinWiegenTyp(long pDatabaseTag, String pDisplayText)
	{
		super(KeinWiegenTyp.class, Long.valueOf(pDatabaseTag), pDisplayText);
	}
}
