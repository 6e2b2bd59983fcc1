package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;

/**
 * Die Ausbildungsumlage ist im einrichtungseinheitlichen Eigenanteil (EEE) enthalten.
 * Gespeichert als Systemparameter ABRECHNUNG_AUSBILDUNGSUMLAGE_IM_EEE des Mandanten.
 */
public class AusbildungsumlageImEEE extends MandantSystemParameter
{
	public static final String BEZEICHNUNG = "ABRECHNUNG_AUSBILDUNGSUMLAGE_IM_EEE";

	/** Einstellung des aktuellen Mandanten */
	public AusbildungsumlageImEEE() throws Exception
	{
		this(null);
	}

	public AusbildungsumlageImEEE(Mandant pMandant) throws Exception
	{
		super(null, pMandant, BEZEICHNUNG);
	}

	/** Die Einstellung gilt unabhaengig vom Stichtag. */
	public boolean isAusbildungsumlageImEEE(DanDate pStichtag)
	{
		return isGesetzt(false);
	}
}
