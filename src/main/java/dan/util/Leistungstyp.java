/*
 * Kinds of service are shared instances that pair a database code with a display text, plus
 * classification helpers that sort them into groups. Fourteen known kinds are private constants
 * reached through factory methods that return the same instance each time. A public constructor
 * takes a code read from the database that matches none of them. The static checks test a given
 * kind against fixed sets of constants with equals.
 */
package dan.util;

import java.util.ArrayList;

/**
 * Art einer Leistung (Pflege, Unterkunft, Verpflegung, Investition, Verwahrgeld, ...), in der Datenbank als Kürzel.
 */
public class Leistungstyp extends UtilStringTypAdapter
{
	private static final long serialVersionUID = 1L;

	/**
	 * The fourteen known kinds; being private, they are reached only through the create methods
	 * below.
	 */
	private static final Leistungstyp PFLEGELEISTUNG = new Leistungstyp("PF", "Pflegeleistung");
	private static final Leistungstyp UNTERKUNFT = new Leistungstyp("UK", "Unterkunft");
	private static final Leistungstyp VERPFLEGUNG = new Leistungstyp("VP", "Verpflegung");
	private static final Leistungstyp UNTERKUNFT_UND_VERPFLEGUNG = new Leistungstyp("UV", "Unterkunft und Verpflegung");
	private static final Leistungstyp INVESTITION = new Leistungstyp("IV", "Investitionskosten");
	private static final Leistungstyp AUSBILDUNGSUMLAGE = new Leistungstyp("AU", "Ausbildungsumlage");
	private static final Leistungstyp PFLEGEWOHNGELD = new Leistungstyp("PW", "Pflegewohngeld");
	private static final Leistungstyp BETREUUNGSLEISTUNG_45B = new Leistungstyp("EB", "Entlastungsbetrag § 45b SGB XI");
	private static final Leistungstyp LEISTUNG_43B = new Leistungstyp("ZB", "Zusätzliche Betreuung § 43b SGB XI");
	private static final Leistungstyp INKONTINENZPAUSCHALE = new Leistungstyp("IK", "Inkontinenzpauschale");
	private static final Leistungstyp TRANSPORT = new Leistungstyp("TR", "Transport");
	private static final Leistungstyp VERWAHRGELD = new Leistungstyp("VG", "Verwahrgeld");
	private static final Leistungstyp VERWAHRGELD_AUSGLEICH = new Leistungstyp("VA", "Verwahrgeld-Ausgleich");
	private static final Leistungstyp DURCHLAUFENDE_POSTEN = new Leistungstyp("DP", "Durchlaufende Posten");

	/** Zum Laden aus der Datenbank: unbekanntes Kürzel */
	public Leistungstyp(String pDatabaseTag)
	{
		// Uses the code as display text too, so an unknown code is shown as it is; each call
		// builds a new instance.
		super(Leistungstyp.class, pDatabaseTag, pDatabaseTag);
	}

	private Leistungstyp(String pDatabaseTag, String pDisplayText)
	{
		super(Leistungstyp.class, pDatabaseTag, pDisplayText);
	}

	/**
	 * Returns the shared constant, never a new object.
	 */
	public static Leistungstyp createTypPflegeleistung()
	{
		return PFLEGELEISTUNG;
	}

	public static Leistungstyp createTypUnterkunft()
	{
		return UNTERKUNFT;
	}

	public static Leistungstyp createTypVerpflegung()
	{
		return VERPFLEGUNG;
	}

	public static Leistungstyp createTypUnterkunftUndVerpflegung()
	{
		return UNTERKUNFT_UND_VERPFLEGUNG;
	}

	public static Leistungstyp createTypInvestition()
	{
		return INVESTITION;
	}

	public static Leistungstyp createTypAusbildungsumlage()
	{
		return AUSBILDUNGSUMLAGE;
	}

	public static Leistungstyp createTypPflegewohngeld()
	{
		return PFLEGEWOHNGELD;
	}

	public static Leistungstyp createTypBetreuungsleistung45bSGBXI()
	{
		return BETREUUNGSLEISTUNG_45B;
	}

	public static Leistungstyp createTyp43bSGBXI()
	{
		return LEISTUNG_43B;
	}

	public static Leistungstyp createTypInkontinenzpauschale()
	{
		return INKONTINENZPAUSCHALE;
	}

	public static Leistungstyp createTypTransport()
	{
		return TRANSPORT;
	}

	public static Leistungstyp createTypVerwahrgeld()
	{
		return VERWAHRGELD;
	}

	public static Leistungstyp createTypVerwahrgeldAusgleich()
	{
		return VERWAHRGELD_AUSGLEICH;
	}

	public static Leistungstyp createTypDurchlaufendePosten()
	{
		return DURCHLAUFENDE_POSTEN;
	}

	/** Heimkosten: Pflege, Unterkunft, Verpflegung, Investitionskosten, Ausbildungsumlage */
	public static boolean isHeimkostenLeistungstyp(Leistungstyp pTyp)
	{
		// Six kinds count as home costs; Pflegewohngeld, Verwahrgeld, transport and the other
		// remaining kinds fall outside.
		return PFLEGELEISTUNG.equals(pTyp) || UNTERKUNFT.equals(pTyp) || VERPFLEGUNG.equals(pTyp)
				|| UNTERKUNFT_UND_VERPFLEGUNG.equals(pTyp) || INVESTITION.equals(pTyp) || AUSBILDUNGSUMLAGE.equals(pTyp);
	}

	/**
	 * Heimkosten, an denen sich die Pflegekasse beteiligt (Pflege und Ausbildungsumlage): statt einer Zuzahlung wird
	 * der Preis der Pflegekasse erfasst.
	 */
	public static boolean isHeimkostenLeistungstypOhneEigenanteil(Leistungstyp pTyp)
	{
		// A subset of the home-cost kinds: only care and the training levy, so Unterkunft, for
		// example, gives false here but true above.
		return PFLEGELEISTUNG.equals(pTyp) || AUSBILDUNGSUMLAGE.equals(pTyp);
	}

	/** Pflegepauschale: die Pflegeleistung der Pflegestufe bzw. des Pflegegrads */
	public static boolean isPflegepauschale(Leistungstyp pTyp)
	{
		// Only the care service itself, narrower than the check above, which also accepts the
		// training levy.
		return PFLEGELEISTUNG.equals(pTyp);
	}

	/** @return die Leistungstypen, die beim automatischen Höchstbetrag der Pflegekasse zählen */
	public static ArrayList<Leistungstyp> getPflegepauchalenFuerAutomatischesMax()
	{
		// Same two kinds as isHeimkostenLeistungstypOhneEigenanteil, but as a new modifiable list
		// on each call, so callers may change it freely.
		return DanUtil.buildArrayList(PFLEGELEISTUNG, AUSBILDUNGSUMLAGE);
	}
}
