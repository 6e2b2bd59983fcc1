package dan.shared;

/**
 * Daten zum Abmelden: ist das unbedingte Abmelden gesetzt, verhindert kein Filter oder Dialog das Abmelden.
 */
public class DanProgramLogoutData
{
	private volatile boolean iUnconditionalLogout;

	public boolean getUnconditionalLogout()
	{
		return iUnconditionalLogout;
	}

	public void setUnconditionalLogout(boolean pUnconditionalLogout)
	{
		iUnconditionalLogout = pUnconditionalLogout;
	}
}
