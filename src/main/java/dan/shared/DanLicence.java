package dan.shared;

import dan.project.licence.WBModuleLicenceTypes;
import dan.util.logging.DanLogger;

import java.util.EnumMap;

/**
 * Lizenzverwaltung. In dieser Installation ist keine Lizenz vorhanden: jede angeforderte Lizenz ist ungültig, und
 * das Programm läuft als Basisprogramm ohne die lizenzpflichtigen Teile ("nicht registriert").
 */
public class DanLicence
{
	private static final DanLicence sHandler = new DanLicence();

	private final EnumMap<WBModuleLicenceTypes.LICENCE, Licence> iAngeforderteLizenzen = new EnumMap<WBModuleLicenceTypes.LICENCE, Licence>(WBModuleLicenceTypes.LICENCE.class);
	private boolean iShowLicenceReadingDialogs = true;

	private DanLicence()
	{
	}

	public static DanLicence getHandler()
	{
		return sHandler;
	}

	/**
	 * Ist eine gültige Lizenz vorhanden?
	 */
	public synchronized boolean hasValidLicence()
	{
		for (Licence lLicence : iAngeforderteLizenzen.values())
		{
			if (lLicence.isValid())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Fordert die Lizenz an. Ohne Lizenzschlüssel ist sie ungültig.
	 */
	public synchronized Licence getLicence(WBModuleLicenceTypes.LICENCE pTyp)
	{
		Licence lLicence = iAngeforderteLizenzen.get(pTyp);
		if (lLicence == null)
		{
			lLicence = new Licence(pTyp);
			iAngeforderteLizenzen.put(pTyp, lLicence);
			DanLogger.getLogger().debug("Lizenz " + pTyp + " angefordert: keine Lizenz vorhanden");
		}
		return lLicence;
	}

	public void setShowLicenceReadingDialogs(boolean pShow)
	{
		iShowLicenceReadingDialogs = pShow;
	}

	/**
	 * Gibt alle angeforderten Lizenzen zurück; sie werden beim nächsten Zugriff neu angefordert.
	 */
	synchronized void rejectLicences()
	{
		iAngeforderteLizenzen.clear();
	}

	/**
	 * DAN Touch mit eigener Lizenz.
	 */
	public static boolean isTouch()
	{
		return getHandler().getLicence(WBModuleLicenceTypes.LICENCE.TOUCH).isValid();
	}

	/**
	 * DAN Touch, gestartet über dem Basisprogramm.
	 */
	public static boolean isTouchUEberBasis()
	{
		return isTouch() && !DanProgram.Touch.isActive();
	}

	/**
	 * Eine angeforderte Lizenz.
	 */
	public static class Licence
	{
		private final WBModuleLicenceTypes.LICENCE iTyp;

		Licence(WBModuleLicenceTypes.LICENCE pTyp)
		{
			iTyp = pTyp;
		}

		/**
		 * Eine Lizenz ist nur mit Lizenzschlüssel gültig; es ist keiner vorhanden.
		 */
		public boolean isValid()
		{
			return false;
		}

		@Override
		public String toString()
		{
			return "Lizenz " + iTyp + (isValid() ? "" : " (nicht vorhanden)");
		}
	}
}
