package dan.application;

/**
 * Start von Risicare. Risicare nutzt das Hauptfenster des Basisprogramms mit seinem eigenen Erscheinungsbild, das
 * {@link Application#start()} vorher setzt.
 */
public class DanStartFrameRisicare extends DanStartFrameOld {

	public DanStartFrameRisicare(Application pApplication) {
		super(pApplication);
	}
}
