package dan.util;

import dan.shared.DanProgram;

/**
 * Verbindungsart zur Datenbank: direkt (Arbeitsplatz) oder über den Applikationsserver (ambulantes Programm). Im
 * Servermodus teilen sich viele Benutzer einen Prozess; dort dürfen die prozessweiten Singletons (Application,
 * globale DanConnection) nicht verwendet werden.
 */
public final class ApplicationServerDBConnectionMode
{
	private static final ApplicationServerDBConnectionMode INSTANCE = new ApplicationServerDBConnectionMode();

	private ApplicationServerDBConnectionMode()
	{
	}

	public static ApplicationServerDBConnectionMode getInstance()
	{
		return INSTANCE;
	}

	private boolean isActive()
	{
		return DanProgram.AmbulantAppServer.isActive();
	}

	public boolean isNotActive()
	{
		return !isActive();
	}

	/** Der Applikationsserver gibt es nur für das ambulante Programm. */
	public boolean isActiveAmbulant()
	{
		return isActive();
	}

	public boolean isNotActiveAmbulant()
	{
		return !isActiveAmbulant();
	}

	/** Bricht ab, wenn prozessweite Objekte im Servermodus benutzt werden. */
	public void check()
	{
		if (isActive())
		{
			throw new IllegalStateException("Im Applikationsserver-Modus nicht zulässig");
		}
	}
}
