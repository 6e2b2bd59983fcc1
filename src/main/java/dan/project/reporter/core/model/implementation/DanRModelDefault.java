/*
 * Stores report rows as maps from column name to value and reads them back by column index through
 * the current DanRModelDef.
 */
package dan.project.reporter.core.model.implementation;

import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.util.logging.DanLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Berichtsmodell, dessen Werte zeilenweise gesetzt werden. Die Zeilen wachsen mit dem höchsten gesetzten Index;
 * ein Wert für eine Spalte, die das Modell nicht hat, wird nicht übernommen.
 */
public class DanRModelDefault implements DanRModel
{
	private DanRModelDef iModelDef;
	private final ArrayList<HashMap<String, Object>> iZeilen = new ArrayList<HashMap<String, Object>>();

	public DanRModelDefault(DanRModelDef pModelDef)
	{
		iModelDef = pModelDef;
	}

	@Override
	public DanRModelDef getModelDef()
	{
		return iModelDef;
	}

	public void setModelDef(DanRModelDef pModelDef)
	{
		iModelDef = pModelDef;
	}

	@Override
	public int getRowCount()
	{
		return iZeilen.size();
	}

	@Override
	public Object getValueAt(int pRow, int pColumn)
	{
		// The index is turned into a name through the model def, so after setModelDef the same
		// index can read a different value. A cell that was never set returns null.
		return iZeilen.get(pRow).get(iModelDef.getColumnDef(pColumn).getName());
	}

	public void setValueAt(Object pValue, int pRow, DanRColumnDef pColumn)
	{
		setValueAt(pValue, pRow, pColumn.getName());
	}

	public void setValueAt(Object pValue, int pRow, String pColumnName)
	{
		// A value for an unknown column is logged and dropped, and no rows are added for it.
		if (iModelDef.getColumnIndex(pColumnName) < 0)
		{
			DanLogger.getLogger().debug("Spalte " + pColumnName + " gibt es im Modell " + iModelDef.getName() + " nicht");
			return;
		}
		// Missing rows are padded with empty maps: writing row 3 into an empty model leaves four
		// rows, with rows 0 to 2 empty.
		while (iZeilen.size() <= pRow)
		{
			iZeilen.add(new HashMap<String, Object>());
		}
		iZeilen.get(pRow).put(pColumnName, pValue);
	}
}
