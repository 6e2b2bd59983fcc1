package dan.finanz.interfaces;

/**
 * Ein Satz der Fibu-Übergabe kann nicht geschrieben werden (z.B. fehlendes Sachkonto); die Meldung
 * sagt, woran es fehlt. Die Rechnung bzw. das Personenkonto wird dann nicht übergeben.
 */
public class ExportException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ExportException(String pMessage)
	{
		super(pMessage);
	}
}
