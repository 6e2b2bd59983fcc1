package dan.application;

import dan.shared.DanProgram;

/**
 * Startet das Programm TulZZ2 mit Oberfläche wie {@link DanStart} das Basisprogramm.
 */
public class DanStartTulZZ2 {
	public static void main(String[] pArgs) throws Exception {
		DanStart.start(pArgs, DanProgram.TulZZ2, "DanStartTulZZ2");
	}
}
