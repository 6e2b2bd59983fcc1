package dan.danReport.model;

import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.Money;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Berichtsmodell mit einem Business-Object je Zeile. Gesetzte Werte gelten vor den Werten des Business-Objects;
 * Spalten seiner Tabelle ({@link DanRModelDefImplementation#addBusinessObjectColumns}) liest das Modell aus ihm.
 */
public class BusinessObjectModel implements DanRModel
{
	/**
	 * Eine Zeile: das Business-Object und die für es gesetzten Werte.
	 */
	public static class DataCarrier
	{
		private final BusinessObject iBO;
		private final HashMap<String, Object> iWerte = new HashMap<String, Object>();

		public DataCarrier(BusinessObject pBO)
		{
			iBO = pBO;
		}

		public BusinessObject getBO()
		{
			return iBO;
		}
	}

	protected DanRModelDef iModelDef;
	private final ArrayList<DataCarrier> iDataList = new ArrayList<DataCarrier>();

	/**
	 * @param pBusinessObjects die Business-Objects der Zeilen in ihrer Reihenfolge
	 */
	public BusinessObjectModel(DanRModelDef pModelDef, ArrayList pBusinessObjects)
	{
		iModelDef = pModelDef;
		for (Object lBO : pBusinessObjects)
		{
			iDataList.add(new DataCarrier((BusinessObject)lBO));
		}
	}

	@Override
	public DanRModelDef getModelDef()
	{
		return iModelDef;
	}

	@Override
	public int getRowCount()
	{
		return iDataList.size();
	}

	public BusinessObject getRow(int pRow)
	{
		return iDataList.get(pRow).getBO();
	}

	/**
	 * @return die Business-Objects in der Reihenfolge der Zeilen
	 */
	public ArrayList getBusinessObjectList()
	{
		ArrayList<BusinessObject> lListe = new ArrayList<BusinessObject>();
		for (DataCarrier lCarrier : iDataList)
		{
			lListe.add(lCarrier.getBO());
		}
		return lListe;
	}

	/**
	 * Sortiert die Zeilen nach der natürlichen Ordnung ihrer Business-Objects (sind sie nicht vergleichbar, bleibt die
	 * Reihenfolge).
	 */
	@SuppressWarnings("unchecked")
	public void sortDataList()
	{
		if (!iDataList.isEmpty() && iDataList.stream().allMatch(pCarrier -> pCarrier.getBO() instanceof Comparable))
		{
			sortDataList((pCarrier1, pCarrier2) -> ((Comparable<Object>)(Object)pCarrier1.getBO()).compareTo(pCarrier2.getBO()));
		}
	}

	public void sortDataList(Comparator<DataCarrier> pComparator)
	{
		iDataList.sort(pComparator);
	}

	@Override
	public Object getValueAt(int pRow, int pColumn)
	{
		return getValueAt(pRow, iModelDef.getColumnDef(pColumn));
	}

	private Object getValueAt(int pRow, DanRColumnDef pColumn)
	{
		DataCarrier lCarrier = iDataList.get(pRow);
		if (lCarrier.iWerte.containsKey(pColumn.getName()))
		{
			return lCarrier.iWerte.get(pColumn.getName());
		}
		if (pColumn instanceof DanRFlexibleColumnDef && ((DanRFlexibleColumnDef)pColumn).isBusinessObjectColumn())
		{
			return lCarrier.getBO().getValue(pColumn.getName());
		}
		return null;
	}

	/**
	 * Setzt den Wert der Spalte mit dem Index; ein negativer Index (Spalte fehlt im Modell) wird übergangen.
	 */
	public void setValueAt(Object pValue, int pRow, int pColumn)
	{
		if (pColumn >= 0)
		{
			iDataList.get(pRow).iWerte.put(iModelDef.getColumnDef(pColumn).getName(), pValue);
		}
	}

	public void setValueAt(Object pValue, int pRow, String pColumnName)
	{
		setValueAt(pValue, pRow, iModelDef.getColumnIndex(pColumnName));
	}

	/**
	 * @return Summe der Spalte über alle Zeilen (Beträge oder Zahlen), null ohne Werte
	 */
	public Object getSum(String pColumnName)
	{
		int lIndex = iModelDef.getColumnIndex(pColumnName);
		Object lSumme = null;
		for (int i = 0; lIndex >= 0 && i < getRowCount(); i++)
		{
			Object lWert = getValueAt(i, lIndex);
			if (lWert instanceof Money)
			{
				lSumme = lSumme == null ? lWert : ((Money)lSumme).add((Money)lWert);
			}
			else if (lWert instanceof Long || lWert instanceof Integer)
			{
				lSumme = Long.valueOf((lSumme == null ? 0L : ((Number)lSumme).longValue()) + ((Number)lWert).longValue());
			}
			else if (lWert instanceof Number)
			{
				lSumme = Double.valueOf((lSumme == null ? 0d : ((Number)lSumme).doubleValue()) + ((Number)lWert).doubleValue());
			}
		}
		return lSumme;
	}
}
