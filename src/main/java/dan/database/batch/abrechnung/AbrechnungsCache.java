package dan.database.batch.abrechnung;

import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.finanz.abrechnung.AbrechnungData;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.util.DanDate;
import dan.util.KostentraegerSammel;
import dan.util.Leistungstyp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

/**
 * Zwischenspeicher eines Abrechnungslaufs fuer Daten, die fuer alle Bewohner gleich sind: Pflegearten, Leistungen,
 * Umsatzsteuern, DTA-Einstellungen der Empfaenger, die Einstellung der Kostenaufteilung, die Budgets und die
 * vorhandenen Rechnungen.
 */
public class AbrechnungsCache
{
	private AbrechnungData iAbrechnungsData;
	private KostenaufteilungID47370_GueltigVon iKostenaufteilung;
	private WBBudgetCache iBudgetCache;
	private RechnungenCache iRechnungenCache;
	private ArrayList<Leistung> iAutoPKKostenaufteilungLeistungen;
	private final HashMap<Long, Pflegeart> iPflegearten = new HashMap<Long, Pflegeart>();
	private final HashMap<Long, BusinessObject> iUmsatzsteuern = new HashMap<Long, BusinessObject>();
	private final HashMap<Long, Object> iDtaEinstellungen = new HashMap<Long, Object>();
	private final HashMap<String, Leistung> iLeistungen = new HashMap<String, Leistung>();
	private final HashMap<Long, Person> iPersonen = new HashMap<Long, Person>();

	public void setAbrechnungsData(AbrechnungData pAbrechnungsData)
	{
		iAbrechnungsData = pAbrechnungsData;
	}

	/** Die Eingaben des Laufs; null ausserhalb einer Abrechnung */
	public AbrechnungData getAbrechnungsData()
	{
		return iAbrechnungsData;
	}

	public KostenaufteilungID47370_GueltigVon getKostenaufteilung() throws Exception
	{
		if (iKostenaufteilung == null)
		{
			iKostenaufteilung = new KostenaufteilungID47370_GueltigVon();
		}
		return iKostenaufteilung;
	}

	public WBBudgetCache getBudgetCache()
	{
		if (iBudgetCache == null)
		{
			iBudgetCache = new WBBudgetCache();
		}
		return iBudgetCache;
	}

	/** Die vorhandenen Rechnungen der Bewohner des Laufs */
	public RechnungenCache getRechnungsCache(DanDate pVon, DanDate pBis, KostentraegerSammel pKostentraegerSammel, ArrayList<Bewohner> pBewohner)
	{
		if (iRechnungenCache == null || !iRechnungenCache.isFuer(pVon, pBis, pKostentraegerSammel, pBewohner))
		{
			iRechnungenCache = new RechnungenCache(pVon, pBis, pKostentraegerSammel, pBewohner);
		}
		return iRechnungenCache;
	}

	public Pflegeart getPflegeart(Long pPflegeartId) throws Exception
	{
		Pflegeart lPflegeart = iPflegearten.get(pPflegeartId);
		if (lPflegeart == null)
		{
			lPflegeart = BusinessObjectUtil.getBusinessObject(pPflegeartId, Pflegeart.class);
			iPflegearten.put(pPflegeartId, lPflegeart);
		}
		return lPflegeart;
	}

	/** Die vollstaendig gelesene Person (als Objekt ihrer Klasse, z.B. Pflegekasse) zur ggf. nur mit Id bekannten; null bleibt null */
	public Person getPerson(Person pPerson) throws Exception
	{
		if (pPerson == null)
		{
			return null;
		}
		Person lPerson = iPersonen.get(pPerson.getId());
		if (lPerson == null)
		{
			lPerson = BusinessObjectUtil.getBusinessObject(pPerson.getId(), Person.class);
			iPersonen.put(pPerson.getId(), lPerson);
		}
		return lPerson;
	}

	/** Die Leistung mit ihrem am Stichtag gueltigen Preis, je Leistung und Monat einmal gelesen */
	public Leistung getLeistungKomplett(Long pLeistungId, DanDate pStichtag) throws Exception
	{
		String lKey = pLeistungId + "#" + pStichtag.toMonthYearString();
		Leistung lLeistung = iLeistungen.get(lKey);
		if (lLeistung == null)
		{
			lLeistung = Leistung.getLeistungKomplett(pLeistungId, pStichtag);
			iLeistungen.put(lKey, lLeistung);
		}
		return lLeistung;
	}

	/**
	 * Die Leistungen, die die Pflegekasse in der Kostenaufteilung automatisch traegt: Leistungen der zusaetzlichen
	 * Betreuung (§43b SGB XI) mit Automatik-Zeitraum.
	 */
	public ArrayList<Leistung> getAutoPKKostenaufteilungLeistungen() throws Exception
	{
		if (iAutoPKKostenaufteilungLeistungen == null)
		{
			iAutoPKKostenaufteilungLeistungen = BusinessObjectUtil.queryAll(Leistung.class).stream()
					.filter(pLeistung -> pLeistung.getAutomatikGueltigVon() != null && Leistungstyp.createTyp43bSGBXI().equals(pLeistung.getLeistungstyp()))
					.collect(Collectors.toCollection(ArrayList::new));
		}
		return iAutoPKKostenaufteilungLeistungen;
	}

	/** Die vollstaendig gelesene Umsatzsteuer zur (ggf. nur mit Id bekannten) Umsatzsteuer */
	@SuppressWarnings("unchecked")
	public <T extends BusinessObject> T getUmsatzsteuer(T pUmsatzsteuer) throws Exception
	{
		BusinessObject lUmsatzsteuer = iUmsatzsteuern.get(pUmsatzsteuer.getId());
		if (lUmsatzsteuer == null)
		{
			lUmsatzsteuer = BusinessObjectUtil.getBusinessObject(pUmsatzsteuer.getId(), pUmsatzsteuer.getClass());
			iUmsatzsteuern.put(pUmsatzsteuer.getId(), lUmsatzsteuer);
		}
		return (T) lUmsatzsteuer;
	}

	/** Liest die DTA-Einstellungen des Empfaengers nach, falls sie am Objekt fehlen. */
	public void fillEmpfaengerDtaEinstellungen(JuristischePerson pEmpfaenger) throws Exception
	{
		if (!pEmpfaenger.hasValue(Person.PERS_DTA_EINSTELLUNGEN))
		{
			if (!iDtaEinstellungen.containsKey(pEmpfaenger.getId()))
			{
				Person lPerson = BusinessObjectUtil.getBusinessObject(pEmpfaenger.getId(), Person.class);
				iDtaEinstellungen.put(pEmpfaenger.getId(), lPerson.getValue(Person.PERS_DTA_EINSTELLUNGEN));
			}
			pEmpfaenger.setValue(Person.PERS_DTA_EINSTELLUNGEN, iDtaEinstellungen.get(pEmpfaenger.getId()));
		}
	}
}
