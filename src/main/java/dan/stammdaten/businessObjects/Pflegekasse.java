package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;

/**
 * Sicht auf einen Kostentraeger als Pflegekasse (SGB XI), z.B. als Kostentraeger einer
 * {@link PflegekassenBeziehung}; mit eigenen Einstellungen fuer Sammelrechnungen der Pflegekasse.
 */
public class Pflegekasse extends Kostentraeger
{
	public Pflegekasse()
	{
		super();
	}

	public Pflegekasse(Long pId)
	{
		super(pId);
	}

	protected Pflegekasse(Pflegekasse pPflegekasse)
	{
		super(pPflegekasse);
	}

	@Override
	public Object clone()
	{
		return new Pflegekasse(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lRoot = getDatabaseTable(Person.class);
		TableDescription lTable = TableDescription.copyFromSuperclass(Pflegekasse.class);
		lTable.addColumn(lRoot.getColumn(SAMMELRECH_PK_KZ));
		lTable.addColumn(lRoot.getColumn(PERS_RECHKOPIEN_PK));
		lTable.addColumn(lRoot.getColumn(PERS_ZAHLZIEL_PK));
		return lTable;
	}

	@Override
	public Pflegekasse readFallsSpalteNull() throws Exception
	{
		return (Pflegekasse) super.readFallsSpalteNull();
	}

	/** Sammelrechnung fuer die Leistungen der Pflegekasse erwuenscht; nie null */
	public Boolean getSammelrechnungErwuenschtPflegekasse() throws Exception
	{
		return Boolean.valueOf(Boolean.TRUE.equals(getGeladenenWert(SAMMELRECH_PK_KZ)));
	}
}
