/*
 * Carries five fixed choices of which resident groups a list includes. The values are set once in
 * the constructor and are only read afterwards.
 */
package dan.stammdaten.businessObjects;

/**
 * Filter einer Bewohnerliste: welche Bewohnergruppen (aktuelle, ehemalige, zukuenftige, alle,
 * Tagespflege) die Liste zeigt. Ein nicht gesetzter Wert (null) zaehlt als nein.
 */
public class Liste
{
	/**
	 * All five flags are final and boxed, so each one may hold null and never changes after
	 * construction.
	 */
	private final Boolean iAktuelleBewohnerReport;
	private final Boolean iEhemaligeBewohnerReport;
	private final Boolean iAlleBewohnerReport;
	private final Boolean iZukuenftigeBewohnerReport;
	private final Boolean iTagespflegeBewohnerReport;

	public Liste(Boolean pAktuelle, Boolean pEhemalige, Boolean pAlle, Boolean pZukuenftige, Boolean pTagespflege)
	{
		iAktuelleBewohnerReport = pAktuelle;
		iEhemaligeBewohnerReport = pEhemalige;
		iAlleBewohnerReport = pAlle;
		iZukuenftigeBewohnerReport = pZukuenftige;
		iTagespflegeBewohnerReport = pTagespflege;
	}

	/**
	 * Like the other getters, returns the flag exactly as stored, null included; the caller has to
	 * map null to no.
	 */
	public Boolean getAktuelleBewohnerReport()
	{
		return iAktuelleBewohnerReport;
	}

	public Boolean getEhemaligeBewohnerReport()
	{
		return iEhemaligeBewohnerReport;
	}

	public Boolean getAlleBewohnerReport()
	{
		return iAlleBewohnerReport;
	}

	public Boolean getZukuenftigeBewohnerReport()
	{
		return iZukuenftigeBewohnerReport;
	}

	public Boolean getTagespflegeBewohnerReport()
	{
		return iTagespflegeBewohnerReport;
	}
}
