package dan.bewegungsdaten.bewohner;

import dan.framework.DanNewFrameworkReference;

/**
 * Register "Aufgabenteilung Angehörige" der ambulanten Abrechnung: es gehört zum Modul der ambulanten Abrechnung
 * und wird nur mit diesem Modul und dem Leserecht des Registers gezeigt.
 */
public class AmAbrAufgabenteilungAngehoerigeUtil
{
	public boolean isShowRegister(BewohnerController pController)
	{
		return DanNewFrameworkReference.getInstance().isModuleAmbulantAbrechnungInstalled()
			&& pController.isDisplayAllowed(BewohnerController.RECHT_AMABR_AUFGABENTEILUNG_ANGEHOERIGE);
	}
}
