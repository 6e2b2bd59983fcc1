/*
 * Models a case worker as a person of type BEARBEITER. Its table description is copied from the
 * superclass, then given its own read right and the employer column from the Person table.
 * getDienstherr reads that column back as a Kostentraeger.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.util.Personentyp;

import java.util.ArrayList;

/**
 * Sachbearbeiter (Personentyp BEARBEITER) eines Kostentraegers, seines Dienstherrn.
 */
public class Bearbeiter extends NatuerlichePerson
{
	public Bearbeiter()
	{
		super();
		// Both public constructors fix the person type right after the superclass has run.
		setPersonentyp(Personentyp.BEARBEITER);
	}

	public Bearbeiter(Long pId)
	{
		super(pId);
		setPersonentyp(Personentyp.BEARBEITER);
	}

	protected Bearbeiter(Bearbeiter pBearbeiter)
	{
		super(pBearbeiter);
	}

	@Override
	public Object clone()
	{
		return new Bearbeiter(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lRoot = getDatabaseTable(Person.class);
		TableDescription lTable = TableDescription.copyFromSuperclass(Bearbeiter.class);
		ArrayList<DanUserAuthorization> lRechte = new ArrayList<>();
		lRechte.add(StatPflegeRechte.TAB_ADRESSEN_BEARBEITER);
		// The read rights become this single right for the copied table.
		lTable.changeReadRights(lRechte);
		// The employer column is taken from the Person table description, not declared anew, so it
		// keeps that column's definition.
		lTable.addColumn(lRoot.getColumn("IST_MITA_VON_ID"));
		return lTable;
	}

	public Kostentraeger getDienstherr()
	{
		return (Kostentraeger) getValue("IST_MITA_VON_ID");
	}
}
