/*
 * Describes the ANAMNESE_FELD table under alias ANFE, with one declared column,
 * ANFE_PERSCLIENT_ID, that ties each row to a Bewohner. It is placed in the pflegedok group and
 * passes no access right.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Feld einer Anamnese.
 */
public class Anamnese_Feld extends BusinessObject
{
	public static final String ANAMNESE_FELD = "ANAMNESE_FELD";
	public static final String ANFE_PERSCLIENT_ID = "ANFE_PERSCLIENT_ID";

	public Anamnese_Feld()
	{
		super();
	}

	public Anamnese_Feld(Long pId)
	{
		super(pId);
	}

	protected Anamnese_Feld(Anamnese_Feld pAnamnese_Feld)
	{
		super(pAnamnese_Feld);
	}

	@Override
	public Object clone()
	{
		// clone delegates to the copy constructor, so the result is again an Anamnese_Feld.
		return new Anamnese_Feld(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ANAMNESE_FELD, (StatPflegeRechte) null, "pflegedok", "onlyItem.anamneseFeld");
		lTable.setAlias("ANFE");
		lTable.setCorrespondingClass(Anamnese_Feld.class);
		lTable.addColumn(new ColumnDescription(ANFE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
