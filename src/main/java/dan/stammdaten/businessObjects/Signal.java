/*
 * Describes the SIGNAL table, a catalogue of signals identified by a single description column of
 * width 60.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Signal (Hinweis), das fuer Bewohner bestellt werden kann.
 */
public class Signal extends BusinessObject
{
	public static final String SIGNAL = "SIGNAL";
	public static final String SIGN_BEZEICHNUNG = "SIGN_BEZEICHNUNG";

	public Signal()
	{
		super();
	}

	public Signal(Long pId)
	{
		super(pId);
	}

	protected Signal(Signal pSignal)
	{
		super(pSignal);
	}

	@Override
	public Object clone()
	{
		return new Signal(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The table belongs to the "bewohner" group and carries no access right.
		TableDescription lTable = new TableDescription(SIGNAL, (StatPflegeRechte) null, "bewohner", "onlyItem.signal");
		lTable.setAlias("SIGN");
		lTable.setCorrespondingClass(Signal.class);
		lTable.addColumn(new ColumnDescription(SIGN_BEZEICHNUNG, lTable, false, 60, String.class, true));
		return lTable;
	}
}
