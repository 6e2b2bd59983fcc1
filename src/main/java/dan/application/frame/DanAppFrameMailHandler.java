package dan.application.frame;

/**
 * Zeigt im Hauptfenster an, ob der Benutzer neue Mail hat.
 */
public interface DanAppFrameMailHandler {
	void setHasMail();

	void setHasNoMail();
}
