/*
 * Defines the table CLIENT_LEIHGERAETE, one row per device a resident has on loan, with its lender
 * as a legal person and a timestamp. There are no accessors; values are reached through the
 * generic BusinessObject layer by column name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Leihgeraet eines Bewohners und sein Verleiher.
 */
public class Leihvorgang extends BusinessObject
{
	public static final String CLIENT_LEIHGERAETE = "CLIENT_LEIHGERAETE";
	public static final String CLLE_PERSCLIENT_ID = "CLLE_PERSCLIENT_ID";
	public static final String CLLE_VERLEIHER_ID = "CLLE_VERLEIHER_ID";
	public static final String CLLE_ZZ_TIMESTAMP = "CLLE_ZZ_TIMESTAMP";

	public Leihvorgang()
	{
		super();
	}

	public Leihvorgang(Long pId)
	{
		super(pId);
	}

	protected Leihvorgang(Leihvorgang pLeihvorgang)
	{
		super(pLeihvorgang);
	}

	@Override
	public Object clone()
	{
		return new Leihvorgang(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_LEIHGERAETE, StatPflegeRechte.TAB_BEWOHNER_EIGENTUM_LEIHSTELLUNG, "bewohner", "onlyItem.leihvorgang");
		ColumnDescription lColumn = null;
		lTable.setAlias("CLLE");
		lTable.setCorrespondingClass(Leihvorgang.class);
		lTable.addColumn(new ColumnDescription(CLLE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// The lender may be any JuristischePerson, not only a payer.
		lTable.addColumn(new ColumnDescription(CLLE_VERLEIHER_ID, lTable, true, 15, JuristischePerson.class, true));
		// The timestamp keeps its time of day because setZeitSpeichern is called before the column
		// is added.
		lColumn = new ColumnDescription(CLLE_ZZ_TIMESTAMP, lTable, true, DanDate.class, true);
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
