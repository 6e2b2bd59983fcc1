package dan.util;

/**
 * Einheit, in der ein Mandant Blutzuckerwerte erfasst. Die Konstanten sind die einzigen Instanzen (Vergleich mit ==).
 */
public class BzEinheit extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final BzEinheit MG_DL = new BzEinheit(1L, "mg/dl");
	public static final BzEinheit MMOL_L = new BzEinheit(2L, "mmol/l");

	private BzEinheit(Long pDatabaseTag, String pDisplayText)
	{
		super(BzEinheit.class, pDatabaseTag, pDisplayText);
	}
}
