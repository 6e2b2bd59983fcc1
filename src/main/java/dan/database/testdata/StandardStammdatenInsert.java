package dan.database.testdata;

import dan.database.DanConnection;
import dan.shared.DanLicence;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.project.licence.WBModuleLicenceTypes;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.risicare.RCKriterium;
import dan.util.logging.DanLogger;

import java.util.ArrayList;

/**
 * Standard-Stammdaten, die das Datenbank-Update je Mandant einspielt. Die Kataloge gehören zu
 * Programmteilen mit eigener Lizenz oder eigener Installation (DAN Touch, Pflegedokumentation,
 * Risicare, Medikamenten-Schnittstelle); ohne sie wird nichts eingespielt.
 */
public class StandardStammdatenInsert
{
	/**
	 * Darreichungsformen der Medikamente; sie kommen mit der Medikamenten-Schnittstelle (COMDOXX).
	 */
	public void aktualisiereDarreichungsformen(DanConnection pDanConnection) throws Exception
	{
		if (!DanModuleRegister.MODULE_COMDOXX.isInstalled())
		{
			DanLogger.getLogger().info("      Medikamenten-Schnittstelle nicht installiert: keine Darreichungsformen für "
							+ pDanConnection.getCurrentMandant());
		}
	}

	/**
	 * Die Kriterien von Risicare.
	 */
	public static class InsertRisicareKriterien
	{
		/**
		 * @return die Kriterien des installierten Risicare; keine, wenn Risicare nicht installiert ist
		 */
		public ArrayList<RCKriterium> createRCKriterien()
		{
			ArrayList<RCKriterium> lKriterien = new ArrayList<>();
			if (!DanProgram.Risicare.isActive())
			{
				DanLogger.getLogger().info("  Risicare nicht installiert: keine RC-Kriterien");
			}
			return lKriterien;
		}
	}

	/**
	 * Das Maßnahmenverzeichnis der Touch-Oberfläche (nur mit Lizenz für DAN Touch).
	 */
	public static class InsertTMassnahmenVerzeichnis
	{
		private final boolean	iNurFehlende;

		/**
		 * @param pNurFehlende nur fehlende Einträge ergänzen, vorhandene bleiben unverändert
		 */
		public InsertTMassnahmenVerzeichnis(boolean pNurFehlende)
		{
			iNurFehlende = pNurFehlende;
		}

		public void insert() throws Exception
		{
			if (!DanLicence.isTouch())
			{
				DanLogger.getLogger().info("      keine Lizenz für DAN Touch: kein Maßnahmenverzeichnis"
								+ (iNurFehlende ? " ergänzt" : " eingespielt"));
			}
		}
	}

	/**
	 * Die ausgelieferten Textbausteine zu den AEDL-Informationen (nur mit Lizenz für die
	 * Pflegedokumentation).
	 */
	public static class InsertAEDL_Info_TextUnterstuetzung
	{
		public void insert() throws Exception
		{
			if (!DanLicence.getHandler().getLicence(WBModuleLicenceTypes.LICENCE.TULIPAN).isValid())
			{
				DanLogger.getLogger().info("      keine Lizenz für die Pflegedokumentation: keine AEDL-Textbausteine");
			}
		}
	}

	/**
	 * Verbindung und Mandanten, für die die Module ihre Stammdaten aktualisieren.
	 */
	public static class WBNewFrameworkMandantHandler
	{
		private final DanConnection	iDanConnection;
		private final Mandant		iMandant;
		private final Mandant		iQuellMandant;
		private final Mandant		iZielMandant;

		/**
		 * @param pMandant der bearbeitete Mandant
		 * @param pQuellMandant Mandant, aus dem Stammdaten übernommen werden
		 * @param pZielMandant Mandant, in den sie geschrieben werden
		 */
		public WBNewFrameworkMandantHandler(DanConnection pDanConnection, Mandant pMandant, Mandant pQuellMandant,
						Mandant pZielMandant)
		{
			iDanConnection = pDanConnection;
			iMandant = pMandant;
			iQuellMandant = pQuellMandant;
			iZielMandant = pZielMandant;
		}

		public DanConnection getDanConnection()
		{
			return iDanConnection;
		}

		public Mandant getMandant()
		{
			return iMandant;
		}

		public Mandant getQuellMandant()
		{
			return iQuellMandant;
		}

		public Mandant getZielMandant()
		{
			return iZielMandant;
		}
	}

	/**
	 * Texte für die Module: die Resource-Bundles des aktiven Programms.
	 */
	public static class WBNewFrameworkResourceHandler
	{
		public java.util.ResourceBundle getResource(String pName)
		{
			return DanProgram.getActivatedProgram().getResourceHandler().getResource(pName);
		}
	}
}
