/*
 * Fixed set of budget and cost-share markers with database tags 1 to 7, persistable through
 * DanPersistentEnum. Only the constants declared here exist, because the constructor is private.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;
import dan.util.UtilLongTypAdapter;

/**
 * Kennzeichen eines Budgets bzw. eines Anteils in der Kostenaufteilung.
 */
public class BudgetKennzeichen extends UtilLongTypAdapter implements DanPersistentEnum<BudgetKennzeichen>
{
	public static final BudgetKennzeichen ENTLASTUNGSBETRAG = new BudgetKennzeichen(1L, "Entlastungsbetrag (§45b SGB XI)");
	public static final BudgetKennzeichen VERHINDERUNGSPFLEGE = new BudgetKennzeichen(2L, "Verhinderungspflege");
	public static final BudgetKennzeichen KURZZEITPFLEGE = new BudgetKennzeichen(3L, "Kurzzeitpflege");
	/**
	 * Tags 4 and 5 keep the manually entered Pflegekasse share and the automatic one apart, so
	 * stored rows of each kind can be told apart.
	 */
	public static final BudgetKennzeichen ANTEIL_PFLEGEKASSE = new BudgetKennzeichen(4L, "Anteil Pflegekasse");
	public static final BudgetKennzeichen ANTEIL_PFLEGEKASSE_AUTOMATISCH = new BudgetKennzeichen(5L, "Anteil Pflegekasse (automatisch)");
	public static final BudgetKennzeichen BESITZSTANDSSCHUTZ = new BudgetKennzeichen(6L, "Besitzstandsschutz");
	public static final BudgetKennzeichen LEISTUNGSZUSCHLAG_43C = new BudgetKennzeichen(7L, "Leistungszuschlag (§43c SGB XI)");

	/**
	 * Converts the primitive tag to Long for the adapter; the tags must stay unique and unchanged
	 * because they are the stored values.
	 */
	private BudgetKennzeichen(long pDatabaseTag, String pDisplayText)
	{
		super(BudgetKennzeichen.class, Long.valueOf(pDatabaseTag), pDisplayText);
	}
}
