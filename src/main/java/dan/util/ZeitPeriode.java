package dan.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Zeitraum von - bis (null = offen), z.B. der Auswertungszeitraum einer Liste, und Hilfen für Zeiträume.
 */
public class ZeitPeriode
{
	/** Schlüssel der Zeitraum-Maps in {@link #split(ArrayList, ArrayList, ArrayList)} */
	public static final String BEWOHNER_ID = "BEWOHNER_ID";
	public static final String VON = "VON";
	public static final String BIS = "BIS";

	private final DanDate iVon;
	private final DanDate iBis;
	private final DanDate iFilterVon;
	private final DanDate iFilterBis;

	public ZeitPeriode(DanDate pVon, DanDate pBis)
	{
		iVon = pVon;
		iBis = pBis;
		iFilterVon = pVon;
		iFilterBis = pBis;
	}

	/** Zeitraum eines Stichtags: von und bis sind der Stichtag */
	public ZeitPeriode(DanDate pStichtag)
	{
		this(pStichtag, pStichtag);
	}

	public DanDate getVon()
	{
		return iVon;
	}

	public DanDate getBis()
	{
		return iBis;
	}

	/** @return Beginn des gewählten Filterzeitraums */
	public DanDate getFilterVon()
	{
		return iFilterVon;
	}

	/** @return Ende des gewählten Filterzeitraums */
	public DanDate getFilterBis()
	{
		return iFilterBis;
	}

	/**
	 * @return true, wenn sich die Zeiträume (Grenzen eingeschlossen) überschneiden; null als Grenze ist offen
	 */
	public static boolean hatUeberschneidung(DanDate pVon1, DanDate pBis1, DanDate pVon2, DanDate pBis2)
	{
		return (pVon1 == null || pBis2 == null || pVon1.isSmallerThanOrEqualTo(pBis2))
				&& (pVon2 == null || pBis1 == null || pVon2.isSmallerThanOrEqualTo(pBis1));
	}

	/**
	 * Zerlegt die Zeiträume der Basisliste tageweise an den Grenzen der Zeiträume der Splitliste. Jeder Eintrag ist eine
	 * Map mit {@link #BEWOHNER_ID}, {@link #VON} und {@link #BIS} (null = offen) und beliebigen weiteren Werten. Die
	 * Teile einer Basis-Map, die ein Split-Eintrag desselben Bewohners abdeckt, erhalten zusätzlich dessen weitere
	 * Werte. Die Basisliste wird verändert und bleibt je Bewohner nach dem Beginn sortiert.
	 *
	 * @param pBewohnerListe die Bewohner (Business Objects mit getId), deren Zeiträume zerlegt werden
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void split(ArrayList pBewohnerListe, ArrayList pBasisListe, ArrayList pSplitListe)
	{
		for (Object lBewohner : pBewohnerListe)
		{
			Object lBewohnerId = ((dan.stammdaten.businessObjects.BusinessObject)lBewohner).getId();
			for (Object lSplitObject : pSplitListe)
			{
				Map lSplit = (Map)lSplitObject;
				if (!DanUtil.equals(lBewohnerId, lSplit.get(BEWOHNER_ID)))
				{
					continue;
				}
				DanDate lSplitVon = tag((DanDate)lSplit.get(VON));
				DanDate lSplitBis = tag((DanDate)lSplit.get(BIS));
				ArrayList lNeu = new ArrayList();
				for (Iterator lIterator = pBasisListe.iterator(); lIterator.hasNext();)
				{
					Map lBasis = (Map)lIterator.next();
					DanDate lVon = tag((DanDate)lBasis.get(VON));
					DanDate lBis = tag((DanDate)lBasis.get(BIS));
					if (!DanUtil.equals(lBewohnerId, lBasis.get(BEWOHNER_ID)) || !hatUeberschneidung(lVon, lBis, lSplitVon, lSplitBis))
					{
						lNeu.add(lBasis);
						continue;
					}
					if (lSplitVon != null && (lVon == null || lVon.isSmallerThan(lSplitVon)))
					{
						lNeu.add(teil(lBasis, lVon, lSplitVon.getPreviousDay()));
					}
					Map lMitte = teil(lBasis, lVon == null || (lSplitVon != null && lSplitVon.isGreaterThan(lVon)) ? lSplitVon : lVon,
							lBis == null || (lSplitBis != null && lSplitBis.isSmallerThan(lBis)) ? lSplitBis : lBis);
					for (Object lEintrag : lSplit.entrySet())
					{
						Map.Entry lWert = (Map.Entry)lEintrag;
						if (!BEWOHNER_ID.equals(lWert.getKey()) && !VON.equals(lWert.getKey()) && !BIS.equals(lWert.getKey()))
						{
							lMitte.put(lWert.getKey(), lWert.getValue());
						}
					}
					lNeu.add(lMitte);
					if (lSplitBis != null && (lBis == null || lBis.isGreaterThan(lSplitBis)))
					{
						lNeu.add(teil(lBasis, lSplitBis.getNextDay(), lBis));
					}
				}
				pBasisListe.clear();
				pBasisListe.addAll(lNeu);
			}
		}
	}

	private static DanDate tag(DanDate pDatum)
	{
		return pDatum == null ? null : pDatum.getStartOfDay();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Map teil(Map pBasis, DanDate pVon, DanDate pBis)
	{
		HashMap lTeil = new HashMap(pBasis);
		lTeil.put(VON, pVon);
		lTeil.put(BIS, pBis);
		return lTeil;
	}
}
