package dan.application;

import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;

/**
 * Startet das Basisprogramm mit Oberfläche: liest die Startargumente (<code>name=wert</code> werden
 * System-Properties), richtet das Basisprogramm ein und aktiviert es, prüft die Einstellungsdatei
 * ({@link Application#startUp(String)}) und startet die Anwendung ({@link Application#start()}).
 */
public class DanStart {
	public static void main(String[] pArgs) throws Exception {
		start(pArgs, DanProgram.Basis, "DanStart");
	}

	static void start(String[] pArgs, DanProgram pProgram, String pName) throws Exception {
		ApplicationStartupArguments.readStartupArguments(pArgs);

		pProgram.setUp(pName);
		new DanProgramHandlerOldFramework().installOldStyleFramework(pProgram);
		pProgram.activate();

		Application.startUp(pName + ".jar");
		Application.start();
	}
}
