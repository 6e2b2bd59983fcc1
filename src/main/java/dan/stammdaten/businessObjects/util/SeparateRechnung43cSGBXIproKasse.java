package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.Mandant;

/**
 * Der Leistungszuschlag nach 43c SGB XI wird je Pflegekasse auf einer eigenen Rechnung abgerechnet.
 * Gespeichert als Systemparameter ABRECHNUNG_SEPARATE_RECHNUNG_43C_SGB_XI_PRO_KASSE des Mandanten.
 */
public class SeparateRechnung43cSGBXIproKasse extends MandantSystemParameter
{
	public static final String BEZEICHNUNG = "ABRECHNUNG_SEPARATE_RECHNUNG_43C_SGB_XI_PRO_KASSE";

	/** Einstellung des aktuellen Mandanten */
	public SeparateRechnung43cSGBXIproKasse() throws Exception
	{
		this(null);
	}

	public SeparateRechnung43cSGBXIproKasse(Mandant pMandant) throws Exception
	{
		super(null, pMandant, BEZEICHNUNG);
	}

	public boolean isSeparateRechnung43cSGBXIproKasse()
	{
		return isGesetzt(false);
	}
}
