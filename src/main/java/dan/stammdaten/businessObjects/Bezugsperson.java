/*
 * Natural person of kind BEZUGSPERSON whose table description is taken from the superclass, with
 * the read rights changed. setTelefonDienstlich writes the inherited TELEFON_DIENSTLICH column.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.util.Personentyp;

import java.util.ArrayList;

/**
 * Bezugsperson eines Bewohners (Personentyp BEZUGSPERSON). Als Angehoeriger oder Betreuer wird
 * sie ueber die jeweilige Beziehung dem Bewohner zugeordnet.
 */
public class Bezugsperson extends NatuerlichePerson
{
	public Bezugsperson()
	{
		super();
		// Both public constructors set the kind, but the copy constructor does not call
		// setPersonentyp.
		setPersonentyp(Personentyp.BEZUGSPERSON);
	}

	public Bezugsperson(Long pId)
	{
		super(pId);
		setPersonentyp(Personentyp.BEZUGSPERSON);
	}

	protected Bezugsperson(Bezugsperson pBezugsperson)
	{
		super(pBezugsperson);
	}

	@Override
	public Object clone()
	{
		return new Bezugsperson(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Starts from the superclass description and passes a list holding only
		// TAB_ADRESSEN_ANGEHOERIGE to changeReadRights.
		TableDescription lTable = TableDescription.copyFromSuperclass(Bezugsperson.class);
		ArrayList<DanUserAuthorization> lRechte = new ArrayList<>();
		lRechte.add(StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE);
		lTable.changeReadRights(lRechte);
		return lTable;
	}

	public void setTelefonDienstlich(String pTelefon)
	{
		setValue(TELEFON_DIENSTLICH, pTelefon);
	}
}
