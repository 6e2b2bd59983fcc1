package dan.controlling.basic.detaildata;

/**
 * Eine Spalte einer {@link BasicTablePanelWithColumns}.
 */
public interface BasicTablePanelColumnDef
{
	/** eindeutiger Name der Spalte */
	String getName();

	/** Überschrift */
	String getTitle();

	/** bevorzugte Breite in Pixeln */
	int getWidth();

	Class<?> getColumnClass();

	/** Wert der Spalte für das Objekt der Zeile */
	Object getValue(Object pRowObject);

	/** Aktion beim Doppelklick, null ohne */
	BasicTablePanelActionOnDoubleClick getActionOnDoubleClick();
}
