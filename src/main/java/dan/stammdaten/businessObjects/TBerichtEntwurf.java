/*
 * Describes the T_BERICHT_ENTWURF table of report drafts in the "pflegedok" group. Each draft
 * holds a resident reference and an employee reference, and the table has no access right.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Berichtsentwurf der Touch-Oberflaeche.
 */
public class TBerichtEntwurf extends BusinessObject
{
	public static final String T_BERICHT_ENTWURF = "T_BERICHT_ENTWURF";
	public static final String TBEN_PERSCLIENT_ID = "TBEN_PERSCLIENT_ID";
	public static final String TBEN_PERSMITA_ID = "TBEN_PERSMITA_ID";

	public TBerichtEntwurf()
	{
		super();
	}

	public TBerichtEntwurf(Long pId)
	{
		super(pId);
	}

	protected TBerichtEntwurf(TBerichtEntwurf pTBerichtEntwurf)
	{
		super(pTBerichtEntwurf);
	}

	@Override
	public Object clone()
	{
		return new TBerichtEntwurf(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(T_BERICHT_ENTWURF, (StatPflegeRechte) null, "pflegedok", "onlyItem.tBerichtEntwurf");
		lTable.setAlias("TBEN");
		lTable.setCorrespondingClass(TBerichtEntwurf.class);
		// The resident column is created with false as its third argument.
		lTable.addColumn(new ColumnDescription(TBEN_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// The Mitarbeiter reference is created with true, unlike the resident column above it.
		lTable.addColumn(new ColumnDescription(TBEN_PERSMITA_ID, lTable, true, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
