/*
 * Maps one CARETEAM row, which pairs a resident with a staff member, to a business object whose
 * two columns are held in the value map of BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Mitarbeiter im Careteam des Bewohners.
 */
public class Careteam extends BusinessObject
{
	public static final String CARETEAM = "CARETEAM";
	public static final String CATE_PERSCLIENT_ID = "CATE_PERSCLIENT_ID";
	public static final String CATE_PERSMITA_ID = "CATE_PERSMITA_ID";

	public Careteam()
	{
		super();
	}

	public Careteam(Long pId)
	{
		super(pId);
	}

	protected Careteam(Careteam pCareteam)
	{
		super(pCareteam);
	}

	@Override
	public Object clone()
	{
		return new Careteam(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The cast gives the null rights argument the type StatPflegeRechte, so the compiler picks
		// the constructor with that parameter type.
		TableDescription lTable = new TableDescription(CARETEAM, (StatPflegeRechte) null, "pflegedok", "onlyItem.careteam");
		lTable.setAlias("CATE");
		lTable.setCorrespondingClass(Careteam.class);
		lTable.addColumn(new ColumnDescription(CATE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(CATE_PERSMITA_ID, lTable, false, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
