/*
 * Describes the SCHMERZEINSCHAETZUNG table of pain assessments in the "pflegedok" group. Its only
 * declared column is the resident reference, and no access right is attached.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Schmerzeinschaetzung.
 */
public class Schmerzeinschaetzung extends BusinessObject
{
	public static final String SCHMERZEINSCHAETZUNG = "SCHMERZEINSCHAETZUNG";
	public static final String SCHM_PERSCLIENT_ID = "SCHM_PERSCLIENT_ID";

	public Schmerzeinschaetzung()
	{
		super();
	}

	public Schmerzeinschaetzung(Long pId)
	{
		super(pId);
	}

	protected Schmerzeinschaetzung(Schmerzeinschaetzung pSchmerzeinschaetzung)
	{
		super(pSchmerzeinschaetzung);
	}

	@Override
	public Object clone()
	{
		return new Schmerzeinschaetzung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The cast tells the compiler which TableDescription constructor overload the null belongs
		// to.
		TableDescription lTable = new TableDescription(SCHMERZEINSCHAETZUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.schmerzeinschaetzung");
		lTable.setAlias("SCHM");
		lTable.setCorrespondingClass(Schmerzeinschaetzung.class);
		// This resident column has the same width 15 and Bewohner type as the resident columns of
		// the other care tables.
		lTable.addColumn(new ColumnDescription(SCHM_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
