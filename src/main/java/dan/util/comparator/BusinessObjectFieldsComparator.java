package dan.util.comparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanUtil;

/**
 * Sortiert Business Objects nach den Werten einer Folge von Spalten: eine spätere Spalte entscheidet nur bei
 * Gleichheit aller früheren. Texte ohne Beachtung der Groß-/Kleinschreibung, null vor allen Werten.
 */
public class BusinessObjectFieldsComparator implements Comparator<BusinessObject>
{
	private final ArrayList<BusinessObjectFieldsDefinition> iColumns = new ArrayList<BusinessObjectFieldsDefinition>();

	public void addColumn(BusinessObjectFieldsDefinition pColumn)
	{
		iColumns.add(pColumn);
	}

	/** @param pColumns Elemente vom Typ {@link BusinessObjectFieldsDefinition} */
	public void addColumns(Collection<?> pColumns)
	{
		for (Object lColumn : pColumns)
		{
			iColumns.add((BusinessObjectFieldsDefinition)lColumn);
		}
	}

	@Override
	public int compare(BusinessObject pBO1, BusinessObject pBO2)
	{
		for (BusinessObjectFieldsDefinition lColumn : iColumns)
		{
			int lVergleich = compareValues(pBO1.getValue(lColumn.getColumnName()), pBO2.getValue(lColumn.getColumnName()));
			if (lVergleich != 0)
			{
				return lVergleich;
			}
		}
		return 0;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static int compareValues(Object pWert1, Object pWert2)
	{
		if (pWert1 == null || pWert2 == null)
		{
			return pWert1 == pWert2 ? 0 : pWert1 == null ? -1 : 1;
		}
		if (pWert1 instanceof String && pWert2 instanceof String)
		{
			return DanUtil.compareString((String)pWert1, (String)pWert2, true);
		}
		if (pWert1 instanceof Comparable && pWert1.getClass().isInstance(pWert2))
		{
			return ((Comparable)pWert1).compareTo(pWert2);
		}
		return DanUtil.compareString(pWert1.toString(), pWert2.toString(), true);
	}
}
