package dan.rreport;

import dan.danReport.util.BelegungsInfo;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanUtil;
import dan.util.Uhr;

import java.util.ArrayList;

/**
 * Hilfen der Auswertungen für Angaben, die aus mehreren Tabellen stammen.
 */
public class DanReport
{
	private DanReport()
	{
	}

	/**
	 * @return Bezeichnung des Wohnbereichs, in dem der Bewohner heute ein Bett belegt; null ohne Belegung. Die
	 *         gelesene Belegung merkt sich der Bewohner ({@link Bewohner#setAktuelleBettenbelegung}).
	 */
	public static String getWohnbereich(Bewohner pBewohner) throws Exception
	{
		BelegungsInfo lBelegung = pBewohner.getAktuelleBettenbelegung();
		if (lBelegung == null)
		{
			ArrayList<Bettenbelegung> lBelegungen = Bettenbelegung.queryBettenbelegungenKomplett(DanUtil.buildArrayList(pBewohner), Uhr.getTime(), Uhr.getTime());
			if (lBelegungen.isEmpty())
			{
				return null;
			}
			lBelegung = new BelegungsInfo(lBelegungen.get(0));
			pBewohner.setAktuelleBettenbelegung(lBelegung);
		}
		return lBelegung.getWohnbereich() == null ? null : lBelegung.getWohnbereich().getBezeichnung();
	}
}
