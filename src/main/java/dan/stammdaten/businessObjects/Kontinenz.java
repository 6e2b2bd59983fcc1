/*
 * Declares KONTINENZ in group pflegedok with alias KONT and one Bewohner link column, and
 * registers this class as the table's corresponding class.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Kontinenzeinschaetzung.
 */
public class Kontinenz extends BusinessObject
{
	public static final String KONTINENZ = "KONTINENZ";
	public static final String KONT_PERSCLIENT_ID = "KONT_PERSCLIENT_ID";

	public Kontinenz()
	{
		super();
	}

	public Kontinenz(Long pId)
	{
		super(pId);
	}

	protected Kontinenz(Kontinenz pKontinenz)
	{
		super(pKontinenz);
	}

	@Override
	public Object clone()
	{
		// Copies through the protected constructor, which passes the source on to BusinessObject's
		// copy constructor.
		return new Kontinenz(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(KONTINENZ, (StatPflegeRechte) null, "pflegedok", "onlyItem.kontinenz");
		lTable.setAlias("KONT");
		lTable.setCorrespondingClass(Kontinenz.class);
		lTable.addColumn(new ColumnDescription(KONT_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
