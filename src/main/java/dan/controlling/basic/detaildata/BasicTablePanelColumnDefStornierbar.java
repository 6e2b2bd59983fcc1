package dan.controlling.basic.detaildata;

import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;

/**
 * Spalten für stornierbare Objekte (Spalte &lt;Alias&gt;_STORNIERT_KZ, ggf. &lt;Alias&gt;_STORNOGRUND).
 */
public class BasicTablePanelColumnDefStornierbar
{
	/** Suffix der Spalte, die ein storniertes Objekt kennzeichnet */
	public static final String STORNIERT_KZ = "_STORNIERT_KZ";
	/** Suffix der Spalte mit dem Grund der Stornierung */
	public static final String STORNOGRUND = "_STORNOGRUND";

	/**
	 * @return ist das Objekt storniert?
	 */
	public static boolean isStorniert(Object pObject)
	{
		return pObject instanceof BusinessObject
				&& Boolean.TRUE.equals(((BusinessObject)pObject).getValue(((BusinessObject)pObject).getMyTableDescription().getAlias() + STORNIERT_KZ));
	}

	/**
	 * @return ist das Objekt stornierbar (hat es die Spalte &lt;Alias&gt;_STORNIERT_KZ)?
	 */
	public static boolean isStornierbar(Object pObject)
	{
		return pObject instanceof BusinessObject
				&& ((BusinessObject)pObject).getMyTableDescription().getColumn(((BusinessObject)pObject).getMyTableDescription().getAlias() + STORNIERT_KZ) != null;
	}

	private static Object getStornogrund(Object pObject)
	{
		if (!(pObject instanceof BusinessObject))
		{
			return null;
		}
		BusinessObject lObject = (BusinessObject)pObject;
		String lSpalte = lObject.getMyTableDescription().getAlias() + STORNOGRUND;
		return lObject.getMyTableDescription().getColumn(lSpalte) == null ? null : lObject.getValue(lSpalte);
	}

	/**
	 * Fügt die Spalten "storniert" und "Stornogrund" an.
	 */
	public void addStornierbarColumns(ArrayList<BasicTablePanelColumnDef> pColumns)
	{
		pColumns.add(new BasicTablePanelColumnDefAdapter(60, "STORNIERT", "storniert", String.class,
				(pColDef, pRowObject) -> isStorniert(pRowObject) ? "storniert" : ""));
		pColumns.add(new BasicTablePanelColumnDefAdapter(150, "STORNOGRUND", "Stornogrund", String.class,
				(pColDef, pRowObject) -> getStornogrund(pRowObject)));
	}
}
