package dan.util;

/**
 * Ein Methodenaufruf, den der Programmstarter an einer Maske ausführt: vor dem Aufbau ({@link #STATUS_INIT_PRE}) oder
 * nach dem Anzeigen ({@link #STATUS_SHOW_POST}). Entweder über Name, Parametertypen und Werte (Reflection) oder durch
 * Überschreiben von {@link #invoke(Object)}.
 */
public class DanMethod
{
	public static final int STATUS_INIT_PRE = 1;
	public static final int STATUS_SHOW_POST = 2;

	private final int iStatus;
	private final String iName;
	private final Class<?>[] iParameterTypen;
	private final Object[] iParameter;

	/** Für Unterklassen, die {@link #invoke(Object)} überschreiben */
	public DanMethod(int pStatus)
	{
		this(pStatus, null, null, null);
	}

	public DanMethod(int pStatus, String pName, Class<?>[] pParameterTypen, Object[] pParameter)
	{
		iStatus = pStatus;
		iName = pName;
		iParameterTypen = pParameterTypen;
		iParameter = pParameter;
	}

	public int getStatus()
	{
		return iStatus;
	}

	/** Ruft die Methode am Objekt auf. */
	public void invoke(Object pMethodObject) throws Exception
	{
		pMethodObject.getClass().getMethod(iName, iParameterTypen == null ? new Class<?>[0] : iParameterTypen)
				.invoke(pMethodObject, iParameter == null ? new Object[0] : iParameter);
	}
}
