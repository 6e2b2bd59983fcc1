package dan.controlling.basic.detaildata;

/**
 * Liefert den Wert einer Spalte für das Objekt einer Zeile.
 */
public interface BasicTablePanelColumnDefValueAdapter
{
	Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject);
}
