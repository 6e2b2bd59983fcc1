/*
 * Fixed set of application kinds, each a UtilLongTypAdapter holding a database tag from 1 to 3 and
 * a display text. The private constructor limits the set to the three constants declared here.
 */
package dan.stammdaten.businessObjects.util;

import dan.util.UtilLongTypAdapter;

/**
 * Art eines Antrags (z.B. bei der Pflegekasse oder dem Sozialamt).
 */
public class AntragsTyp extends UtilLongTypAdapter
{
	public static final AntragsTyp ERSTANTRAG = new AntragsTyp(1L, "Erstantrag");
	public static final AntragsTyp FOLGEANTRAG = new AntragsTyp(2L, "Folgeantrag");
	public static final AntragsTyp AENDERUNGSANTRAG = new AntragsTyp(3L, "Änderungsantrag");

	private AntragsTyp(long pDatabaseTag, String pDisplayText)
	{
		super(AntragsTyp.class, Long.valueOf(pDatabaseTag), pDisplayText);
	}
}
