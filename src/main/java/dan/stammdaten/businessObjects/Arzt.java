/*
 * Person subtype for doctors: the constructors set Personentyp.ARZT, and the table description
 * reuses the inherited layout, restricts reading to the doctors' address right and adds the
 * specialty column.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.util.Personentyp;

import java.util.ArrayList;

/**
 * Arzt (Personentyp ARZT) mit seinem Fachgebiet.
 */
public class Arzt extends NatuerlichePerson
{
	public Arzt()
	{
		super();
		setPersonentyp(Personentyp.ARZT);
	}

	public Arzt(Long pId)
	{
		super(pId);
		setPersonentyp(Personentyp.ARZT);
	}

	/**
	 * The copy constructor does not set the type again; it keeps whatever the copied object holds.
	 */
	protected Arzt(Arzt pArzt)
	{
		super(pArzt);
	}

	@Override
	public Object clone()
	{
		return new Arzt(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lRoot = getDatabaseTable(Person.class);
		TableDescription lTable = TableDescription.copyFromSuperclass(Arzt.class);
		ArrayList<DanUserAuthorization> lRechte = new ArrayList<>();
		lRechte.add(StatPflegeRechte.TAB_ADRESSEN_ARZT);
		// changeReadRights replaces the inherited read rights with this single entry.
		lTable.changeReadRights(lRechte);
		// The column is taken from the Person table's description, so getFachgebiet reads the same
		// PERS_FACH_ID column.
		lTable.addColumn(lRoot.getColumn("PERS_FACH_ID"));
		return lTable;
	}

	@Override
	public Arzt readFallsSpalteNull() throws Exception
	{
		// Only narrows the return type to Arzt.
		return (Arzt) super.readFallsSpalteNull();
	}

	public Fachgebiet getFachgebiet()
	{
		return (Fachgebiet) getValue("PERS_FACH_ID");
	}
}
