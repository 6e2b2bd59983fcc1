/*
 * Validation exception for a whole row that cannot be saved or deleted. Every constructor ends in
 * the (reason, object, message) constructor. The reason-only variants build a German message from
 * the reason and the object's class and id. The DependendTable and column-value variants also
 * store their extra detail after that delegation. Callers can bypass buildMessage by passing their
 * own text.
 */
package dan.exceptionHandling.database;

import dan.database.metaData.DependendTable;
import dan.exceptionHandling.DanValidationException;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Ein Datensatz als Ganzes kann so nicht gespeichert oder gelöscht werden.
 * Gründe: 1 von anderem Anwender geändert, 2 von anderem Anwender gelöscht, 3 eindeutiger Schlüssel verletzt,
 * 4 abhängige Datensätze verhindern das Löschen, 7 Zeiträume überschneiden sich, 17 Bett belegt,
 * 55 Abrechnungssperre, 128 Meldung steht in der Extra-Meldungsliste.
 */
public class DanRowValidationException extends DanValidationException
{
	private static final long serialVersionUID = 1L;

	public static final int ROW_CHANGED_BY_ANOTHER_USER = 1;
	public static final int ROW_DELETED_BY_ANOTHER_USER = 2;
	public static final int UNIQUE_KEY_VIOLATED = 3;
	public static final int DELETE_RESTRICTION_VIOLATED = 4;
	public static final int UEBERSCHNEIDUNG = 7;
	public static final int BETT_BELEGT = 17;
	public static final int ABRECHNUNGSSPERRE = 55;
	public static final int EXTRA_MESSAGE = 128;

	private final int iReason;
	private final transient BusinessObject iBusinessObject;
	/**
	 * Not final, because only the DependendTable constructor sets it, after its this(...) call;
	 * otherwise it stays null. Transient like the business object.
	 */
	private transient DependendTable iDependendTable;
	/**
	 * Set only by the String[][] constructor, as {column name, value} pairs; null for all other
	 * constructors.
	 */
	private String[][] iColumnValuePairs;

	public DanRowValidationException(int pReason, BusinessObject pBusinessObject)
	{
		this(pReason, pBusinessObject, buildMessage(pReason, pBusinessObject));
	}

	public DanRowValidationException(int pReason, BusinessObject pBusinessObject, String pMessage)
	{
		super(pMessage);
		iReason = pReason;
		iBusinessObject = pBusinessObject;
	}

	public DanRowValidationException(int pReason, String pMessage)
	{
		// No business object, so getBusinessObject returns null for instances built this way.
		this(pReason, null, pMessage);
	}

	/**
	 * Löschen verhindert durch abhängige Datensätze (Grund 4).
	 */
	public DanRowValidationException(int pReason, BusinessObject pBusinessObject, DependendTable pDependendTable)
	{
		// The table name is appended to the generated text. For reason 4 the message ends in "...
		// noch abhängige Daten existieren. (NAME)", where NAME is the table's name.
		this(pReason, pBusinessObject, buildMessage(pReason, pBusinessObject)
				+ (pDependendTable == null ? "" : " (" + pDependendTable.getName() + ")"));
		iDependendTable = pDependendTable;
	}

	/**
	 * Eindeutiger Schlüssel verletzt (Grund 3); je Spalte {Spaltenname, Wert}.
	 */
	public DanRowValidationException(int pReason, BusinessObject pBusinessObject, String[][] pColumnValuePairs)
	{
		this(pReason, pBusinessObject, buildMessage(pReason, pBusinessObject));
		iColumnValuePairs = pColumnValuePairs;
	}

	private static String buildMessage(int pReason, BusinessObject pBusinessObject)
	{
		// Builds the object part of the message from the runtime class. For example, a Bewohner
		// with id 42 gives " Bewohner (Id 42)", a null id gives just " Bewohner", and no object
		// gives an empty string.
		String lObject = pBusinessObject == null ? "" : " " + pBusinessObject.getClass().getSimpleName()
				+ (pBusinessObject.getId() == null ? "" : " (Id " + pBusinessObject.getId() + ")");
		switch (pReason)
		{
			case ROW_CHANGED_BY_ANOTHER_USER:
				return "Der Datensatz" + lObject + " wurde zwischenzeitlich von einem anderen Anwender geändert.";
			case ROW_DELETED_BY_ANOTHER_USER:
				return "Der Datensatz" + lObject + " wurde zwischenzeitlich von einem anderen Anwender gelöscht.";
			case UNIQUE_KEY_VIOLATED:
				return "Der Datensatz" + lObject + " ist bereits vorhanden.";
			case DELETE_RESTRICTION_VIOLATED:
				return "Der Datensatz" + lObject + " kann nicht gelöscht werden, da noch abhängige Daten existieren.";
			case UEBERSCHNEIDUNG:
				return "Der Zeitraum des Datensatzes" + lObject + " überschneidet sich mit einem anderen.";
			case BETT_BELEGT:
				// This text does not include the object part.
				return "Das Bett ist in diesem Zeitraum bereits belegt.";
			default:
				// Codes 55 and 128 have no case of their own and end here unless the caller
				// supplied a message, e.g. "... ist ungültig (Code 55)."
				return "Der Datensatz" + lObject + " ist ungültig (Code " + pReason + ").";
		}
	}

	public int getReason()
	{
		return iReason;
	}

	public BusinessObject getBusinessObject()
	{
		return iBusinessObject;
	}

	public DependendTable getDependendTable()
	{
		return iDependendTable;
	}

	public String[][] getColumnValuePairs()
	{
		return iColumnValuePairs;
	}
}
