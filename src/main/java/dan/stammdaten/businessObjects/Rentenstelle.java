/*
 * Represents a Rentenstelle as a Kostentraeger. The public constructors set its Personentyp to
 * RENTENSTELLE, and it reuses the superclass table description with only the read right changed.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.Personentyp;

import java.util.ArrayList;

/**
 * Rentenstelle (Personentyp RENTENSTELLE) als Kostentraeger.
 */
public class Rentenstelle extends Kostentraeger
{
	public Rentenstelle()
	{
		super();
		setPersonentyp(Personentyp.RENTENSTELLE);
	}

	public Rentenstelle(Long pId)
	{
		super(pId);
		setPersonentyp(Personentyp.RENTENSTELLE);
	}

	protected Rentenstelle(Rentenstelle pRentenstelle)
	{
		super(pRentenstelle);
	}

	@Override
	public Object clone()
	{
		return new Rentenstelle(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = TableDescription.copyFromSuperclass(Rentenstelle.class);
		// Reading is governed by the right for other invoice recipients, passed as a one-element
		// list.
		ArrayList lRechte = new ArrayList();
		lRechte.add(StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_RECHNUNGSEMPFAENGER);
		lTable.changeReadRights(lRechte);
		return lTable;
	}

	@Override
	public Rentenstelle readFallsSpalteNull() throws Exception
	{
		// Narrows the inherited result to Rentenstelle, so callers need no cast.
		return (Rentenstelle) super.readFallsSpalteNull();
	}
}
