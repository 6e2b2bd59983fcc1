/*
 * Pairs a resident with a month so it can serve as a hash key or list entry. The day of the date
 * is ignored: both equals and hashCode use only the resident id and the month, so two dates in the
 * same month give equal containers.
 */
package dan.database.batch.abrechnung;

import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;

/**
 * Ein Bewohner und ein Abrechnungsmonat (z.B. fuer die Leistungsnachweise); gleich bei gleichem Bewohner und Monat.
 */
public class BewohnerMonatContainer
{
	private final Bewohner iBewohner;
	private final DanDate iMonat;

	public BewohnerMonatContainer(Bewohner pBewohner, DanDate pMonat)
	{
		iBewohner = pBewohner;
		iMonat = pMonat;
	}

	public Bewohner getBewohner()
	{
		return iBewohner;
	}

	public DanDate getMonat()
	{
		return iMonat;
	}

	@Override
	public boolean equals(Object pObject)
	{
		if (!(pObject instanceof BewohnerMonatContainer))
		{
			return false;
		}
		BewohnerMonatContainer lOther = (BewohnerMonatContainer) pObject;
		// Needs a resident with an id and a date on both sides; the date comparison covers the
		// month only.
		return iBewohner.getId().equals(lOther.iBewohner.getId()) && DanDate.isGleicherMonat(iMonat, lOther.iMonat);
	}

	@Override
	public int hashCode()
	{
		// Built from id, year and month only, so containers that equals treats as equal get the
		// same hash.
		return iBewohner.getId().hashCode() * 31 + iMonat.getYear() * 12 + iMonat.getMonth();
	}
}
