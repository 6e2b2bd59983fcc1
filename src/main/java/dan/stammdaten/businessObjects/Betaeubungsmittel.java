/*
 * Declares the BETAEUBUNGSMITTEL table with a single doctor reference column. The constructors and
 * clone follow the copy-constructor pattern used by the other business objects.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Betaeubungsmittel mit verordnendem Arzt.
 */
public class Betaeubungsmittel extends BusinessObject
{
	public static final String BETAEUBUNGSMITTEL = "BETAEUBUNGSMITTEL";
	public static final String BTMI_ARZT_ID = "BTMI_ARZT_ID";

	public Betaeubungsmittel()
	{
		super();
	}

	public Betaeubungsmittel(Long pId)
	{
		super(pId);
	}

	protected Betaeubungsmittel(Betaeubungsmittel pBetaeubungsmittel)
	{
		super(pBetaeubungsmittel);
	}

	@Override
	public Object clone()
	{
		return new Betaeubungsmittel(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BETAEUBUNGSMITTEL, (StatPflegeRechte) null, "pflegedok", "onlyItem.betaeubungsmittel");
		lTable.setAlias("BTMI");
		lTable.setCorrespondingClass(Betaeubungsmittel.class);
		// This is the only column defined here, declared with true as its third argument.
		lTable.addColumn(new ColumnDescription(BTMI_ARZT_ID, lTable, true, 15, Arzt.class, true));
		return lTable;
	}
}
