package dan.exceptionHandling;

/**
 * Eine fachliche Prüfung ist fehlgeschlagen; die Meldung ist für den Anwender bestimmt.
 * Zusätzliche Meldungszeilen können angehängt werden oder die Standardmeldung ersetzen.
 */
public class DanValidationException extends DanException
{
	private static final long serialVersionUID = 1L;

	private String[] iExtraMessageList;
	private boolean iExtraMessageErsetztMeldung;

	public DanValidationException()
	{
		super();
	}

	public DanValidationException(String pMessage)
	{
		super(pMessage);
	}

	/**
	 * @param pExtraMessageList zusätzliche Meldungszeilen
	 * @param pErsetztMeldung true: die Zeilen ersetzen die Standardmeldung, false: sie werden angehängt
	 */
	public void setExtraMessageList(String[] pExtraMessageList, boolean pErsetztMeldung)
	{
		iExtraMessageList = pExtraMessageList;
		iExtraMessageErsetztMeldung = pErsetztMeldung;
	}

	public String[] getExtraMessageList()
	{
		return iExtraMessageList;
	}

	public boolean isExtraMessageErsetztMeldung()
	{
		return iExtraMessageErsetztMeldung;
	}

	@Override
	public String getMessage()
	{
		String lMessage = super.getMessage();
		if (iExtraMessageList == null || iExtraMessageList.length == 0)
		{
			return lMessage;
		}
		String lExtra = String.join("\n", iExtraMessageList);
		if (iExtraMessageErsetztMeldung || lMessage == null || lMessage.isEmpty())
		{
			return lExtra;
		}
		return lMessage + "\n" + lExtra;
	}
}
