package dan.database.batch.abrechnung;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Die vorhandenen (nicht stornierten) Rechnungen der Bewohner eines Abrechnungslaufs, je Bewohner einmal gelesen; auch
 * Sammelrechnungen, in denen der Bewohner Positionen hat.
 */
public class RechnungenCache
{
	private final DanDate iVon;
	private final DanDate iBis;
	private final KostentraegerSammel iKostentraegerSammel;
	private final ArrayList<Bewohner> iBewohner;
	private final HashMap<Long, ArrayList<Rechnung>> iRechnungen = new HashMap<Long, ArrayList<Rechnung>>();

	public RechnungenCache(DanDate pVon, DanDate pBis, KostentraegerSammel pKostentraegerSammel, ArrayList<Bewohner> pBewohner)
	{
		iVon = pVon;
		iBis = pBis;
		iKostentraegerSammel = pKostentraegerSammel;
		iBewohner = pBewohner;
	}

	/** Gilt der Zwischenspeicher fuer diesen Lauf? */
	boolean isFuer(DanDate pVon, DanDate pBis, KostentraegerSammel pKostentraegerSammel, ArrayList<Bewohner> pBewohner)
	{
		return iVon.equals(pVon) && iBis.equals(pBis) && iKostentraegerSammel == pKostentraegerSammel && iBewohner == pBewohner;
	}

	/**
	 * Die Rechnungen des Bewohners, die sich mit dem Zeitraum ueberschneiden und an eine der Kostentraegerarten gehen
	 * (ohne Stornorechnungen); eine neue Liste.
	 */
	public ArrayList<Rechnung> getRechnungen(Long pBewohnerId, DanDate pVon, DanDate pBis, KostentraegerSammel pKostentraegerSammel) throws Exception
	{
		ArrayList<Rechnung> lListe = new ArrayList<Rechnung>();
		for (Rechnung lRechnung : getAlleRechnungen(pBewohnerId))
		{
			if (ZeitPeriode.hatUeberschneidung(pVon, pBis, lRechnung.getGueltigVon(), lRechnung.getGueltigBis())
					&& pKostentraegerSammel.contains(lRechnung.getKostentraegerArt()))
			{
				lListe.add(lRechnung);
			}
		}
		return lListe;
	}

	/**
	 * Die Rechnungen des Bewohners im Zeitraum, mit denen die neue Rechnung pRechnung verglichen wird: an denselben
	 * Empfaenger, und an Kranken- oder Pflegekasse nur mit derselben Kostentraegerart.
	 */
	public ArrayList<Rechnung> getRechnungen(Long pBewohnerId, Rechnung pRechnung, DanDate pVon, DanDate pBis, KostentraegerSammel pKostentraegerSammel) throws Exception
	{
		ArrayList<Rechnung> lListe = getRechnungen(pBewohnerId, pVon, pBis, pKostentraegerSammel);
		lListe.removeIf(pAlte -> !pAlte.getEmpfaenger().getId().equals(pRechnung.getEmpfaenger().getId())
				|| (isKasse(pAlte.getKostentraegerArt()) || isKasse(pRechnung.getKostentraegerArt())) && !pAlte.getKostentraegerArt().equals(pRechnung.getKostentraegerArt()));
		return lListe;
	}

	private static boolean isKasse(KostentraegerArt pArt)
	{
		return KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pArt) || KostentraegerArt.createPflegekasseKostentraegerArt().equals(pArt);
	}

	private ArrayList<Rechnung> getAlleRechnungen(Long pBewohnerId) throws Exception
	{
		ArrayList<Rechnung> lRechnungen = iRechnungen.get(pBewohnerId);
		if (lRechnungen == null)
		{
			DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
			String lPositionen = BusinessObject.getTableDescription(RechnungsPosition.class).getName();
			QueryDefinition lQuery = new QueryDefinition(Rechnung.class);
			lQuery.setWhereClause(lFormat.formatWhereBoolean("RECG_STORNIERT_KZ", Boolean.FALSE)
					+ " AND RECG_ID IN ( SELECT REPO_RECG_ID FROM " + lPositionen + " WHERE " + lFormat.formatWhereLong("REPO_PERSCLIENT_ID", pBewohnerId) + " )");
			lRechnungen = lQuery.executeQuery();
			lRechnungen.removeIf(Rechnung::isStornoRechnung);
			iRechnungen.put(pBewohnerId, lRechnungen);
		}
		return lRechnungen;
	}
}
