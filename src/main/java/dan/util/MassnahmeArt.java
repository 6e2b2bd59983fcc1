/*
 * Fixed set of four care-measure kinds, each a shared constant pairing a numeric database tag with
 * its display text; equality, hashing and toString come from UtilLongTypAdapter.
 */
package dan.util;

/**
 * Art einer Pflegemaßnahme (Auswahl in Auswertungen).
 */
public class MassnahmeArt extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final MassnahmeArt GRUNDPFLEGE = new MassnahmeArt(1L, "Grundpflege");
	public static final MassnahmeArt BEHANDLUNGSPFLEGE = new MassnahmeArt(2L, "Behandlungspflege");
	public static final MassnahmeArt BETREUUNG = new MassnahmeArt(3L, "Betreuung");
	public static final MassnahmeArt PROPHYLAXE = new MassnahmeArt(4L, "Prophylaxe");

	/**
	 * Private, so no code outside this class can create further kinds.
	 */
	private MassnahmeArt(Long pDatabaseTag, String pDisplayText)
	{
		super(MassnahmeArt.class, pDatabaseTag, pDisplayText);
	}
}
