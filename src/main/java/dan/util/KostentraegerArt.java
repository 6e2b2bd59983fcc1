/*
 * Eight shared instances name the kinds of payer, each pairing a database code with a display
 * text. The constructor is private, so no other instances exist, and each factory method hands
 * back its constant instead of building a new one. KostentraegerSammel groups these instances by
 * the same factories.
 */
package dan.util;

/**
 * Art des Kostenträgers einer Beziehung, Leistung oder Rechnung (Kürzel in der Datenbank).
 */
public class KostentraegerArt extends UtilStringTypAdapter
{
	private static final long serialVersionUID = 1L;

	/**
	 * Static fields are set in this order while the class initializes, which finishes before any
	 * outside factory call, so the factories never return null.
	 */
	private static final KostentraegerArt KRANKENKASSE = new KostentraegerArt("KK", "Krankenkasse");
	private static final KostentraegerArt PFLEGEKASSE = new KostentraegerArt("PK", "Pflegekasse");
	private static final KostentraegerArt SOZIALHILFE = new KostentraegerArt("SH", "Sozialhilfeträger");
	private static final KostentraegerArt SELBSTZAHLER = new KostentraegerArt("SZ", "Selbstzahler");
	private static final KostentraegerArt SONSTIGE_PERSON = new KostentraegerArt("SP", "Sonstige Person");
	private static final KostentraegerArt SONSTIGE = new KostentraegerArt("ST", "Sonstige Kostenträger");
	private static final KostentraegerArt RENTENSTELLE = new KostentraegerArt("RS", "Rentenstelle");
	private static final KostentraegerArt INKONTINENZ = new KostentraegerArt("IS", "Krankenkasse Inkontinenz");

	private KostentraegerArt(String pDatabaseTag, String pDisplayText)
	{
		super(KostentraegerArt.class, pDatabaseTag, pDisplayText);
	}

	/**
	 * The same instance on every call, so a result can be compared against other results or looked
	 * up in a list of kinds.
	 */
	public static KostentraegerArt createKrankenkasseKostentraegerArt()
	{
		return KRANKENKASSE;
	}

	public static KostentraegerArt createPflegekasseKostentraegerArt()
	{
		return PFLEGEKASSE;
	}

	public static KostentraegerArt createSozialhilfeKostentraegerArt()
	{
		return SOZIALHILFE;
	}

	public static KostentraegerArt createSelbstzahlerKostentraegerArt()
	{
		return SELBSTZAHLER;
	}

	public static KostentraegerArt createSonstigePersonKostentraegerArt()
	{
		return SONSTIGE_PERSON;
	}

	public static KostentraegerArt createSonstigeKostentraegerArt()
	{
		return SONSTIGE;
	}

	public static KostentraegerArt createRentenstelleKostentraegerArt()
	{
		return RENTENSTELLE;
	}

	public static KostentraegerArt createInkontinenzKostentraegerArt()
	{
		return INKONTINENZ;
	}
}
