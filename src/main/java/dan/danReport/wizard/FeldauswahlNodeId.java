package dan.danReport.wizard;

import dan.danReport.wizard.filter.DanRFilter;
import dan.database.metaData.ColumnInterface;

/**
 * Kennung eines Knotens der Feldauswahl einer Auswertung: die Spalte, ihr eindeutiger Name im Baum (Pfad der
 * Tabellen und die Spalte, z.B. "PERSONEN.FUNC_COL_PFLEGEART_STICHTAG") und der für sie gesetzte Filter.
 */
public class FeldauswahlNodeId
{
	private final String iUniqueName;
	private final ColumnInterface iColumn;
	private DanRFilter iFilter;

	public FeldauswahlNodeId(String pUniqueName, ColumnInterface pColumn)
	{
		iUniqueName = pUniqueName;
		iColumn = pColumn;
	}

	public String getUniqueName()
	{
		return iUniqueName;
	}

	public ColumnInterface getColumn()
	{
		return iColumn;
	}

	/**
	 * @return der Filter der Spalte, null ohne
	 */
	public DanRFilter getFilter()
	{
		return iFilter;
	}

	public void setFilter(DanRFilter pFilter)
	{
		iFilter = pFilter;
	}

	@Override
	public String toString()
	{
		return iUniqueName;
	}
}
