package dan.finanz.dta;

import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Stammdaten fuer den Datentraegeraustausch mit den Kassen: Verfahren (SGB V / SGB XI) einer Leistung und die
 * Leistungsart einer Rechnungsposition.
 */
public class DTA_StammdatenHandler
{
	private final WBBudgetCache iBudgetCache;

	public DTA_StammdatenHandler()
	{
		this(null);
	}

	public DTA_StammdatenHandler(WBBudgetCache pBudgetCache)
	{
		iBudgetCache = pBudgetCache;
	}

	/**
	 * Verfahren der Leistung: SGB XI bei Pflegekassen-Schluesseln (Leistungsart oder Zuschlagsart), SGB V bei einer
	 * Verzeichnisnummer (Hilfsmittel); null, wenn die Leistung nicht per DTA abgerechnet wird.
	 */
	public DTA_Verfahren getDTAVerfahren(Leistung pLeistung)
	{
		if (pLeistung.getLeistungsart() != null || pLeistung.getZuschlagsart() != null)
		{
			return DTA_Verfahren.SGB_XI;
		}
		if (pLeistung.getVerzeichnisnummer() != null)
		{
			return DTA_Verfahren.SGB_V;
		}
		return null;
	}

	/**
	 * Leistungsart der Position fuer die Rechnung an die Pflegekasse: eine aus einem Budget (Kurzzeit-,
	 * Verhinderungspflege, Entlastungsbetrag) bezahlte Position hat die Art des Budgets, sonst gilt die Leistungsart
	 * der Leistung bzw. der Typ ihrer Pflegeart.
	 */
	public String ermittleLeistungsart(RechnungsPosition pPosition, ArrayList<BudgetPosition> pBudgetPositionen, DanDate pBis) throws Exception
	{
		if (pBudgetPositionen != null)
		{
			for (BudgetPosition lBudgetPosition : pBudgetPositionen)
			{
				Budget lBudget = getBudget(pPosition, lBudgetPosition.getBewohnerBudget());
				if (lBudget != null && lBudget.getKennzeichen() != null)
				{
					return lBudget.getKennzeichen().toString();
				}
			}
		}
		Leistung lLeistung = pPosition.getLeistung();
		if (lLeistung.getLeistungsart() != null)
		{
			return String.valueOf(lLeistung.getLeistungsart());
		}
		Pflegeart lPflegeart = lLeistung.getPflegeart();
		if (lPflegeart != null)
		{
			lPflegeart = (Pflegeart) lPflegeart.readFallsSpalteNull();
			return lPflegeart.getTyp() != null ? lPflegeart.getTyp().toString() : lPflegeart.getBezeichnung();
		}
		return "";
	}

	/** Das Budget des Bewohnerbudgets, moeglichst aus dem Budget-Zwischenspeicher der Abrechnung */
	private Budget getBudget(RechnungsPosition pPosition, BewohnerBudget pBewohnerBudget) throws Exception
	{
		if (pBewohnerBudget == null)
		{
			return null;
		}
		if (iBudgetCache != null)
		{
			for (BewohnerBudget lBewohnerBudget : iBudgetCache.getBewohnerBudgets(pPosition.getBewohner()))
			{
				if (lBewohnerBudget.equals(pBewohnerBudget))
				{
					return lBewohnerBudget.getBudget();
				}
			}
		}
		BewohnerBudget lBewohnerBudget = (BewohnerBudget) pBewohnerBudget.readFallsSpalteNull();
		return lBewohnerBudget.getBudget() == null ? null : (Budget) lBewohnerBudget.getBudget().readFallsSpalteNull();
	}
}
