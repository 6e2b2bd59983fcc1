/*
 * Describes the ZUORD_AEIN_IMPFUNG table, alias AIIM, in group pflegedok, as a business object
 * whose only declared column references the Bewohner. Instances carry no fields of their own, so
 * clone through the protected constructor copies everything the base class holds.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Zuordnung einer Impfung zur aerztlichen Information.
 */
public class ZuordnungAerzlicheInformationImpfung extends BusinessObject
{
	public static final String ZUORD_AEIN_IMPFUNG = "ZUORD_AEIN_IMPFUNG";
	public static final String AIIM_PERSCLIENT_ID = "AIIM_PERSCLIENT_ID";

	public ZuordnungAerzlicheInformationImpfung()
	{
		super();
	}

	public ZuordnungAerzlicheInformationImpfung(Long pId)
	{
		super(pId);
	}

	protected ZuordnungAerzlicheInformationImpfung(ZuordnungAerzlicheInformationImpfung pZuordnungAerzlicheInformationImpfung)
	{
		super(pZuordnungAerzlicheInformationImpfung);
	}

	@Override
	public Object clone()
	{
		return new ZuordnungAerzlicheInformationImpfung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ZUORD_AEIN_IMPFUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.zuordnungAerzlicheInformationImpfung");
		lTable.setAlias("AIIM");
		lTable.setCorrespondingClass(ZuordnungAerzlicheInformationImpfung.class);
		// The resident reference takes true as its last argument instead of a label key, like the
		// other pflegedok tables here.
		lTable.addColumn(new ColumnDescription(AIIM_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
