/*
 * Describes one record of a service given to a resident, under the alias LENA. Each record holds
 * the Bewohner, the Leistung and a date that also keeps its time. getTableDescription builds the
 * layout. getLeistung and getDatum read the stored values back by column name and cast them.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Einzelnachweis einer erbrachten Leistung bei einem Bewohner (Datum und Uhrzeit).
 */
public class Leistungsnachweis extends BusinessObject
{
	public static final String LEISTUNGSNACHWEISE = "LEISTUNGSNACHWEISE";
	public static final String LENA_PERSCLIENT_ID = "LENA_PERSCLIENT_ID";
	public static final String LENA_LEIS_ID = "LENA_LEIS_ID";
	public static final String LENA_DATUM = "LENA_DATUM";

	public Leistungsnachweis()
	{
		super();
	}

	public Leistungsnachweis(Long pId)
	{
		super(pId);
	}

	protected Leistungsnachweis(Leistungsnachweis pNachweis)
	{
		super(pNachweis);
	}

	@Override
	public Object clone()
	{
		return new Leistungsnachweis(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(LEISTUNGSNACHWEISE, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGSNACHWEIS, "bewohner", "onlyItem.leistungsnachweis");
		lTable.setAlias("LENA");
		lTable.setCorrespondingClass(Leistungsnachweis.class);
		// Index LENA_CLIENT_IND covers only the resident column, so a database lookup of all
		// records for one resident can use it.
		IndexDescription lIndex = new IndexDescription("LENA_CLIENT_IND");
		lIndex.addColumnName(LENA_PERSCLIENT_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(LENA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(LENA_LEIS_ID, lTable, false, 15, Leistung.class, "label.leistung"));
		ColumnDescription lColumn = new ColumnDescription(LENA_DATUM, lTable, false, DanDate.class, "label.datum");
		// Turns on storing the time together with the date for LENA_DATUM. The other columns keep
		// their default settings.
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public Leistung getLeistung()
	{
		// Casts the raw column value, so a column with no value gives null.
		return (Leistung) getValue(LENA_LEIS_ID);
	}

	public DanDate getDatum()
	{
		return (DanDate) getValue(LENA_DATUM);
	}
}
