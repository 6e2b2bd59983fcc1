/*
 * Describes the T_MASSNAHMEN_VERZEICHNIS table, a list of measures with a single description
 * column of width 100. It belongs to the "pflegedok" group and has no access right.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Eintrag im Massnahmenverzeichnis der Touch-Oberflaeche.
 */
public class TMassnahmenVerzeichnis extends BusinessObject
{
	public static final String T_MASSNAHMEN_VERZEICHNIS = "T_MASSNAHMEN_VERZEICHNIS";
	public static final String TMVE_BEZEICHNUNG = "TMVE_BEZEICHNUNG";

	public TMassnahmenVerzeichnis()
	{
		super();
	}

	public TMassnahmenVerzeichnis(Long pId)
	{
		super(pId);
	}

	protected TMassnahmenVerzeichnis(TMassnahmenVerzeichnis pTMassnahmenVerzeichnis)
	{
		super(pTMassnahmenVerzeichnis);
	}

	@Override
	public Object clone()
	{
		return new TMassnahmenVerzeichnis(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The null right is cast to StatPflegeRechte to pick the matching TableDescription
		// constructor overload.
		TableDescription lTable = new TableDescription(T_MASSNAHMEN_VERZEICHNIS, (StatPflegeRechte) null, "pflegedok", "onlyItem.tMassnahmenVerzeichnis");
		lTable.setAlias("TMVE");
		lTable.setCorrespondingClass(TMassnahmenVerzeichnis.class);
		lTable.addColumn(new ColumnDescription(TMVE_BEZEICHNUNG, lTable, false, 100, String.class, true));
		return lTable;
	}
}
