/*
 * Juristic-person subtype for places of stay: the constructors set Personentyp.AUFENTHALTSORT, and
 * the table description copies the inherited layout and replaces its read rights with the
 * place-of-stay address right alone. The copy constructor keeps the type of the copied object.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.util.Personentyp;

import java.util.ArrayList;

/**
 * Aufenthaltsort (Personentyp AUFENTHALTSORT), z.B. ein Krankenhaus oder der vorherige Aufenthalt
 * eines Bewerbers.
 */
public class Aufenthaltsort extends JuristischePerson
{
	public Aufenthaltsort()
	{
		super();
		setPersonentyp(Personentyp.AUFENTHALTSORT);
	}

	public Aufenthaltsort(Long pId)
	{
		super(pId);
		setPersonentyp(Personentyp.AUFENTHALTSORT);
	}

	protected Aufenthaltsort(Aufenthaltsort pAufenthaltsort)
	{
		super(pAufenthaltsort);
	}

	@Override
	public Object clone()
	{
		return new Aufenthaltsort(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = TableDescription.copyFromSuperclass(Aufenthaltsort.class);
		ArrayList<DanUserAuthorization> lRechte = new ArrayList<>();
		lRechte.add(StatPflegeRechte.TAB_ADRESSEN_AUFENTHALTSORT);
		lTable.changeReadRights(lRechte);
		return lTable;
	}
}
