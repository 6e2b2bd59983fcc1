package dan.application;

import dan.application.frame.DanAppFrameAutoStartHandler;
import dan.controlling.basic.BasicController;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.systemproperties.SystemPropertiesHandler;

import java.lang.reflect.Method;

/**
 * Öffnet nach der Anmeldung und nach dem Mandantenwechsel die Masken, die in der Einstellung
 * {@value #PROPERTY_AUTOSTART} (Klassennamen der Controller, durch Komma getrennt) stehen. Eine Maske wird nur
 * geöffnet, wenn der Benutzer das Recht zu ihrem automatischen Start hat (statische Methode
 * <code>getStartAutomaticRecht()</code> des Controllers, sonst <code>getRecht()</code>).
 */
public class DefaultAutoStartHandler implements DanAppFrameAutoStartHandler {
	public static final String PROPERTY_AUTOSTART = "autostart.masken";

	private final Application iApplication;

	public DefaultAutoStartHandler(Application pApplication) {
		iApplication = pApplication;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void startAutostarter() {
		final String lMasken = SystemPropertiesHandler.getInstance().getProperty(PROPERTY_AUTOSTART);
		if (lMasken == null || iApplication.getCurrentUser() == null) {
			return;
		}
		for (String lName : lMasken.split(",")) {
			if (lName.trim().length() == 0) {
				continue;
			}
			try {
				final Class<? extends BasicController> lClass = (Class<? extends BasicController>) Class.forName(lName.trim());
				if (Application.hasReadRights(getStartRecht(lClass))) {
					ApplicationProgrammLauncher.startMaske(lClass, Application.getActiveMainFrame(), null, null, false);
				}
			}
			catch (Exception pEx) {
				ErrorHandling.printStackTraceOfException(pEx);
			}
		}
	}

	private static Object getStartRecht(Class<?> pClass) throws Exception {
		Method lMethod;
		try {
			lMethod = pClass.getMethod("getStartAutomaticRecht");
		}
		catch (NoSuchMethodException pEx) {
			lMethod = pClass.getMethod("getRecht");
		}
		return lMethod.invoke(null);
	}
}
