/*
 * Defines the four SEPA direct debit sequence types as fixed constants, each pairing a numeric
 * database tag with a display text that names its SEPA sequence code.
 */
package dan.util.lastschrift;

import dan.util.UtilLongTypAdapter;

/**
 * Art der SEPA-Lastschrift eines Zahlungspflichtigen.
 */
public class LastschriftTyp extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final LastschriftTyp ERSTLASTSCHRIFT = new LastschriftTyp(1L, "Erstlastschrift (FRST)");
	public static final LastschriftTyp FOLGELASTSCHRIFT = new LastschriftTyp(2L, "Folgelastschrift (RCUR)");
	public static final LastschriftTyp EINMALLASTSCHRIFT = new LastschriftTyp(3L, "Einmallastschrift (OOFF)");
	public static final LastschriftTyp LETZTE_LASTSCHRIFT = new LastschriftTyp(4L, "Letzte Lastschrift (FNAL)");

	/**
	 * The private constructor limits the instances to the four constants above.
	 */
	private LastschriftTyp(Long pDatabaseTag, String pDisplayText)
	{
		super(LastschriftTyp.class, pDatabaseTag, pDisplayText);
	}
}
