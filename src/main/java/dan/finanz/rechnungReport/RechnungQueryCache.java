/*
 * Holds data that printing several invoices needs again and again, so each item is read from the
 * database at most once per cache instance. Person lookups and the cost-split setting are
 * delegated to an AbrechnungsCache, either the caller's or a new one. Intensive-care histories are
 * kept per resident, and SGB V item numbers per service and payer in the nested handler. A running
 * counter hands out consecutive numbers for the life of the instance.
 */
package dan.finanz.rechnungReport;

import dan.database.QueryDefinition;
import dan.database.batch.abrechnung.AbrechnungsCache;
import dan.database.implementation.DatabaseFormatter;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Intensivpflege_Historie;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Leistung_Verzeichnisnummer;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.util.DanDate;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Daten, die der Druck von Rechnungen mehrfach braucht: Empfänger, Einstellung der Kostenaufteilung,
 * Intensivpflege der Bewohner, Positionsnummern nach SGB V und die laufende Nummer der Positionen.
 */
public class RechnungQueryCache
{
	/**
	 * Positionsnummer einer Position für die Abrechnung nach SGB V: die Verzeichnisnummer, die der Empfänger
	 * (Krankenkasse) für ihre Leistung vereinbart hat, sonst die der Leistung.
	 */
	public static class PositionsnummerSGBVHandler
	{
		/**
		 * Maps "service id#payer id" to the item number found; null values are stored too.
		 */
		private final HashMap<String, String> iNummern = new HashMap<String, String>();

		/**
		 * @return die Positionsnummer, null ohne
		 */
		public String getPositionsnummer(RechnungsPosition pPosition) throws Exception
		{
			Leistung lLeistung = pPosition.getLeistung();
			Person lKasse = pPosition.getRechnungsEmpfaenger();
			if (lLeistung == null)
			{
				return null;
			}
			// The key joins both ids, for example service 17 without a payer gives "17#null", so
			// each service and payer pair is looked up once.
			String lSchluessel = lLeistung.getId() + "#" + (lKasse == null ? null : lKasse.getId());
			// containsKey rather than a null check on get, so a pair whose lookup found no number
			// is not queried again.
			if (!iNummern.containsKey(lSchluessel))
			{
				String lNummer = null;
				if (lKasse != null)
				{
					DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
					QueryDefinition lQuery = new QueryDefinition(Leistung_Verzeichnisnummer.class);
					lQuery.setWhereClause(lFormat.formatWhereLong(Leistung_Verzeichnisnummer.LEVN_LEIS_ID, lLeistung) + " AND "
							+ lFormat.formatWhereLong(Leistung_Verzeichnisnummer.LEVN_PERSKOST_ID, lKasse));
					ArrayList<Leistung_Verzeichnisnummer> lTreffer = lQuery.executeQuery();
					// Only the first matching row is used when the payer has more than one number
					// for the service.
					lNummer = lTreffer.isEmpty() ? null : (String)lTreffer.get(0).getValue(Leistung_Verzeichnisnummer.LEVN_VERZEICHNIS_NR);
				}
				// Without a payer-specific number the service's own index number is used, read
				// from the database if that column is not loaded yet.
				iNummern.put(lSchluessel, lNummer != null ? lNummer : lLeistung.readFallsSpalteNull().getVerzeichnisnummer());
			}
			return iNummern.get(lSchluessel);
		}
	}

	/**
	 * Shared with the caller when one was passed in, so persons already read during billing are
	 * reused here.
	 */
	private final AbrechnungsCache iAbrechnungsCache;
	private final HashMap<Long, ArrayList<Intensivpflege_Historie>> iIntensivpflege = new HashMap<Long, ArrayList<Intensivpflege_Historie>>();
	private final PositionsnummerSGBVHandler iPositionsnummerSGBVHandler = new PositionsnummerSGBVHandler();
	/**
	 * Starts at 0 and is never reset, so numbering runs on across all invoices printed with this
	 * cache.
	 */
	private long iLaufendeNr;

	/**
	 * @param pAbrechnungsCache Cache der Abrechnung, null: ein eigener
	 */
	public RechnungQueryCache(AbrechnungsCache pAbrechnungsCache)
	{
		iAbrechnungsCache = pAbrechnungsCache != null ? pAbrechnungsCache : new AbrechnungsCache();
	}

	public KostenaufteilungID47370_GueltigVon getKostenaufteilung() throws Exception
	{
		return iAbrechnungsCache.getKostenaufteilung();
	}

	/**
	 * @return der vollständig gelesene Empfänger
	 */
	public Person getEmpfaenger(Person pEmpfaenger) throws Exception
	{
		return iAbrechnungsCache.getPerson(pEmpfaenger);
	}

	/**
	 * @return die nächste laufende Nummer (1, 2, ...)
	 */
	public Long getNextLaufendeNr()
	{
		// Pre-increment, so the first call returns 1, the next 2.
		return Long.valueOf(++iLaufendeNr);
	}

	/**
	 * @return hat der Bewohner im Zeitraum Intensivpflege?
	 */
	public boolean hasIntensivpflegeHistorie(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception
	{
		// All histories of a resident are read once; later calls for other periods check them in
		// memory.
		ArrayList<Intensivpflege_Historie> lHistorien = iIntensivpflege.get(pBewohner.getId());
		if (lHistorien == null)
		{
			QueryDefinition lQuery = new QueryDefinition(Intensivpflege_Historie.class);
			lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(Intensivpflege_Historie.IPHI_PERSCLIENT_ID, pBewohner));
			lHistorien = lQuery.executeQuery();
			iIntensivpflege.put(pBewohner.getId(), lHistorien);
		}
		for (Intensivpflege_Historie lHistorie : lHistorien)
		{
			// Returns true on the first history that overlaps the requested period; an empty list
			// gives false.
			if (ZeitPeriode.hatUeberschneidung(pVon, pBis, lHistorie.getGueltigVon(), lHistorie.getGueltigBis()))
			{
				return true;
			}
		}
		return false;
	}

	public PositionsnummerSGBVHandler getPositionsnummerSGBVHandler()
	{
		return iPositionsnummerSGBVHandler;
	}
}
