package dan.database.metaData;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.TransactionParameter;

/**
 * Fachliche Pruefung eines BusinessObjects vor dem Speichern (nach den Spaltenpruefungen).
 * @param <T> Klasse des BusinessObjects
 */
public abstract class Validator<T>
{
	/** Liefert die Werte, nach denen Listen dieses Objekts gefiltert werden */
	public interface IFilterValuesGetter<T>
	{
		FilterValues<T> getValuesToFilter(T pViewObject);
	}

	/** Ergebnis fuer den Filter: ob das Objekt angezeigt wird, und das Objekt */
	public static class FilterValues<T>
	{
		private final boolean iAnzeigen;
		private final T iViewObject;

		public FilterValues(boolean pAnzeigen, T pViewObject)
		{
			iAnzeigen = pAnzeigen;
			iViewObject = pViewObject;
		}

		public boolean isAnzeigen()
		{
			return iAnzeigen;
		}

		public T getViewObject()
		{
			return iViewObject;
		}
	}

	/**
	 * Prueft das Objekt vor Insert und Update. Standard: {@link #validate(Object)}.
	 * @throws Exception eine DanValidationException bei fachlichen Fehlern
	 */
	public void validate(DanConnection pDanConnection, TableDescription pTable, T pBusinessObject, TransactionParameter pTransPara) throws Exception
	{
		validate(pBusinessObject);
	}

	/** Pruefung nur anhand des Objekts; Standard: keine weitere Pruefung. */
	protected void validate(T pBusinessObject) throws Exception
	{
	}

	/** Filter fuer Listen; null: keine Filterung */
	public IFilterValuesGetter<T> getFilterValuesGetter()
	{
		return null;
	}
}
