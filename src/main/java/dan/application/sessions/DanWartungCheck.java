package dan.application.sessions;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.util.logging.DanLogger;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Wartungsmodus. Die Anwendung ist "in Wartung", solange die Wartungsdatei existiert: die System-Property oder
 * Einstellung {@value #PROPERTY_WARTUNGSDATEI}, sonst {@value #WARTUNGSDATEI} im Arbeitsverzeichnis. Im
 * Wartungsmodus startet die Anwendung nicht, und nur dann läuft das Datenbank-Update.
 */
public class DanWartungCheck
{
	public static final String PROPERTY_WARTUNGSDATEI = "dan.wartungsdatei";
	public static final String WARTUNGSDATEI = "dan.wartung";

	private static final long PRUEFABSTAND_MS = 60000L;
	private static Thread sCheckThread;

	public static File getWartungsdatei()
	{
		String lDatei = SystemPropertiesHandler.getInstance().getProperty(PROPERTY_WARTUNGSDATEI);
		return new File(lDatei != null && lDatei.trim().length() > 0 ? lDatei.trim() : WARTUNGSDATEI);
	}

	public static boolean inWartungFileExists()
	{
		return getWartungsdatei().exists();
	}

	/**
	 * Liefert true, wenn die Anwendung in Wartung ist (der Benutzer erhält eine Meldung). Sonst wird ein Thread
	 * gestartet, der die Benutzer auffordert, die Anwendung zu beenden, sobald die Wartung beginnt.
	 */
	public static synchronized boolean startWartungCheckThread()
	{
		if (inWartungFileExists())
		{
			DanLogger.getLogger().info("Die Anwendung ist in Wartung: " + getWartungsdatei().getAbsolutePath());
			zeigeMeldung("Die Anwendung wird gerade gewartet und kann nicht gestartet werden.");
			return true;
		}
		if (sCheckThread == null)
		{
			sCheckThread = new Thread(DanWartungCheck::pruefeWartung, "DanWartungCheck");
			sCheckThread.setDaemon(true);
			sCheckThread.start();
		}
		return false;
	}

	private static void pruefeWartung()
	{
		try
		{
			while (!inWartungFileExists())
			{
				Thread.sleep(PRUEFABSTAND_MS);
			}
			DanLogger.getLogger().info("Wartung begonnen: " + getWartungsdatei().getAbsolutePath());
			SwingUtilities.invokeLater(() -> zeigeMeldung("Die Anwendung wird jetzt gewartet. Bitte speichern Sie Ihre Daten und beenden Sie die Anwendung."));
		}
		catch (InterruptedException pEx)
		{
			Thread.currentThread().interrupt();
		}
	}

	private static void zeigeMeldung(String pMeldung)
	{
		if (!GraphicsEnvironment.isHeadless())
		{
			JOptionPane.showMessageDialog(null, pMeldung, "Wartung", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
