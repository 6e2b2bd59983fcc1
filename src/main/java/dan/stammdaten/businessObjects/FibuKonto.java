package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;

import java.util.ArrayList;

/**
 * Ein Personenkonto (Debitorennummer) der Finanzbuchhaltung mit den Personen und Beziehungen, die
 * es verwenden (Fibu-Nummer einer Person oder abweichende Debitorennummer einer Beziehung).
 */
public class FibuKonto
{
	private final Long iNummer;
	private final ArrayList<BusinessObject> iVerwendungen;

	public FibuKonto(Long pNummer, ArrayList<BusinessObject> pVerwendungen)
	{
		iNummer = pNummer;
		iVerwendungen = pVerwendungen;
	}

	public Long getNummer()
	{
		return iNummer;
	}

	public int getWieHaeufigVerwendet()
	{
		return iVerwendungen.size();
	}

	@Override
	public String toString()
	{
		return "Debitor " + iNummer + ": " + iVerwendungen;
	}

	/**
	 * Das Konto mit allen Verwendungen der Nummer im aktuellen Mandanten (Personen, Angehoerigen-,
	 * Betreuer- und Kostentraegerbeziehungen); leer, wenn die Nummer nicht verwendet wird.
	 * @param pAusser diese Person bzw. Beziehung nicht mitzaehlen (oder null)
	 * @param pNurAktuelle nur aktuelle Personen und nicht stornierte Kostentraegerbeziehungen
	 */
	public static ArrayList<FibuKonto> getExistingFibuKontoNumbers(Long pNummer, BusinessObject pAusser, boolean pNurAktuelle) throws Exception
	{
		ArrayList<FibuKonto> lKonten = new ArrayList<>();
		if (pNummer == null)
		{
			return lKonten;
		}
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		ArrayList<BusinessObject> lVerwendungen = new ArrayList<>();
		QueryDefinition lQuery = new QueryDefinition(Person.class);
		lQuery.setWhereClause(lFormat.formatWhereCurrentMandant(Person.class) + " AND ( " + lFormat.formatWhereLong("PERS_FIBU_KONTO_NR", pNummer) + " OR "
						+ lFormat.formatWhereLong(Person.PERS_FIBU_KONTO_2, pNummer) + " ) "
						+ (pNurAktuelle ? " AND " + lFormat.formatWhereBoolean(Person.PERS_AKTUELL_KZ, Boolean.TRUE) : ""));
		lVerwendungen.addAll(lQuery.executeQuery());
		lVerwendungen.addAll(queryBeziehungen(AngehoerigenBeziehung.class, AngehoerigenBeziehung.CLAN_FIBU_KONTO_NR, pNummer, null));
		lVerwendungen.addAll(queryBeziehungen(BetreuerBeziehung.class, BetreuerBeziehung.CLBT_FIBU_KONTO_NR, pNummer, null));
		lVerwendungen.addAll(queryBeziehungen(KostentraegerBeziehung.class, KostentraegerBeziehung.CLKO_FIBU_KONTO_NR, pNummer,
						pNurAktuelle ? lFormat.formatWhereBoolean(KostentraegerBeziehung.CLKO_STORNIERT_KZ, Boolean.FALSE) : null));
		lVerwendungen.remove(pAusser);
		if (!lVerwendungen.isEmpty())
		{
			lKonten.add(new FibuKonto(pNummer, lVerwendungen));
		}
		return lKonten;
	}

	private static ArrayList<BusinessObject> queryBeziehungen(Class<? extends BusinessObject> pKlasse, String pSpalte, Long pNummer, String pZusatz) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(pKlasse);
		lQuery.setWhereClause(lFormat.formatWhereCurrentMandant(pKlasse) + " AND " + lFormat.formatWhereLong(pSpalte, pNummer) + (pZusatz == null ? "" : " AND " + pZusatz));
		return lQuery.executeQuery();
	}
}
