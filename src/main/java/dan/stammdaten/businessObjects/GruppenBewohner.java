package dan.stammdaten.businessObjects;

import dan.util.Personentyp;

/**
 * Der Gruppenbewohner eines Mandanten (Personentyp 17): Träger der Leistungen und Dokumentation für eine
 * Gruppe; seine Rechnungen verbleiben immer im Heim.
 */
public class GruppenBewohner extends Bewohner
{
	public GruppenBewohner()
	{
		super();
		setPersonentyp(Personentyp.GRUPPEN_BEWOHNER);
	}

	public GruppenBewohner(Long pId)
	{
		super(pId);
		setPersonentyp(Personentyp.GRUPPEN_BEWOHNER);
	}

	protected GruppenBewohner(GruppenBewohner pGruppenBewohner)
	{
		super(pGruppenBewohner);
	}

	@Override
	public Object clone()
	{
		return new GruppenBewohner(this);
	}
}
