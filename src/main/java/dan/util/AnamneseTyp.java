/*
 * Fixed set of nursing-assessment types stored as numeric tags 1, 2 and 3. The private constructor
 * keeps these three constants the only instances.
 */
package dan.util;

/**
 * Art einer Pflegeanamnese (klassisch nach AEDL/ATL oder Strukturierte Informationssammlung SIS).
 */
public class AnamneseTyp extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final AnamneseTyp AEDL = new AnamneseTyp(1L, "AEDL");
	public static final AnamneseTyp ATL = new AnamneseTyp(2L, "ATL");
	public static final AnamneseTyp SIS = new AnamneseTyp(3L, "SIS");

	private AnamneseTyp(Long pDatabaseTag, String pDisplayText)
	{
		super(AnamneseTyp.class, pDatabaseTag, pDisplayText);
	}
}
