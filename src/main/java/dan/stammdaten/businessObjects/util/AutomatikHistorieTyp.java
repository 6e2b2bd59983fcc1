/*
 * Two fixed entry kinds for a resident's automation history: tag 1 for service planning and tag 2
 * for cost splitting. The private constructor passes AutomatikHistorieTyp.class to the adapter and
 * rules out further values.
 */
package dan.stammdaten.businessObjects.util;

import dan.util.UtilLongTypAdapter;

/**
 * Wofür ein Eintrag der Automatik-Historie eines Bewohners gilt.
 */
public class AutomatikHistorieTyp extends UtilLongTypAdapter
{
	public static final AutomatikHistorieTyp LEISTUNGSPLANUNG = new AutomatikHistorieTyp(1L, "Automatische Leistungsplanung");
	public static final AutomatikHistorieTyp KOSTENAUFTEILUNG = new AutomatikHistorieTyp(2L, "Kostenaufteilung");

	private AutomatikHistorieTyp(long pDatabaseTag, String pDisplayText)
	{
		super(AutomatikHistorieTyp.class, Long.valueOf(pDatabaseTag), pDisplayText);
	}
}
