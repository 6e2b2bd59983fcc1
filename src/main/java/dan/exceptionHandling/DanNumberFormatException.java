package dan.exceptionHandling;

/**
 * Eine Zahl (Betrag, Prozentsatz, ...) konnte nicht gelesen werden.
 */
public class DanNumberFormatException extends DanException
{
	private static final long serialVersionUID = 1L;

	private String iColumnName;

	public DanNumberFormatException(String pMessage)
	{
		super(pMessage);
	}

	public DanNumberFormatException(String pMessage, String pColumnName)
	{
		super(pMessage);
		iColumnName = pColumnName;
	}

	/**
	 * @return Name der Spalte bzw. des Feldes, dessen Inhalt keine Zahl ist (kann null sein)
	 */
	public String getColumnName()
	{
		return iColumnName;
	}
}
