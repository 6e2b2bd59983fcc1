/*
 * Two fixed type constants, each pairing a database tag (1 or 2) with its display text; the
 * private constructor lets no other instances be created.
 */
package dan.stammdaten.businessObjects.util;

import dan.util.UtilLongTypAdapter;

/**
 * Art einer Pflegestufe: Pflegestufe (bis 2016) oder Pflegegrad (ab 2017).
 */
public class PflegestufenTyp extends UtilLongTypAdapter
{
	public static final PflegestufenTyp PFLEGESTUFE = new PflegestufenTyp(1L, "Pflegestufe");
	public static final PflegestufenTyp PFLEGEGRAD = new PflegestufenTyp(2L, "Pflegegrad");

	private PflegestufenTyp(long pDatabaseTag, String pDisplayText)
	{
		super(PflegestufenTyp.class, Long.valueOf(pDatabaseTag), pDisplayText);
	}
}
