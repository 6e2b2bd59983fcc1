/*
 * Declares INKONTINENZ_VERSORGUNG in group pflegedok with alias INVS and one column linking the
 * row to a Bewohner. There are no accessors, so values go through getValue and setValue with
 * INVS_PERSCLIENT_ID.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Inkontinenzversorgung.
 */
public class InkontinenzVersorgung extends BusinessObject
{
	public static final String INKONTINENZ_VERSORGUNG = "INKONTINENZ_VERSORGUNG";
	public static final String INVS_PERSCLIENT_ID = "INVS_PERSCLIENT_ID";

	public InkontinenzVersorgung()
	{
		super();
	}

	public InkontinenzVersorgung(Long pId)
	{
		super(pId);
	}

	protected InkontinenzVersorgung(InkontinenzVersorgung pInkontinenzVersorgung)
	{
		super(pInkontinenzVersorgung);
	}

	@Override
	public Object clone()
	{
		return new InkontinenzVersorgung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// With no right constant, the cast on null selects the StatPflegeRechte constructor
		// overload.
		TableDescription lTable = new TableDescription(INKONTINENZ_VERSORGUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.inkontinenzVersorgung");
		lTable.setAlias("INVS");
		lTable.setCorrespondingClass(InkontinenzVersorgung.class);
		lTable.addColumn(new ColumnDescription(INVS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
