package dan.util.bereiche;

import java.util.ArrayList;
import java.util.Collection;

import dan.util.DanDate;

/**
 * Rechnet mit Bereichen (von - bis, Grenzen eingeschlossen, null = offen), z.B. Zeiträumen: sortieren, Überlappungen
 * und Nachbarn zusammenfassen, Schnittmengen und Lücken bestimmen. Der Vergleich der Grenzen, der Schritt zum
 * nächsten/vorigen Wert und das Bilden neuer Bereiche sind austauschbar.
 */
public class BereichHandler
{
	/** Ein Bereich von - bis; null steht für eine offene Grenze */
	public interface Bereich<T>
	{
		T getVon();

		T getBis();
	}

	/** Vergleicht zwei (nicht leere) Grenzwerte */
	public interface WBBereicheComparator<T>
	{
		int compare(T pWert1, T pWert2);
	}

	/** Liefert den nächsten bzw. vorigen Wert (für Nachbarn und Lücken) */
	public interface WBBereicheChanger<T>
	{
		T getNext(T pWert);

		T getPrevious(T pWert);
	}

	/** Bildet Bereiche: beim Zusammenfassen zweier Bereiche und für neue Teilbereiche */
	public interface WBBereicheMergeHandler<T>
	{
		Bereich<T> merge(Bereich<T> pBereich1, Bereich<T> pBereich2, T pVon, T pBis);

		Bereich<T> create(T pVon, T pBis);
	}

	/** Ein einfacher Bereich */
	public static class WBBereich<T> implements Bereich<T>
	{
		private final T iVon;
		private final T iBis;

		public WBBereich(T pVon, T pBis)
		{
			iVon = pVon;
			iBis = pBis;
		}

		@Override
		public T getVon()
		{
			return iVon;
		}

		@Override
		public T getBis()
		{
			return iBis;
		}

		@Override
		public String toString()
		{
			return iVon + " - " + iBis;
		}
	}

	/** Vergleicht Daten ohne Uhrzeit */
	public static class WBBereicheComparatorDanDateOhneZeit implements WBBereicheComparator<DanDate>
	{
		@Override
		public int compare(DanDate pWert1, DanDate pWert2)
		{
			return DanDate.getDifferenzInTagen(pWert1, pWert2) < 0 ? -1 : DanDate.getDifferenzInTagen(pWert1, pWert2) > 0 ? 1 : 0;
		}
	}

	/** Schritt um einen Tag (Ergebnis ohne Uhrzeit) */
	public static class WBBereicheChangerDanDateTag implements WBBereicheChanger<DanDate>
	{
		@Override
		public DanDate getNext(DanDate pWert)
		{
			return pWert.getStartOfDay().getNextDay();
		}

		@Override
		public DanDate getPrevious(DanDate pWert)
		{
			return pWert.getStartOfDay().getPreviousDay();
		}
	}

	/** Bildet neue Bereiche als {@link WBBereich} */
	public static class WBBereicheMergeHandlerDefault<T> implements WBBereicheMergeHandler<T>
	{
		@Override
		public Bereich<T> merge(Bereich<T> pBereich1, Bereich<T> pBereich2, T pVon, T pBis)
		{
			return create(pVon, pBis);
		}

		@Override
		public Bereich<T> create(T pVon, T pBis)
		{
			return new WBBereich<T>(pVon, pBis);
		}
	}

	// ------------------------------------------------------------------ Grenzen (null = offen)

	private static <T> int compareVon(T pVon1, T pVon2, WBBereicheComparator<T> pComparator)
	{
		if (pVon1 == null || pVon2 == null)
		{
			return pVon1 == pVon2 ? 0 : pVon1 == null ? -1 : 1;
		}
		return pComparator.compare(pVon1, pVon2);
	}

	private static <T> int compareBis(T pBis1, T pBis2, WBBereicheComparator<T> pComparator)
	{
		if (pBis1 == null || pBis2 == null)
		{
			return pBis1 == pBis2 ? 0 : pBis1 == null ? 1 : -1;
		}
		return pComparator.compare(pBis1, pBis2);
	}

	/** @return true, wenn der Wert pBis vor dem Wert pVon liegt (dann ist dazwischen nichts gemeinsam) */
	private static <T> boolean bisVorVon(T pBis, T pVon, WBBereicheComparator<T> pComparator)
	{
		return pBis != null && pVon != null && pComparator.compare(pBis, pVon) < 0;
	}

	// ------------------------------------------------------------------ Operationen

	/** @return neue Liste, sortiert nach Beginn und Ende */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T> ArrayList<Bereich<T>> sort(Collection<? extends Bereich> pBereiche, WBBereicheComparator<T> pComparator)
	{
		ArrayList<Bereich<T>> lListe = new ArrayList(pBereiche);
		lListe.sort((pB1, pB2) -> {
			int lVergleich = compareVon(pB1.getVon(), pB2.getVon(), pComparator);
			return lVergleich != 0 ? lVergleich : compareBis(pB1.getBis(), pB2.getBis(), pComparator);
		});
		return lListe;
	}

