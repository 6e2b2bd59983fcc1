package dan.gui.renderer.textfield;

/**
 * Liefert den Text, den eine Auswahlliste für den gewählten Wert im Feld anzeigt.
 */
public interface DanTextFieldRenderer
{
	String getValue(Object pValue);
}
