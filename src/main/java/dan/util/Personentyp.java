/*
 * Eighteen kinds of person for the PERS_PTYP_ID column, each a constant pairing a numeric tag with
 * display text. Equality and hashing come from UtilLongTypAdapter and depend on class and tag
 * only. Code that maps a row to a loading class can therefore compare a tag-based object with
 * these constants.
 */
package dan.util;

/**
 * Art einer Person in der Tabelle PERSONEN (Spalte PERS_PTYP_ID). Der Tag bestimmt, welche Klasse eine Zeile lädt.
 */
public class Personentyp extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	/**
	 * Tags run from 1 to 18 without gaps. A new kind needs an unused tag, because two constants
	 * with the same tag would be equal and share a hash code despite different texts.
	 */
	public static final Personentyp BEWOHNER = new Personentyp(1L, "Bewohner");
	public static final Personentyp MITARBEITER = new Personentyp(2L, "Mitarbeiter");
	public static final Personentyp BEZUGSPERSON = new Personentyp(3L, "Bezugsperson");
	public static final Personentyp GERICHT = new Personentyp(4L, "Gericht");
	public static final Personentyp ARZT = new Personentyp(5L, "Arzt");
	public static final Personentyp BEARBEITER = new Personentyp(6L, "Bearbeiter");
	public static final Personentyp KRANKEN_PFLEGE_KASSE = new Personentyp(7L, "Kranken-/Pflegekasse");
	public static final Personentyp SOZIALAMT = new Personentyp(8L, "Sozialamt");
	public static final Personentyp RENTENSTELLE = new Personentyp(9L, "Rentenstelle");
	public static final Personentyp AUFENTHALTSORT = new Personentyp(10L, "Aufenthaltsort");
	public static final Personentyp VERLEIHER = new Personentyp(11L, "Verleiher");
	public static final Personentyp PFARRER = new Personentyp(12L, "Pfarrer");
	public static final Personentyp BESUCHSDIENST = new Personentyp(13L, "Besuchsdienst");
	public static final Personentyp BESTATTUNGSINSTITUT = new Personentyp(14L, "Bestattungsinstitut");
	public static final Personentyp SONSTIGE_ADRESSE = new Personentyp(15L, "Sonstige Adresse");
	public static final Personentyp APOTHEKE_FACHHANDEL = new Personentyp(16L, "Apotheke/Fachhandel");
	public static final Personentyp GRUPPEN_BEWOHNER = new Personentyp(17L, "Gruppenbewohner");
	public static final Personentyp GELOESCHTER_BEWOHNER = new Personentyp(18L, "Gelöschter Bewohner");

	/**
	 * Private, so the eighteen constants are the whole set as far as this class allows.
	 */
	private Personentyp(Long pDatabaseTag, String pDisplayText)
	{
		super(Personentyp.class, pDatabaseTag, pDisplayText);
	}
}
