package dan.application;

/**
 * Ein Element der Oberfläche, das anzeigt, ob der Benutzer neue Mail hat.
 */
public interface MailDetector {
	boolean isNewMail();

	void setMailImageNew();

	void setMailImageNormal();
}
