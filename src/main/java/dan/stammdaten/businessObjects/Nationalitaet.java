package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;

/**
 * Ein Staat in der Rolle der Staatsangehoerigkeit (Tabelle STAATEN); eigene Klasse, damit er neben
 * der Sprache (ebenfalls ein Staat) mit eigenem Alias angefuegt werden kann.
 */
public class Nationalitaet extends Staat
{
	public Nationalitaet()
	{
		super();
	}

	public Nationalitaet(Long pId)
	{
		super(pId);
	}

	protected Nationalitaet(Nationalitaet pNationalitaet)
	{
		super(pNationalitaet);
	}

	@Override
	public Object clone()
	{
		return new Nationalitaet(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		return TableDescription.copyFromSuperclass(Nationalitaet.class);
	}
}
