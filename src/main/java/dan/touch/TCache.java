package dan.touch;

import dan.stammdaten.businessObjects.Mitarbeiter;

import javax.swing.JComponent;

/**
 * Zustand von DAN Touch: angemeldeter Mitarbeiter, aktuelle Maske, Meldung des Bildschirmschoners.
 */
public class TCache
{
	private static Mitarbeiter sMitarbeiter;
	private static Class<?> sCurrentMaskeClass;
	private static JComponent sHeaderPanel;
	private static boolean sBildschirmSchonerMessageAktiv;
	private static String sBildschirmSchonerMessage;

	public static synchronized void login(Mitarbeiter pMitarbeiter)
	{
		sMitarbeiter = pMitarbeiter;
	}

	/**
	 * Meldet den Mitarbeiter ab; mit pBildschirmschoner wird die aktuelle Maske verlassen.
	 */
	public static synchronized void logout(boolean pBildschirmschoner)
	{
		sMitarbeiter = null;
		if (pBildschirmschoner)
		{
			sCurrentMaskeClass = null;
		}
	}

	public static synchronized Class<?> getCurrentMaskeClass()
	{
		return sCurrentMaskeClass;
	}

	public static synchronized JComponent getTHeaderPanel()
	{
		return sHeaderPanel;
	}

	/**
	 * Setzt die Meldung, die der Bildschirmschoner zeigt.
	 */
	public static synchronized void setBildschirmSchonerMessage(boolean pAktiv, String pMessage)
	{
		sBildschirmSchonerMessageAktiv = pAktiv;
		sBildschirmSchonerMessage = pMessage;
	}

}
