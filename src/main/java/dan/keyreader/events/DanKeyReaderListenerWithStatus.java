package dan.keyreader.events;

/**
 * Empfänger der Ereignisse des Schlüssellesers, der sich den letzten Zustand und den letzten Schlüssel merkt.
 */
public abstract class DanKeyReaderListenerWithStatus
{
	private volatile DanKeyReaderStatus iLastStatus = DanKeyReaderStatus.KEIN_LESEGERAET;
	private volatile DanKeyReaderSchluessel iLastSchluessel;

	/**
	 * Der Leser meldet einen neuen Zustand; pSchluessel ist der steckende Schlüssel oder null.
	 */
	public void statusChanged(DanKeyReaderStatus pStatus, DanKeyReaderSchluessel pSchluessel)
	{
		iLastStatus = pStatus;
		iLastSchluessel = pSchluessel;
		if (pSchluessel != null)
		{
			keyErkannt(pSchluessel);
		}
		else
		{
			keyNichtErkannt();
		}
	}

	/**
	 * Ein Schlüssel wurde eingesteckt.
	 */
	protected abstract void keyErkannt(DanKeyReaderSchluessel pSchluessel);

	/**
	 * Der Schlüssel wurde abgezogen (oder das Lesegerät fehlt).
	 */
	protected abstract void keyNichtErkannt();

	public DanKeyReaderStatus getLastKeyReaderStatus()
	{
		return iLastStatus;
	}

	/**
	 * Der steckende Schlüssel oder null.
	 */
	public DanKeyReaderSchluessel getLastKeyReaderSchluessel()
	{
		return iLastSchluessel;
	}
}
