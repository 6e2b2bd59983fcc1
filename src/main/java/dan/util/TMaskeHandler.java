package dan.util;

/**
 * Masken von DAN Touch. Touch gehört nicht zu dieser Installation: es gibt keine Bildschirmschoner-Maske, und eine
 * Maske lässt sich nicht starten.
 */
public final class TMaskeHandler
{
	private static final TMaskeHandler INSTANCE = new TMaskeHandler();

	private TMaskeHandler()
	{
	}

	public static TMaskeHandler getInstance()
	{
		return INSTANCE;
	}

	/** @return die Klasse der Bildschirmschoner-Maske; ohne Touch null */
	public Class<?> getScreensaver()
	{
		return null;
	}

	public void startMaske(Class<?> pMaske)
	{
		throw new IllegalStateException("DAN Touch ist nicht installiert");
	}
}
