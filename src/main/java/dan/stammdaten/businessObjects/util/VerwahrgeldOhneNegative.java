package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.Mandant;

/**
 * Verwahrgeldkonten duerfen nicht negativ werden.
 * Gespeichert als Systemparameter MANDANT_NEG_VERWAHRGELDKONTO_VERHINDERN des Mandanten.
 */
public class VerwahrgeldOhneNegative extends MandantSystemParameter
{
	public static final String BEZEICHNUNG = "MANDANT_NEG_VERWAHRGELDKONTO_VERHINDERN";

	public VerwahrgeldOhneNegative(Mandant pMandant) throws Exception
	{
		super(null, pMandant, BEZEICHNUNG);
	}

	public boolean isOhneNegative()
	{
		return isGesetzt(false);
	}
}
