package dan.danReport.model;

import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefault;

/**
 * Berichtsmodell, dessen Zeilen beim Setzen der Werte entstehen; die Beschreibung kann auch nachträglich gesetzt
 * werden.
 */
public class DanRFlexibleModel extends DanRModelDefault
{
	public DanRFlexibleModel()
	{
		this(null);
	}

	public DanRFlexibleModel(DanRModelDef pModelDef)
	{
		super(pModelDef);
	}

	/**
	 * Setzt den Wert der Spalte mit dem Index; ein negativer Index (Spalte fehlt im Modell) wird übergangen.
	 */
	public void setValueAt(Object pValue, int pRow, int pColumn)
	{
		if (pColumn >= 0)
		{
			setValueAt(pValue, pRow, getModelDef().getColumnDef(pColumn));
		}
	}
}
