/*
 * Validation exception for a single column of a business object. It keeps the reason code, the
 * column name and the object, and builds a German message from the reason and the column. The
 * ColumnDescription constructor and the constructor without a reason both delegate to the main
 * constructor, so every instance gets its message from buildMessage.
 */
package dan.exceptionHandling.database;

import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.DanValidationException;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Der Wert eines Feldes (einer Spalte) eines Business Objects ist nicht zulässig.
 * Gründe: 1 Pflichtwert fehlt, 5 ungültiger Wert, 18 Wert darf nicht geändert werden.
 */
public class DanFieldValidationException extends DanValidationException
{
	private static final long serialVersionUID = 1L;

	public static final int MISSING_VALUE = 1;
	public static final int INVALID_VALUE = 5;
	public static final int VALUE_NOT_CHANGEABLE = 18;

	private final int iReason;
	private final String iColumnName;
	/**
	 * Transient, so the business object is not serialized with the exception and reads as null
	 * after deserialization.
	 */
	private final transient BusinessObject iBusinessObject;

	public DanFieldValidationException(int pReason, String pColumnName, BusinessObject pBusinessObject)
	{
		super(buildMessage(pReason, pColumnName));
		iReason = pReason;
		iColumnName = pColumnName;
		iBusinessObject = pBusinessObject;
	}

	public DanFieldValidationException(int pReason, ColumnDescription pColumn, BusinessObject pBusinessObject)
	{
		// Only the column's name is kept; the ColumnDescription itself is not stored.
		this(pReason, pColumn == null ? null : pColumn.getName(), pBusinessObject);
	}

	/**
	 * Nur der Feldbezug (z.B. um den Fokus auf das Feld zu setzen), ohne Grund.
	 */
	public DanFieldValidationException(String pColumnName, BusinessObject pBusinessObject)
	{
		// Reason 0 matches none of the constants, so the message takes the default form. For
		// column NAME that is "Feld NAME (Code 0)".
		this(0, pColumnName, pBusinessObject);
	}

	private static String buildMessage(int pReason, String pColumnName)
	{
		switch (pReason)
		{
			case MISSING_VALUE:
				return "Das Feld " + pColumnName + " muss gefüllt werden.";
			case INVALID_VALUE:
				return "Der Wert im Feld " + pColumnName + " ist ungültig.";
			case VALUE_NOT_CHANGEABLE:
				return "Der Wert im Feld " + pColumnName + " darf nicht geändert werden.";
			default:
				// Codes other than 1, 5 and 18 reach this branch.
				return "Feld " + pColumnName + " (Code " + pReason + ")";
		}
	}

	public int getReason()
	{
		return iReason;
	}

	public String getColumnName()
	{
		return iColumnName;
	}

	public BusinessObject getBusinessObject()
	{
		return iBusinessObject;
	}
}
