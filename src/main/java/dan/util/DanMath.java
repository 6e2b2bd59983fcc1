package dan.util;

/**
 * Rechenhilfen.
 */
public final class DanMath
{
	private DanMath()
	{
	}

	/** @return pX hoch pY */
	public static double XhochY(double pX, double pY)
	{
		return Math.pow(pX, pY);
	}
}
