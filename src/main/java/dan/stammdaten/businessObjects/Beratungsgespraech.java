/*
 * Declares the BERATUNGSGESPRAECH table with only the resident reference column. The constructors
 * and clone follow the copy-constructor pattern, so clones keep the runtime type.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Beratungsgespraech mit dem Bewohner.
 */
public class Beratungsgespraech extends BusinessObject
{
	public static final String BERATUNGSGESPRAECH = "BERATUNGSGESPRAECH";
	public static final String BERA_PERSCLIENT_ID = "BERA_PERSCLIENT_ID";

	public Beratungsgespraech()
	{
		super();
	}

	public Beratungsgespraech(Long pId)
	{
		super(pId);
	}

	protected Beratungsgespraech(Beratungsgespraech pBeratungsgespraech)
	{
		super(pBeratungsgespraech);
	}

	@Override
	public Object clone()
	{
		return new Beratungsgespraech(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The null is cast to select the StatPflegeRechte constructor overload; no read right is
		// set here.
		TableDescription lTable = new TableDescription(BERATUNGSGESPRAECH, (StatPflegeRechte) null, "pflegedok", "onlyItem.beratungsgespraech");
		lTable.setAlias("BERA");
		lTable.setCorrespondingClass(Beratungsgespraech.class);
		lTable.addColumn(new ColumnDescription(BERA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
