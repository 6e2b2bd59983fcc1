package dan.stammdaten.shared;

import dan.gui.comboBox.DanMutableComboBoxModel;

/**
 * Auswahl, welche Einträge eine Liste zeigt: die aktuellen, die ehemaligen oder alle. Die Werte sind zugleich die
 * Filterwerte der Abfragen (z.B. Person.queryPersonenShort).
 */
public class AktuellComboBoxModel extends DanMutableComboBoxModel
{
	private static final long serialVersionUID = 1L;

	public static final String AKTUELLE = "Aktuelle";
	public static final String EHEMALIGE = "Ehemalige";
	public static final String ALLE = "Alle";

	public AktuellComboBoxModel()
	{
		requery();
		setSelectedItem(AKTUELLE);
	}

	@Override
	protected void requeryInternal()
	{
		reDoBaseRequery();
		addElement(AKTUELLE);
		addElement(EHEMALIGE);
		addElement(ALLE);
	}
}
