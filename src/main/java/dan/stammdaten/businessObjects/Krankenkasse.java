package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;

/**
 * Sicht auf eine Kranken-/Pflegekasse (Personentyp KRANKEN_PFLEGE_KASSE) als Krankenkasse (SGB V),
 * z.B. als Kostentraeger einer {@link KrankenkassenBeziehung}.
 */
public class Krankenkasse extends Kostentraeger
{
	public Krankenkasse()
	{
		super();
	}

	public Krankenkasse(Long pId)
	{
		super(pId);
	}

	protected Krankenkasse(Krankenkasse pKrankenkasse)
	{
		super(pKrankenkasse);
	}

	@Override
	public Object clone()
	{
		return new Krankenkasse(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		return TableDescription.copyFromSuperclass(Krankenkasse.class);
	}

	@Override
	public Krankenkasse readFallsSpalteNull() throws Exception
	{
		return (Krankenkasse) super.readFallsSpalteNull();
	}
}
