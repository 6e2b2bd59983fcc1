package dan.controlling.basic;

import dan.application.Application;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Zwischenspeicher für vollständig gelesene Bewohner (mit ihrer aktuellen Aufnahme- und Pflegestufenhistorie) und ihre
 * Aufnahmehistorie je Zeitraum. Wird ein Bewohner geändert, verwirft {@link #rejectCache(Bewohner)} seine
 * Einträge.
 */
public class BasicBewohnerCache
{
	private static final BasicBewohnerCache sInstance = new BasicBewohnerCache();

	private final HashMap<Long, Bewohner> iBewohner = new HashMap<Long, Bewohner>();
	private final HashMap<Long, HashMap<String, ArrayList<Aufnahmehistorie>>> iAufnahmehistorie = new HashMap<Long, HashMap<String, ArrayList<Aufnahmehistorie>>>();

	private BasicBewohnerCache()
	{
	}

	public static BasicBewohnerCache getInstance()
	{
		return sInstance;
	}

	private static boolean isBewerber(Bewohner pBewohner)
	{
		return Boolean.TRUE.equals(pBewohner.isBewerber());
	}

	/**
	 * @return der vollständig gelesene Bewohner mit seiner aktuellen Aufnahme- und Pflegestufenhistorie (null für null)
	 */
	public synchronized Bewohner getBewohner(Bewohner pBewohner) throws Exception
	{
		if (pBewohner == null || pBewohner.getId() == null)
		{
			return pBewohner;
		}
		Bewohner lBewohner = iBewohner.get(pBewohner.getId());
		if (lBewohner == null)
		{
			lBewohner = Bewohner.getBewohner(pBewohner.getId(), true, Application.getInstance().getDanConnection());
			lBewohner.setAktuelleAufnahmehistorie(Aufnahmehistorie.getAufnahmehistorieMitPflegeartVon(lBewohner.getId(), null, isBewerber(lBewohner)));
			lBewohner.setAktuellePflegestufenhistorie(Pflegestufenhistorie.getPflegestufenhistorieVon(lBewohner.getId(), Uhr.getTime()));
			iBewohner.put(lBewohner.getId(), lBewohner);
		}
		return lBewohner;
	}

	/**
	 * @return die nicht stornierten Einträge der Aufnahmehistorie (mit Pflegeart), die sich mit dem Zeitraum
	 *         überschneiden, der jüngste zuerst
	 */
	public synchronized ArrayList<Aufnahmehistorie> getAufnahmehistorie(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception
	{
		HashMap<String, ArrayList<Aufnahmehistorie>> lJeZeitraum = iAufnahmehistorie.computeIfAbsent(pBewohner.getId(), pId -> new HashMap<String, ArrayList<Aufnahmehistorie>>());
		String lSchluessel = pVon + "|" + pBis;
		ArrayList<Aufnahmehistorie> lListe = lJeZeitraum.get(lSchluessel);
		if (lListe == null)
		{
			ArrayList<Bewohner> lBewohner = new ArrayList<Bewohner>();
			lBewohner.add(pBewohner);
			Hashtable<Long, ArrayList<Aufnahmehistorie>> lGelesen = Aufnahmehistorie.queryAufnahmehistorieMitPflegeartBewohner(lBewohner, pVon, pBis,
					isBewerber(pBewohner), false);
			lListe = lGelesen.containsKey(pBewohner.getId()) ? lGelesen.get(pBewohner.getId()) : new ArrayList<Aufnahmehistorie>();
			lJeZeitraum.put(lSchluessel, lListe);
		}
		return new ArrayList<Aufnahmehistorie>(lListe);
	}

	/**
	 * Verwirft die Einträge des Bewohners.
	 */
	public synchronized void rejectCache(Bewohner pBewohner)
	{
		if (pBewohner != null && pBewohner.getId() != null)
		{
			iBewohner.remove(pBewohner.getId());
			iAufnahmehistorie.remove(pBewohner.getId());
		}
	}
}
