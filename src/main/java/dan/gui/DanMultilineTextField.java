package dan.gui;

/**
 * Mehrzeiliges Textfeld der Masken. Ein leeres Feld hat den Wert null.
 */
public interface DanMultilineTextField extends DanEditElement
{
	String getText();

	void setText(String pText);

	void setMaximumLength(int pMaximumLength);

	void setEnabled(boolean pEnabled);

	void setName(String pName);

	void requestFocus();
}
