/*
 * Describes the AERZTL_VERORDNUNG_TERMIN table under alias AETE, with one declared column,
 * AETE_PERSCLIENT_ID, referencing Bewohner. It is guarded by the same access right,
 * TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN, as AerztlicheVerordnung.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Termin einer aerztlichen Verordnung des Bewohners.
 */
public class AerztlicheVerordnungTermin extends BusinessObject
{
	public static final String AERZTL_VERORDNUNG_TERMIN = "AERZTL_VERORDNUNG_TERMIN";
	public static final String AETE_PERSCLIENT_ID = "AETE_PERSCLIENT_ID";

	public AerztlicheVerordnungTermin()
	{
		super();
	}

	public AerztlicheVerordnungTermin(Long pId)
	{
		super(pId);
	}

	protected AerztlicheVerordnungTermin(AerztlicheVerordnungTermin pAerztlicheVerordnungTermin)
	{
		super(pAerztlicheVerordnungTermin);
	}

	@Override
	public Object clone()
	{
		// clone goes through the protected copy constructor, so the copy is an
		// AerztlicheVerordnungTermin rather than a plain BusinessObject.
		return new AerztlicheVerordnungTermin(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(AERZTL_VERORDNUNG_TERMIN, StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN, "pflegedok", "onlyItem.aerztlicheVerordnungTermin");
		lTable.setAlias("AETE");
		lTable.setCorrespondingClass(AerztlicheVerordnungTermin.class);
		lTable.addColumn(new ColumnDescription(AETE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
