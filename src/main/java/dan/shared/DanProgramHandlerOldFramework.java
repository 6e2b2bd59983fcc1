package dan.shared;

import java.util.Locale;

/**
 * Richtet ein Programm für das (klassische) Framework dieser Anwendung ein: deutsche Sprache, Texte des
 * Programms, Modulregister.
 */
public class DanProgramHandlerOldFramework
{
	public void installOldStyleFramework(DanProgram pProgram)
	{
		Locale.setDefault(Locale.GERMANY);
		pProgram.getResourceHandler();
		DanModule.getHandler().initialize();
	}

	/**
	 * Richtet den Datenbankdienst (z.B. das Datenbank-Update) ein und aktiviert ihn.
	 */
	public void activateDatabaseServiceProgram()
	{
		installOldStyleFramework(DanProgram.DatabaseService);
		DanProgram.DatabaseService.activate();
	}
}
