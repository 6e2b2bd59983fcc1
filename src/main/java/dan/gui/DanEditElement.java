package dan.gui;

import java.awt.event.ActionListener;

/**
 * Ein Eingabeelement der Masken. Über den bevorzugten Wert (preferred value) verbindet die Maske das Element mit
 * der Spalte des Business-Objects; eine Änderung durch den Benutzer meldet das Element seinen ActionListenern.
 */
public interface DanEditElement
{
	Object getPreferredValue();

	void setPreferredValue(Object pValue);

	void clearValue();

	void addActionListener(ActionListener pListener);
}
