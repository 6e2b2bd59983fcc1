package dan.controlling.errorInfoHandling;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.User;
import dan.shared.DanProgram;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.logging.DanLogger;

import java.io.File;

/**
 * Protokolliert Fehler (mit Stacktrace) im Logfile des Programms.
 */
public class ErrorHandling {

	private ErrorHandling() {
	}

	/**
	 * Schreibt den Fehler mit seinem Stacktrace und den Angaben zur Umgebung ins Log.
	 */
	public static void printStackTraceOfException(Throwable pThrowable) {
		DanLogger.getLogger().error(pThrowable.getClass().getName() + ": " + pThrowable.getMessage() + " (" + getErrorInfoString() + ")", pThrowable);
	}

	/**
	 * Angaben zur Umgebung für das Log: Programm, Version, Benutzer, Mandant und Rechner.
	 */
	public static String getErrorInfoString() {
		final StringBuilder lInfo = new StringBuilder();
		try {
			lInfo.append("Programm: ").append(DanProgram.getActivatedProgram().getName());
			lInfo.append(", Version: ").append(Application.getVersion());
			final DanConnection lConnection = ApplicationServerDBConnectionMode.getInstance().isNotActive()
					? Application.getDanConnectionWhenInstance() : null;
			final User lUser = lConnection != null ? lConnection.getCurrentUser() : null;
			if (lUser != null) {
				lInfo.append(", Benutzer: ").append(lUser.getHandzeichen());
				lInfo.append(", Mandant: ").append(lConnection.getCurrentMandant());
			}
			lInfo.append(Application.getHostName());
		}
		catch (RuntimeException pEx) {
			lInfo.append(" (").append(pEx).append(")");
		}
		return lInfo.toString();
	}

	/**
	 * Prüft die Installation, nachdem eine Klasse nicht gefunden wurde: jeder Eintrag des Klassenpfads muss
	 * vorhanden sein. Fehlende Einträge werden protokolliert.
	 */
	public static void checkDanSoftware() {
		final String lClassPath = System.getProperty("java.class.path", "");
		for (String lEintrag : lClassPath.split(File.pathSeparator)) {
			if (lEintrag.length() > 0 && !new File(lEintrag).exists()) {
				DanLogger.getLogger().error("DANSoftware - Installation unvollständig, es fehlt: " + lEintrag);
			}
		}
	}
}
