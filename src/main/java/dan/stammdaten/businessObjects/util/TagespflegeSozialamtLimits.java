package dan.stammdaten.businessObjects.util;

import dan.util.Money;

/**
 * Vom Sozialamt fuer die Tagespflege eines Monats genehmigte Obergrenzen: Betrag und Zahl der Tage
 * (je null, wenn nicht begrenzt).
 */
public class TagespflegeSozialamtLimits
{
	private final Money iMaxGenehmigterBetrag;
	private final Long iMaxGenehmigteTage;

	public TagespflegeSozialamtLimits(Money pMaxGenehmigterBetrag, Long pMaxGenehmigteTage)
	{
		iMaxGenehmigterBetrag = pMaxGenehmigterBetrag;
		iMaxGenehmigteTage = pMaxGenehmigteTage;
	}

	public Money getMaxGenehmigterBetrag()
	{
		return iMaxGenehmigterBetrag;
	}

	public Long getMaxGenehmigteTage()
	{
		return iMaxGenehmigteTage;
	}
}
