package dan.application;

import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;

/**
 * Startet das Basisprogramm mit Oberfläche: liest die Startargumente (<code>name=wert</code> werden
 * System-Properties), richtet das Basisprogramm ein und aktiviert es, prüft die Einstellungsdatei
 * ({@link Application#startUp(String)}) und startet die Anwendung ({@link Application#start()}).
 */
public class DanStart {
	private static final String LAUNCHER_FILE_NAME = "DanStart.jar";

	public static void main(String[] pArgs) throws Exception {
		ApplicationStartupArguments.readStartupArguments(pArgs);

		DanProgram.Basis.setUp("DanStart");
		new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.Basis);
		DanProgram.Basis.activate();

		Application.startUp(LAUNCHER_FILE_NAME);
		Application.start();
	}
}
