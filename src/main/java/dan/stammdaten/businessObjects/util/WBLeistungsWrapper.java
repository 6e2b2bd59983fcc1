/*
 * Wraps one invoice position and reads its service and resident from it on every call, so the
 * wrapper always reflects the position's current values.
 */
package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.RechnungsPosition;

/**
 * Die Leistung einer Rechnungsposition samt Bewohner, fuer die Suche nach den zugehoerigen
 * Leistungsnachweisen.
 */
public class WBLeistungsWrapper
{
	private final RechnungsPosition iRechnungsPosition;

	public WBLeistungsWrapper(RechnungsPosition pRechnungsPosition)
	{
		iRechnungsPosition = pRechnungsPosition;
	}

	public RechnungsPosition getRechnungsPosition()
	{
		return iRechnungsPosition;
	}

	public Leistung getLeistung()
	{
		return iRechnungsPosition.getLeistung();
	}

	public Bewohner getBewohner()
	{
		return iRechnungsPosition.getBewohner();
	}
}
