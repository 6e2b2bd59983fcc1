/*
 * Adds no columns: the table description is copied unchanged from the superclass, and the class
 * otherwise only supplies constructors and clone.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;

/**
 * Rechtlicher Betreuer eines Bewohners; die Zuordnung steht in BetreuerBeziehung.
 */
public class Betreuer extends Bezugsperson
{
	public Betreuer()
	{
		super();
	}

	public Betreuer(Long pId)
	{
		super(pId);
	}

	protected Betreuer(Betreuer pBetreuer)
	{
		super(pBetreuer);
	}

	@Override
	public Object clone()
	{
		return new Betreuer(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		return TableDescription.copyFromSuperclass(Betreuer.class);
	}
}
