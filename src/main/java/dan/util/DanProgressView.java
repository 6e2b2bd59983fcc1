package dan.util;

/**
 * Fortschrittsanzeige einer langen Verarbeitung, die der Anwender ggf. abbrechen kann.
 */
public interface DanProgressView
{
	void setDisplayText(String pText);

	/** @param pMaxValue Anzahl der Schritte; -1 = unbestimmt */
	void setMaxValue(int pMaxValue);

	void setValue(int pValue);

	void setCanBeCancelled(boolean pCanBeCancelled);

	/** @return true, wenn der Anwender abgebrochen hat */
	boolean isCancelled();
}
