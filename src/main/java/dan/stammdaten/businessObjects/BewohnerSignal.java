/*
 * Describes CLIENT_SIGNAL, alias CLSI, which links a Bewohner to a Signal. getSignal returns the
 * linked Signal object.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Fuer einen Bewohner bestelltes Signal.
 */
public class BewohnerSignal extends BusinessObject
{
	public static final String CLIENT_SIGNAL = "CLIENT_SIGNAL";
	public static final String CLSI_PERSCLIENT_ID = "CLSI_PERSCLIENT_ID";
	public static final String CLSI_SIGN_ID = "CLSI_SIGN_ID";

	public BewohnerSignal()
	{
		super();
	}

	public BewohnerSignal(Long pId)
	{
		super(pId);
	}

	protected BewohnerSignal(BewohnerSignal pBewohnerSignal)
	{
		super(pBewohnerSignal);
	}

	@Override
	public Object clone()
	{
		return new BewohnerSignal(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_SIGNAL, (StatPflegeRechte) null, "bewohner", "onlyItem.bewohnerSignal");
		lTable.setAlias("CLSI");
		lTable.setCorrespondingClass(BewohnerSignal.class);
		lTable.addColumn(new ColumnDescription(CLSI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// The signal column is a 15-wide reference to Signal, so its stored value comes back as a
		// Signal instance.
		lTable.addColumn(new ColumnDescription(CLSI_SIGN_ID, lTable, false, 15, Signal.class, true));
		return lTable;
	}

	public Signal getSignal()
	{
		// The cast relies on the CLSI_SIGN_ID column being declared with Signal.class in
		// getTableDescription.
		return (Signal) getValue(CLSI_SIGN_ID);
	}
}
