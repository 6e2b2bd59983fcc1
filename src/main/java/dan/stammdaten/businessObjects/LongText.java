package dan.stammdaten.businessObjects;

import java.util.HashMap;

/**
 * Objekt mit langen Texten, die getrennt vom Datensatz gespeichert werden (Name -> Text).
 */
public interface LongText
{
	/** alle Texte (Name -> Text) */
	HashMap getTextAll();

	String getText(String pTextName);

	void setText(String pTextName, String pText);

	/** true, wenn beim Lesen der Texte aus der Datenbank ein Fehler auftrat */
	boolean isErrorReadFromDB();
}
