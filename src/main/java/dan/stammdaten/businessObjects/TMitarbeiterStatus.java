/*
 * Maps the T_MITARBEITER_STATUS table onto a BusinessObject. The static getTableDescription builds
 * the table metadata under alias TMST with two columns, one referring to Bewohner and one to
 * Mitarbeiter. The constructors and clone only pass through to BusinessObject.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Status eines Mitarbeiters in der Touch-Oberflaeche, ggf. beim Bewohner.
 */
public class TMitarbeiterStatus extends BusinessObject
{
	public static final String T_MITARBEITER_STATUS = "T_MITARBEITER_STATUS";
	public static final String TMST_PERSCLIENT_ID = "TMST_PERSCLIENT_ID";
	public static final String TMST_PERSMITA_ID = "TMST_PERSMITA_ID";

	public TMitarbeiterStatus()
	{
		super();
	}

	public TMitarbeiterStatus(Long pId)
	{
		super(pId);
	}

	/**
	 * Copy constructor that clone relies on, so a clone is again a TMitarbeiterStatus and not a
	 * plain BusinessObject.
	 */
	protected TMitarbeiterStatus(TMitarbeiterStatus pTMitarbeiterStatus)
	{
		super(pTMitarbeiterStatus);
	}

	@Override
	public Object clone()
	{
		return new TMitarbeiterStatus(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(T_MITARBEITER_STATUS, (StatPflegeRechte) null, "mitarbeiter", "onlyItem.tMitarbeiterStatus");
		lTable.setAlias("TMST");
		lTable.setCorrespondingClass(TMitarbeiterStatus.class);
		lTable.addColumn(new ColumnDescription(TMST_PERSCLIENT_ID, lTable, true, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(TMST_PERSMITA_ID, lTable, false, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
