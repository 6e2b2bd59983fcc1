package dan.database.batch.abrechnung.budget;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.util.DanDate;
import dan.util.Money;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * Kontoverlauf eines Bewohnerbudgets. Ansprueche sind Positionen mit negativem Betrag (bzw. negativen Tagen) und ggf.
 * Verfallsdatum, verbrauchte Leistungen Positionen mit positivem Betrag. Der Kostenstand zu einem Stichtag ist der noch
 * verfuegbare Betrag: die negative Summe aller Positionen bis dahin. Der bis zum Verfallsdatum nicht verbrauchte Rest
 * eines Anspruchs verfaellt (aelteste Ansprueche werden zuerst verbraucht).
 */
public class WBBudgetVerlaufHandler
{
	/** Welche mit Rechnungspositionen verbundenen Positionen der Verlauf nicht beruecksichtigt */
	public enum IGNORE_REPO
	{
		/** die gespeicherten Positionen des betrachteten Monats (sie werden neu berechnet) */
		IGNORE_DB,
		/** alle: der Verlauf nur aus Anspruechen und Verfall */
		IGNORE_ALL
	}

	private static final String BEZEICHNUNG_VERFALL = "Verfall";
	private static final String BEZEICHNUNG_STAND = "Stand";

	private final BewohnerBudget iBewohnerBudget;
	private final DanDate iStichtag;
	private ArrayList<BudgetPosition> iDBPositionen;

	public WBBudgetVerlaufHandler(BewohnerBudget pBewohnerBudget, DanDate pStichtag)
	{
		iBewohnerBudget = pBewohnerBudget;
		iStichtag = pStichtag;
	}

	/** Die gespeicherten, nicht stornierten Positionen des Bewohnerbudgets */
	public ArrayList<BudgetPosition> getDBPositionen() throws Exception
	{
		if (iDBPositionen == null)
		{
			DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
			QueryDefinition lQuery = new QueryDefinition(BudgetPosition.class);
			lQuery.setWhereClause(lFormat.formatWhereLong("BUPO_CLBU_ID", iBewohnerBudget) + " AND " + lFormat.formatWhereBoolean("BUPO_STORNIERT_KZ", Boolean.FALSE));
			iDBPositionen = lQuery.executeQuery();
		}
		return iDBPositionen;
	}

	/**
	 * Verfallspositionen fuer die Ansprueche, deren Verfallsdatum erreicht ist (mit pNurBisStichtag nur bis zum Stichtag)
	 * und deren Rest noch nicht verfallen gebucht ist; zum Speichern.
	 */
	public ArrayList<BudgetPosition> generateSaveListAnspruchVerfall(boolean pNurBisStichtag) throws Exception
	{
		return generateVerfall(getDBPositionen(), pNurBisStichtag ? iStichtag.getEndOfDay() : null);
	}

	/**
	 * Kontoverlauf im Monat des Stichtags: zuerst der Stand am Monatsende, dann die Positionen des Monats; leer ohne
	 * Positionen.
	 * @param pZusaetzlich noch nicht gespeicherte Positionen (z.B. aus generateSaveListAnspruchVerfall)
	 * @param pNurBisStichtag true: der Stand am Stichtag statt am Monatsende
	 */
	public ArrayList<BudgetPosition> generateKontoVerlauf(ArrayList<BudgetPosition> pZusaetzlich, boolean pNurBisStichtag, IGNORE_REPO pIgnore) throws Exception
	{
		return generateKontoVerlauf(iStichtag, pNurBisStichtag ? iStichtag.getEndOfDay() : iStichtag.getMonatsende().getEndOfDay(), pZusaetzlich, pIgnore);
	}

	/** Kontoverlauf des Monats: der Stand zu pStand, dann die Positionen des Monats. */
	ArrayList<BudgetPosition> generateKontoVerlauf(DanDate pMonat, DanDate pStand, Collection<BudgetPosition> pZusaetzlich, IGNORE_REPO pIgnore) throws Exception
	{
		DanDate lMonatsanfang = pMonat.getMonatsanfang();
		ArrayList<BudgetPosition> lPositionen = new ArrayList<BudgetPosition>();
		for (BudgetPosition lPosition : getDBPositionen())
		{
			boolean lMitRechnung = lPosition.getRechnungsPosition() != null;
			if (!(lMitRechnung && (IGNORE_REPO.IGNORE_ALL.equals(pIgnore) || (IGNORE_REPO.IGNORE_DB.equals(pIgnore) && DanDate.isGleicherMonat(getDatum(lPosition), lMonatsanfang)))))
			{
				lPositionen.add(lPosition);
			}
		}
		if (pZusaetzlich != null)
		{
			for (BudgetPosition lPosition : pZusaetzlich)
			{
				if (!(IGNORE_REPO.IGNORE_ALL.equals(pIgnore) && lPosition.getRechnungsPosition() != null) && !lPositionen.contains(lPosition))
				{
					lPositionen.add(lPosition);
				}
			}
		}
		lPositionen.removeIf(pPosition -> getDatum(pPosition) == null || getDatum(pPosition).isGreaterThan(pStand));
		if (lPositionen.isEmpty())
		{
			return new ArrayList<BudgetPosition>();
		}
		lPositionen.addAll(generateVerfall(lPositionen, pStand));

		Money lSumme = Money.createMoneyMitBetragNull();
		Long lTage = null;
		for (BudgetPosition lPosition : lPositionen)
		{
			lSumme = lSumme.add(lPosition.getBetrag());
			Long lPositionTage = (Long) lPosition.getValue("BUPO_TAGE");
			if (lPositionTage != null)
			{
				lTage = (lTage == null ? 0L : lTage) - lPositionTage;
			}
		}
		BudgetPosition lStand = new BudgetPosition();
		lStand.setValue("BUPO_CLBU_ID", iBewohnerBudget);
		lStand.setValue("BUPO_BEZEICHNUNG", BEZEICHNUNG_STAND);
		lStand.setValue("BUPO_GUELTIG_VON", pStand);
		lStand.setKostenstand(lSumme.negate());
		lStand.setTagesstand(lTage);

		ArrayList<BudgetPosition> lVerlauf = new ArrayList<BudgetPosition>();
		lVerlauf.add(lStand);
		lPositionen.stream().filter(pPosition -> !getDatum(pPosition).isSmallerThan(lMonatsanfang)).sorted(Comparator.comparing(WBBudgetVerlaufHandler::getDatum)).forEach(lVerlauf::add);
		return lVerlauf;
	}

