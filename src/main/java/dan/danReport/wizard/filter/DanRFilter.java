package dan.danReport.wizard.filter;

import dan.database.metaData.ColumnInterface;
import dan.util.DanDate;
import dan.util.FilterTyp;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Filter einer Auswertung auf eine Spalte: Vergleich ({@link FilterTyp}) und Wert (bei einer Auswahl die Liste der
 * gewählten Objekte).
 */
public class DanRFilter
{
	private final ColumnInterface iColumn;
	private final FilterTyp iFilterTyp;
	private final Object iValue;

	public DanRFilter(ColumnInterface pColumn, FilterTyp pFilterTyp, Object pValue)
	{
		iColumn = pColumn;
		iFilterTyp = pFilterTyp;
		iValue = pValue;
	}

	public ColumnInterface getColumn()
	{
		return iColumn;
	}

	public FilterTyp getFilterTyp()
	{
		return iFilterTyp;
	}

	public Object getValue()
	{
		return iValue;
	}

	/**
	 * @return der Filter als Text für den Druck, z.B. "gleich AOK, BKK" oder "ja"
	 */
	public String getBeschreibung()
	{
		if (iValue instanceof Boolean)
		{
			return ((Boolean)iValue).booleanValue() ? "ja" : "nein";
		}
		String lWert;
		if (iValue instanceof Collection)
		{
			lWert = ((Collection<?>)iValue).stream().map(String::valueOf).collect(Collectors.joining(", "));
		}
		else if (iValue instanceof DanDate)
		{
			lWert = ((DanDate)iValue).toDateString();
		}
		else
		{
			lWert = iValue == null ? "" : iValue.toString();
		}
		return iFilterTyp == null ? lWert : (iFilterTyp + " " + lWert).trim();
	}

	@Override
	public String toString()
	{
		return (iColumn == null ? "" : iColumn.getName() + " ") + getBeschreibung();
	}
}
