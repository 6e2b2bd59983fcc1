/*
 * Resolves, once at construction, the chain from a bed allocation to its bed, unit, group and
 * area, and keeps the results for the getters.
 */
package dan.danReport.util;

import dan.stammdaten.businessObjects.Bett;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.businessObjects.Wohngruppe;

/**
 * Wo ein Bewohner nach einer Bettenbelegung wohnt: Bett, Wohneinheit (Zimmer), Wohngruppe und Wohnbereich.
 */
public class BelegungsInfo
{
	private final Bett iBett;
	private final Wohneinheit iWohneinheit;
	private final Wohngruppe iWohngruppe;
	private final Wohnbereich iWohnbereich;

	public BelegungsInfo(Bettenbelegung pBelegung) throws Exception
	{
		// Each step is null once the one before it is null, so an allocation without a bed yields
		// four nulls. Only the bed goes through readFallsSpalteNull, and any Exception from it
		// leaves the constructor.
		iBett = pBelegung.getBett() == null ? null : (Bett)pBelegung.getBett().readFallsSpalteNull();
		iWohneinheit = iBett == null ? null : iBett.getWohneinheit();
		iWohngruppe = iWohneinheit == null ? null : iWohneinheit.getWohngruppe();
		iWohnbereich = iWohngruppe == null ? null : iWohngruppe.getWohnbereich();
	}

	public Bett getBett()
	{
		return iBett;
	}

	public Wohneinheit getWohneinheit()
	{
		return iWohneinheit;
	}

	public Wohngruppe getWohngruppe()
	{
		return iWohngruppe;
	}

	public Wohnbereich getWohnbereich()
	{
		return iWohnbereich;
	}
}
