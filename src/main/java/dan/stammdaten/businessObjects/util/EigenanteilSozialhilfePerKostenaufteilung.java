package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.Mandant;

/**
 * Der Eigenanteil bei Sozialhilfe wird ueber die Kostenaufteilung abgerechnet.
 * Gespeichert als Systemparameter ABRECHNUNG_KOSTENAUFTEILUNG_EIGENANTEIL_SOZ des Mandanten.
 */
public class EigenanteilSozialhilfePerKostenaufteilung extends MandantSystemParameter
{
	public static final String BEZEICHNUNG = "ABRECHNUNG_KOSTENAUFTEILUNG_EIGENANTEIL_SOZ";

	public EigenanteilSozialhilfePerKostenaufteilung(Mandant pMandant) throws Exception
	{
		super(null, pMandant, BEZEICHNUNG);
	}

	public boolean isPerKostenaufteilung()
	{
		return isGesetzt(false);
	}
}
