package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;

/**
 * Qualifikation: ein Beruf in seiner Rolle als (ehemaliger) Beruf einer Person; die Zeilen
 * stehen in der Tabelle der Berufe.
 */
public class Qualifikation extends Beruf
{
	public Qualifikation()
	{
		super();
	}

	public Qualifikation(Long pId)
	{
		super(pId);
	}

	protected Qualifikation(Qualifikation pQualifikation)
	{
		super(pQualifikation);
	}

	@Override
	public Object clone()
	{
		return new Qualifikation(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		return TableDescription.copyFromSuperclass(Qualifikation.class);
	}
}
