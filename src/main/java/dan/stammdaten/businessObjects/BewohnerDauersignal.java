/*
 * Describes CLIENT_DAUERSIGNAL, alias CLDA, which links a Bewohner to a Dauersignal with a start
 * and an end of validity. Only the metadata is built here, and values are read through the
 * inherited getValue using the column constants.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Dauersignal eines Bewohners mit Gueltigkeitszeitraum (minutengenau).
 */
public class BewohnerDauersignal extends BusinessObject
{
	public static final String CLIENT_DAUERSIGNAL = "CLIENT_DAUERSIGNAL";
	public static final String CLDA_PERSCLIENT_ID = "CLDA_PERSCLIENT_ID";
	public static final String CLDA_DAUERSIGN_ID = "CLDA_DAUERSIGN_ID";
	public static final String CLDA_GUELTIG_VON = "CLDA_GUELTIG_VON";
	public static final String CLDA_GUELTIG_BIS = "CLDA_GUELTIG_BIS";

	public BewohnerDauersignal()
	{
		super();
	}

	public BewohnerDauersignal(Long pId)
	{
		super(pId);
	}

	protected BewohnerDauersignal(BewohnerDauersignal pBewohnerDauersignal)
	{
		super(pBewohnerDauersignal);
	}

	@Override
	public Object clone()
	{
		return new BewohnerDauersignal(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_DAUERSIGNAL, (StatPflegeRechte) null, "bewohner", "onlyItem.bewohnerDauersignal");
		// lColumn is reused for both date columns, because each needs a setter call before it is
		// added.
		ColumnDescription lColumn = null;
		lTable.setAlias("CLDA");
		lTable.setCorrespondingClass(BewohnerDauersignal.class);
		lTable.addColumn(new ColumnDescription(CLDA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(CLDA_DAUERSIGN_ID, lTable, false, 15, Dauersignal.class, true));
		// Both validity columns call setZeitSpeichern(true), which Bettenbelegung's date columns
		// do not. The end column differs from the start only in its third constructor argument.
		lColumn = new ColumnDescription(CLDA_GUELTIG_VON, lTable, false, DanDate.class, true);
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(CLDA_GUELTIG_BIS, lTable, true, DanDate.class, true);
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
