/*
 * Presents a report model through a chosen subset of its columns, in a chosen order, without
 * copying any rows. The constructor builds a new definition from the source's column definitions
 * at the given indices. getValueAt maps each view column back to its source index, so row count
 * and values always come from the wrapped model. Two factories build the index list: one sorts all
 * columns by export name, the other follows a list of column names.
 */
package dan.danReport.model;

import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Sicht auf ein Berichtsmodell mit ausgewählten Spalten in einer eigenen Reihenfolge; die Werte bleiben die des
 * Modells.
 */
public class DanRModelSelectedColumns implements DanRModel
{
	private final DanRModel iModel;
	private final ArrayList<Integer> iSpalten;
	private final DanRModelDefImplementation iModelDef;

	private DanRModelSelectedColumns(DanRModel pModel, String pTitel, ArrayList<Integer> pSpalten)
	{
		iModel = pModel;
		iSpalten = pSpalten;
		DanRModelDef lDef = pModel.getModelDef();
		// Only a DanRModelDefImplementation can say it prints as a form; any other definition is
		// treated as a table.
		boolean lTabelle = !(lDef instanceof DanRModelDefImplementation) || ((DanRModelDefImplementation)lDef).isTabelle();
		// The title falls back to the source's title, or to its name when the definition has no
		// title of its own.
		iModelDef = new DanRModelDefImplementation(lDef.getName(), pTitel != null ? pTitel
				: lDef instanceof DanRModelDefImplementation ? ((DanRModelDefImplementation)lDef).getTitel() : lDef.getName(), lTabelle);
		for (Integer lSpalte : pSpalten)
		{
			iModelDef.addColumnDef(lDef.getColumnDef(lSpalte.intValue()));
		}
	}

	/**
	 * @return das Modell mit allen Spalten, sortiert nach ihrem Exportnamen
	 */
	public static DanRModel buildColumnSortedModelByExportName(DanRModel pModel)
	{
		DanRModelDef lDef = pModel.getModelDef();
		ArrayList<Integer> lSpalten = new ArrayList<Integer>();
		for (int i = 0; i < lDef.getColumnCount(); i++)
		{
			lSpalten.add(Integer.valueOf(i));
		}
		// Columns are ordered by export name, which for a DanRFlexibleColumnDef defaults to the
		// column name; with columns C, A, B at indices 0, 1, 2 the list becomes 1, 2, 0.
		lSpalten.sort(Comparator.comparing(pSpalte -> getExportName(lDef.getColumnDef(pSpalte.intValue()))));
		return new DanRModelSelectedColumns(pModel, null, lSpalten);
	}

	/**
	 * @param pTitel Überschrift der Sicht, null: die des Modells
	 * @return das Modell mit den genannten Spalten in dieser Reihenfolge (fehlende werden übergangen)
	 */
	public static DanRModel buildModel(DanRModel pModel, String pTitel, String... pSpalten)
	{
		ArrayList<Integer> lSpalten = new ArrayList<Integer>();
		for (String lName : pSpalten)
		{
			int lIndex = pModel.getModelDef().getColumnIndex(lName);
			// Unknown names give a negative index and are dropped. A name given twice adds its
			// index twice, so that column appears twice.
			if (lIndex >= 0)
			{
				lSpalten.add(Integer.valueOf(lIndex));
			}
		}
		return new DanRModelSelectedColumns(pModel, pTitel, lSpalten);
	}

	private static String getExportName(DanRColumnDef pColumn)
	{
		return pColumn instanceof DanRFlexibleColumnDef ? ((DanRFlexibleColumnDef)pColumn).getExportName() : pColumn.getName();
	}

	@Override
	public DanRModelDef getModelDef()
	{
		return iModelDef;
	}

	@Override
	public int getRowCount()
	{
		return iModel.getRowCount();
	}

	@Override
	public Object getValueAt(int pRow, int pColumn)
	{
		// Position pColumn in the view is translated to the source index stored at that position.
		return iModel.getValueAt(pRow, iSpalten.get(pColumn).intValue());
	}
}
