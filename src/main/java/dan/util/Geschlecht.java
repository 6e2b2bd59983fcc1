/*
 * Two shared instances stand for the sexes; the private constructor allows no others, so both
 * factory methods return the same object on every call.
 */
package dan.util;

/**
 * Geschlecht einer Person ("M" / "W").
 */
public class Geschlecht extends UtilStringTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final Geschlecht MAENNLICH = new Geschlecht("M", "männlich");
	public static final Geschlecht WEIBLICH = new Geschlecht("W", "weiblich");

	private Geschlecht(String pDatabaseTag, String pDisplayText)
	{
		super(Geschlecht.class, pDatabaseTag, pDisplayText);
	}

	public static Geschlecht createMaennlichGeschlecht()
	{
		return MAENNLICH;
	}

	public static Geschlecht createWeiblichGeschlecht()
	{
		return WEIBLICH;
	}
}
