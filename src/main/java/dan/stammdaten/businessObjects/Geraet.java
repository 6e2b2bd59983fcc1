/*
 * Declares the GERAET table with alias GERA and its corresponding class, but adds no columns of
 * its own.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Geraet, das einem Bewohner zugeordnet werden kann.
 */
public class Geraet extends BusinessObject
{
	public static final String GERAET = "GERAET";

	public Geraet()
	{
		super();
	}

	public Geraet(Long pId)
	{
		super(pId);
	}

	protected Geraet(Geraet pGeraet)
	{
		super(pGeraet);
	}

	@Override
	public Object clone()
	{
		return new Geraet(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The null right is cast so that the StatPflegeRechte constructor overload is chosen.
		TableDescription lTable = new TableDescription(GERAET, (StatPflegeRechte) null, "bewohner", "onlyItem.geraet");
		lTable.setAlias("GERA");
		lTable.setCorrespondingClass(Geraet.class);
		return lTable;
	}
}
