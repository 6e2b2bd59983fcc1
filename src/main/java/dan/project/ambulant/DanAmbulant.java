package dan.project.ambulant;

import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;

/**
 * Zustand der ambulanten Programmteile: das ambulante Programm, seine Lizenzen und sein Modul.
 */
public class DanAmbulant
{
	/**
	 * Läuft das ambulante Programm?
	 */
	public static boolean isActive()
	{
		return DanProgram.Ambulant.isActive();
	}

	/**
	 * Läuft das ambulante Programm oder sein Applikationsserver?
	 */
	public static boolean isProgramOrAppServerActive()
	{
		return DanProgram.Ambulant.isActive() || DanProgram.AmbulantAppServer.isActive();
	}

	public static boolean isLicenceAmbulantAbrechnungValid()
	{
		return DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_ABRECHNUNG).isValid();
	}

	public static boolean isLicenceAmbulantPflegeValid()
	{
		return DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_PFLEGE).isValid();
	}

	public static boolean isAnyLicenceAmbulantValid()
	{
		return isLicenceAmbulantAbrechnungValid() || isLicenceAmbulantPflegeValid();
	}

	/**
	 * Ambulante Pflege ohne ambulante Abrechnung.
	 */
	public static boolean isAmbulantPflegeOhneAbrechnung()
	{
		return isActive() && isLicenceAmbulantPflegeValid() && !isLicenceAmbulantAbrechnungValid();
	}

	/**
	 * Ist das ambulante Modul (VSoft) installiert?
	 */
	public static boolean isModuleAmbulantInstalled()
	{
		return DanModuleRegister.MODULE_VSOFT.isInstalled();
	}
}
