/*
 * Fixed set of cost bearers for an application kind, stored by database tag and shown by display
 * text, and persistable through DanPersistentEnum. The tags run 1, 2 and 3, then 9 for SONSTIGE,
 * so 4 to 8 are unused. Only these four constants exist because the constructor is private.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;
import dan.util.UtilLongTypAdapter;

/**
 * Typ einer Antragsart: bei welchem Kostenträger der Antrag gestellt wird.
 */
public class AntragsartTyp extends UtilLongTypAdapter implements DanPersistentEnum<AntragsartTyp>
{
	public static final AntragsartTyp PFLEGEKASSE = new AntragsartTyp(1L, "Pflegekasse");
	public static final AntragsartTyp SOZIALHILFE = new AntragsartTyp(2L, "Sozialhilfe");
	public static final AntragsartTyp KRANKENKASSE = new AntragsartTyp(3L, "Krankenkasse");
	public static final AntragsartTyp SONSTIGE = new AntragsartTyp(9L, "Sonstige");

	private AntragsartTyp(long pDatabaseTag, String pDisplayText)
	{
		super(AntragsartTyp.class, Long.valueOf(pDatabaseTag), pDisplayText);
	}
}
