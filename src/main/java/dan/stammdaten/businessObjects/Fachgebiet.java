/*
 * Holds a medical speciality as a row of FACHGEBIET with one 60-wide text column. getBezeichnung
 * reads that column back, and toString uses it as the display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Fachgebiet eines Arztes.
 */
public class Fachgebiet extends BusinessObject
{
	public static final String FACHGEBIET = "FACHGEBIET";
	public static final String FACH_BEZEICHNUNG = "FACH_BEZEICHNUNG";

	public Fachgebiet()
	{
		super();
	}

	public Fachgebiet(Long pId)
	{
		super(pId);
	}

	protected Fachgebiet(Fachgebiet pFachgebiet)
	{
		super(pFachgebiet);
	}

	@Override
	public Object clone()
	{
		return new Fachgebiet(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(FACHGEBIET, (StatPflegeRechte) null, "bewohner", "onlyItem.fachgebiet");
		lTable.setAlias("FACH");
		lTable.setCorrespondingClass(Fachgebiet.class);
		lTable.addColumn(new ColumnDescription(FACH_BEZEICHNUNG, lTable, false, 60, String.class, true));
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(FACH_BEZEICHNUNG);
	}

	@Override
	public String toString()
	{
		// Falls back to BusinessObject.toString whenever getValue yields null for the name.
		// getBezeichnung is called twice, and both calls read the same column through getValue.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
