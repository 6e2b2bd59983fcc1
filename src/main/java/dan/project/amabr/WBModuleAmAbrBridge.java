package dan.project.amabr;

import dan.controlling.basic.BasicController;
import dan.shared.DanModuleRegister;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.util.DTA_Verfahren;
import dan.util.logging.DanLogger;

import java.util.ArrayList;

/**
 * Brücke zur ambulanten Abrechnung (AmAbr). Ohne installiertes Modul gibt es keine ambulanten Klienten, keine
 * Konflikte und keine Kostenaufteilungen.
 */
public class WBModuleAmAbrBridge
{
	public boolean isInstalled()
	{
		return DanModuleRegister.MODULE_AMBULANT_ABRECHNUNG.isInstalled();
	}

	/**
	 * Ermittelt die Abrechnungskonflikte des Mandanten.
	 */
	public void getKonflikt(Long pMandantId)
	{
		if (!isInstalled())
		{
			DanLogger.getLogger().debug("Konflikte Mandant " + pMandantId + ": ambulante Abrechnung nicht installiert");
		}
	}

	/**
	 * Klienten mit Intensivpflege.
	 */
	public ArrayList<Bewohner> getIntensivPflegeKlientList()
	{
		return new ArrayList<Bewohner>();
	}

	/**
	 * Text des Abrechnungscode-Buttons für das Verfahren.
	 */
	public String getAbrechnungscodeButtonText(DTA_Verfahren pVerfahren)
	{
		return "Abrechnungscode";
	}

	/**
	 * Legt nach einer neuen Kasse die Kostenaufteilung an.
	 */
	public void doKostenaufteilungAfterNewKasse(KostentraegerBeziehung pBeziehung, BasicController pController, boolean pNurLeistungsnachweis)
	{
		if (!isInstalled())
		{
			DanLogger.getLogger().debug("Keine Kostenaufteilung: ambulante Abrechnung nicht installiert");
		}
	}

	/**
	 * Versorgungsdaten eines SGB-XI-Klienten (Spaltentyp der Berichte).
	 */
	public static class VersorgungData
	{
	}
}
