package dan.database.batch.abrechnung.budget;

import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.Money;

import java.util.ArrayList;

/**
 * Budget eines Bewohners waehrend einer Abrechnung: die gespeicherten Positionen und die in der Abrechnung neu
 * entstandenen (Verbrauch durch Rechnungspositionen, Stornos), daraus der Kontoverlauf je Monat.
 */
public class WBBewohnerBudgetHandler
{
	private final BewohnerBudget iBewohnerBudget;
	private final WBBudgetVerlaufHandler iVerlaufHandler;
	private final ArrayList<BudgetPosition> iChangedPositionen = new ArrayList<BudgetPosition>();

	public WBBewohnerBudgetHandler(BewohnerBudget pBewohnerBudget, DanDate pBis)
	{
		iBewohnerBudget = pBewohnerBudget;
		iVerlaufHandler = new WBBudgetVerlaufHandler(pBewohnerBudget, pBis);
	}

	public BewohnerBudget getBewohnerBudget()
	{
		return iBewohnerBudget;
	}

	/** Die gespeicherten Positionen des Bewohnerbudgets */
	public ArrayList<BudgetPosition> getDBPositionenBewohner() throws Exception
	{
		return iVerlaufHandler.getDBPositionen();
	}

	/** Die in dieser Abrechnung neu erzeugten Positionen */
	public ArrayList<BudgetPosition> getChangedPositionen()
	{
		return iChangedPositionen;
	}

	/**
	 * Verbucht die Rechnungsposition auf dem Budget.
	 * @param pBetrag verbrauchter Betrag; null: die Gesamtsumme der Position
	 * @param pMitTagen true: die Anzahl der Position zaehlt als verbrauchte Tage
	 */
	public BudgetPosition createAndAddPosition(RechnungsPosition pPosition, Money pBetrag, boolean pMitTagen)
	{
		BudgetPosition lBudgetPosition = createPosition(pPosition, pBetrag != null ? pBetrag : pPosition.getGesamtSumme());
		if (pMitTagen && pPosition.getAnzahl() != null)
		{
			lBudgetPosition.setValue("BUPO_TAGE", Long.valueOf(Math.round(pPosition.getAnzahl().doubleValue())));
		}
		iChangedPositionen.add(lBudgetPosition);
		return lBudgetPosition;
	}

	/** Bucht den Verbrauch einer alten Budgetposition fuer die Gegenbuchung (Storno) ihrer Rechnungsposition zurueck. */
	public BudgetPosition createAndAddStornoPosition(BudgetPosition pAltePosition, RechnungsPosition pGegenbuchung)
	{
		BudgetPosition lBudgetPosition = createPosition(pGegenbuchung, pAltePosition.getBetrag().negate());
		Long lTage = (Long) pAltePosition.getValue("BUPO_TAGE");
		lBudgetPosition.setValue("BUPO_TAGE", lTage == null ? null : Long.valueOf(-lTage.longValue()));
		iChangedPositionen.add(lBudgetPosition);
		return lBudgetPosition;
	}

	/**
	 * Kontoverlauf des Monats mit den neu erzeugten Positionen: zuerst der Stand am Monatsende, dann die Positionen des
	 * Monats; leer, wenn das Budget keine Positionen hat.
	 * @param pZusaetzlich weitere nicht gespeicherte Positionen (kann null sein)
	 */
	public ArrayList<BudgetPosition> generateBudget(DanDate pMonat, WBBudgetVerlaufHandler.IGNORE_REPO pIgnore, ArrayList<BudgetPosition> pZusaetzlich) throws Exception
	{
		ArrayList<BudgetPosition> lZusaetzlich = new ArrayList<BudgetPosition>(iChangedPositionen);
		if (pZusaetzlich != null)
		{
			lZusaetzlich.addAll(pZusaetzlich);
		}
		return iVerlaufHandler.generateKontoVerlauf(pMonat, pMonat.getMonatsende().getEndOfDay(), lZusaetzlich, pIgnore);
	}

	private BudgetPosition createPosition(RechnungsPosition pPosition, Money pBetrag)
	{
		BudgetPosition lBudgetPosition = new BudgetPosition();
		lBudgetPosition.setValue("BUPO_CLBU_ID", iBewohnerBudget);
		lBudgetPosition.setValue("BUPO_PERSCLIENT_ID", pPosition.getBewohner());
		lBudgetPosition.setValue("BUPO_BEZEICHNUNG", pPosition.getLeistung().getBezeichnung());
		lBudgetPosition.setValue("BUPO_BETRAG", pBetrag);
		lBudgetPosition.setValue("BUPO_GUELTIG_VON", pPosition.getGueltigVon());
		lBudgetPosition.setValue("BUPO_GUELTIG_BIS", pPosition.getGueltigBis());
		lBudgetPosition.setValue("BUPO_STORNIERT_KZ", Boolean.FALSE);
		lBudgetPosition.setRechnungsPosition(pPosition);
		return lBudgetPosition;
	}
}