	/**
	 * Verfallspositionen der Ansprueche unter pPositionen, deren Verfallsdatum bis pBis (null: alle) liegt und fuer die
	 * es noch keine Verfallsposition gibt. Verfaellt, was vom Anspruch nach Abzug des Verbrauchs bis zum Verfallsdatum
	 * uebrig ist; juengere Ansprueche werden zuletzt verbraucht.
	 */
	private ArrayList<BudgetPosition> generateVerfall(ArrayList<BudgetPosition> pPositionen, DanDate pBis)
	{
		ArrayList<BudgetPosition> lAlle = new ArrayList<BudgetPosition>(pPositionen);
		ArrayList<BudgetPosition> lVerfall = new ArrayList<BudgetPosition>();
		ArrayList<BudgetPosition> lAnsprueche = new ArrayList<BudgetPosition>();
		for (BudgetPosition lPosition : pPositionen)
		{
			DanDate lVerfaelltAm = (DanDate) lPosition.getValue("BUPO_VERFAELLT_AM");
			if (lPosition.getBetrag() != null && lPosition.getBetrag().isNegativ() && lVerfaelltAm != null && (pBis == null || !lVerfaelltAm.isGreaterThan(pBis))
					&& pPositionen.stream().noneMatch(pVerfall -> BEZEICHNUNG_VERFALL.equals(pVerfall.getValue("BUPO_BEZEICHNUNG")) && lVerfaelltAm.equalsDatumOhneZeit(getDatum(pVerfall))))
			{
				lAnsprueche.add(lPosition);
			}
		}
		lAnsprueche.sort(Comparator.comparing((BudgetPosition pAnspruch) -> (DanDate) pAnspruch.getValue("BUPO_VERFAELLT_AM")));
		for (BudgetPosition lAnspruch : lAnsprueche)
		{
			DanDate lVerfaelltAm = ((DanDate) lAnspruch.getValue("BUPO_VERFAELLT_AM")).getEndOfDay();
			Money lVerfuegbar = Money.createMoneyMitBetragNull();
			Money lJuengereAnsprueche = Money.createMoneyMitBetragNull();
			for (BudgetPosition lPosition : lAlle)
			{
				DanDate lDatum = getDatum(lPosition);
				if (lDatum != null && !lDatum.isGreaterThan(lVerfaelltAm) && lPosition.getBetrag() != null)
				{
					lVerfuegbar = lVerfuegbar.subtract(lPosition.getBetrag());
					if (lPosition.getBetrag().isNegativ() && lDatum.isGreaterThan(getDatum(lAnspruch)))
					{
						lJuengereAnsprueche = lJuengereAnsprueche.subtract(lPosition.getBetrag());
					}
				}
			}
			Money lRest = lVerfuegbar.subtract(lJuengereAnsprueche);
			if (lRest.isGreaterThan(lAnspruch.getBetrag().negate()))
			{
				lRest = lAnspruch.getBetrag().negate();
			}
			if (lRest.isPositiv())
			{
				BudgetPosition lPosition = new BudgetPosition();
				lPosition.setValue("BUPO_CLBU_ID", iBewohnerBudget);
				lPosition.setValue("BUPO_PERSCLIENT_ID", iBewohnerBudget.getBewohner());
				lPosition.setValue("BUPO_BEZEICHNUNG", BEZEICHNUNG_VERFALL);
				lPosition.setValue("BUPO_BETRAG", lRest);
				lPosition.setValue("BUPO_GUELTIG_VON", lAnspruch.getValue("BUPO_VERFAELLT_AM"));
				lPosition.setValue("BUPO_GUELTIG_BIS", lAnspruch.getValue("BUPO_VERFAELLT_AM"));
				lPosition.setValue("BUPO_STORNIERT_KZ", Boolean.FALSE);
				lVerfall.add(lPosition);
				lAlle.add(lPosition);
			}
		}
		return lVerfall;
	}

	private static DanDate getDatum(BudgetPosition pPosition)
	{
		return (DanDate) pPosition.getValue("BUPO_GUELTIG_VON");
	}
}
