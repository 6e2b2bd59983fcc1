/*
 * Angehoeriger adds nothing to Bezugsperson, and its table description is copied from that
 * superclass by TableDescription.copyFromSuperclass instead of being built column by column.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;

/**
 * Angehoeriger eines Bewohners; die Zuordnung steht in AngehoerigenBeziehung.
 */
public class Angehoeriger extends Bezugsperson
{
	public Angehoeriger()
	{
		super();
	}

	public Angehoeriger(Long pId)
	{
		super(pId);
	}

	protected Angehoeriger(Angehoeriger pAngehoeriger)
	{
		super(pAngehoeriger);
	}

	@Override
	public Object clone()
	{
		return new Angehoeriger(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		return TableDescription.copyFromSuperclass(Angehoeriger.class);
	}
}