	/** Fasst sich überlappende Bereiche zusammen. */
	@SuppressWarnings("rawtypes")
	public <T> ArrayList<Bereich<T>> zusammenfuegenAlleZeitueberlappungen(Collection<? extends Bereich> pBereiche,
			WBBereicheComparator<T> pComparator, WBBereicheChanger<T> pChanger, WBBereicheMergeHandler<T> pMergeHandler)
	{
		return zusammenfuegen(pBereiche, false, pComparator, pChanger, pMergeHandler);
	}

	/** Fasst sich überlappende und direkt aneinander grenzende Bereiche zusammen. */
	@SuppressWarnings("rawtypes")
	public <T> ArrayList<Bereich<T>> zusammenfuegenAlleNachbarn(Collection<? extends Bereich> pBereiche,
			WBBereicheComparator<T> pComparator, WBBereicheChanger<T> pChanger, WBBereicheMergeHandler<T> pMergeHandler)
	{
		return zusammenfuegen(pBereiche, true, pComparator, pChanger, pMergeHandler);
	}

	@SuppressWarnings("rawtypes")
	private <T> ArrayList<Bereich<T>> zusammenfuegen(Collection<? extends Bereich> pBereiche, boolean pNachbarn,
			WBBereicheComparator<T> pComparator, WBBereicheChanger<T> pChanger, WBBereicheMergeHandler<T> pMergeHandler)
	{
		ArrayList<Bereich<T>> lErgebnis = new ArrayList<Bereich<T>>();
		Bereich<T> lAktuell = null;
		for (Bereich<T> lBereich : sort(pBereiche, pComparator))
		{
			if (lAktuell == null)
			{
				lAktuell = lBereich;
				continue;
			}
			T lGrenze = pNachbarn && lAktuell.getBis() != null ? pChanger.getNext(lAktuell.getBis()) : lAktuell.getBis();
			if (bisVorVon(lGrenze, lBereich.getVon(), pComparator))
			{
				lErgebnis.add(lAktuell);
				lAktuell = lBereich;
			}
			else
			{
				T lBis = compareBis(lAktuell.getBis(), lBereich.getBis(), pComparator) >= 0 ? lAktuell.getBis() : lBereich.getBis();
				lAktuell = pMergeHandler.merge(lAktuell, lBereich, lAktuell.getVon(), lBis);
			}
		}
		if (lAktuell != null)
		{
			lErgebnis.add(lAktuell);
		}
		return lErgebnis;
	}

	/** @return die Schnittmengen jedes Bereichs der ersten mit jedem Bereich der zweiten Liste, sortiert */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T> ArrayList<Bereich<T>> getLogicalAND(Collection<? extends Bereich> pBereiche1, Collection<? extends Bereich> pBereiche2,
			WBBereicheComparator<T> pComparator, WBBereicheChanger<T> pChanger, WBBereicheMergeHandler<T> pMergeHandler)
	{
		ArrayList<Bereich<T>> lErgebnis = new ArrayList<Bereich<T>>();
		for (Bereich<T> lBereich1 : (Collection<Bereich<T>>)pBereiche1)
		{
			for (Bereich<T> lBereich2 : (Collection<Bereich<T>>)pBereiche2)
			{
				T lVon = compareVon(lBereich1.getVon(), lBereich2.getVon(), pComparator) >= 0 ? lBereich1.getVon() : lBereich2.getVon();
				T lBis = compareBis(lBereich1.getBis(), lBereich2.getBis(), pComparator) <= 0 ? lBereich1.getBis() : lBereich2.getBis();
				if (!bisVorVon(lBis, lVon, pComparator))
				{
					lErgebnis.add(pMergeHandler.merge(lBereich1, lBereich2, lVon, lBis));
				}
			}
		}
		return sort(lErgebnis, pComparator);
	}

	/** @return die Teile von pVon - pBis, die keiner der Bereiche abdeckt */
	@SuppressWarnings("rawtypes")
	public <T> ArrayList<Bereich<T>> sucheLeereBereiche(T pVon, T pBis, Collection<? extends Bereich> pBereiche,
			WBBereicheComparator<T> pComparator, WBBereicheChanger<T> pChanger, WBBereicheMergeHandler<T> pMergeHandler)
	{
		ArrayList<Bereich<T>> lLuecken = new ArrayList<Bereich<T>>();
		T lBeginn = pVon;
		boolean lBeginnOffen = pVon == null;
		for (Bereich<T> lBereich : zusammenfuegenAlleNachbarn(pBereiche, pComparator, pChanger, pMergeHandler))
		{
			if (bisVorVon(lBereich.getBis(), lBeginn, pComparator) || bisVorVon(pBis, lBereich.getVon(), pComparator))
			{
				continue;
			}
			if (compareVon(lBeginn, lBereich.getVon(), pComparator) < 0 || (lBeginnOffen && lBereich.getVon() != null))
			{
				lLuecken.add(pMergeHandler.create(lBeginn, pChanger.getPrevious(lBereich.getVon())));
			}
			if (lBereich.getBis() == null)
			{
				return lLuecken;
			}
			lBeginn = pChanger.getNext(lBereich.getBis());
			lBeginnOffen = false;
		}
		if (!bisVorVon(pBis, lBeginn, pComparator))
		{
			lLuecken.add(pMergeHandler.create(lBeginn, pBis));
		}
		return lLuecken;
	}
}
