package dan.finanz.interfaces;

import dan.stammdaten.businessObjects.Bewohner;

import java.util.HashMap;

/**
 * Während einer Fibu-Übergabe einmal gelesene Daten (Bewohner mit Name und Debitorennummer).
 */
public class FibuQueryCache
{
	private final HashMap<Long, Bewohner> iBewohner = new HashMap<Long, Bewohner>();

	/**
	 * @return der Bewohner mit Name und Debitorennummer, null wenn es ihn nicht gibt
	 */
	public Bewohner getBewohner(Long pBewohnerId) throws Exception
	{
		if (!iBewohner.containsKey(pBewohnerId))
		{
			iBewohner.put(pBewohnerId, Bewohner.getBewohnerShort(pBewohnerId));
		}
		return iBewohner.get(pBewohnerId);
	}
}
