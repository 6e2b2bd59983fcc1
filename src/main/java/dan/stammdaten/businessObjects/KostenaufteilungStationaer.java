/*
 * Describes one payer's share of a resident's home costs for a period, stored in
 * KOSTENAUFTEILUNGEN_STAT. getTableDescription builds the metadata that the generic BusinessObject
 * layer uses to map the table: alias KOAS, an index on the resident id, and the columns with their
 * types, lengths and label keys. Instances hold their values by column name. Only the end date and
 * the sort number have typed getters here; all other columns are reached through getValue with the
 * constants below.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Prozentsatz;

/**
 * Zeile der Kostenaufteilung eines Bewohners (stationaer): welcher Kostentraeger in einem Zeitraum
 * welchen Anteil (Typ, ggf. Budget, Prozentsatz) der Heimkosten traegt.
 */
public class KostenaufteilungStationaer extends BusinessObject
{
	/**
	 * Table and column names are kept as constants because the same strings serve both as metadata
	 * names and as keys for getValue.
	 */
	public static final String KOSTENAUFTEILUNGEN_STAT = "KOSTENAUFTEILUNGEN_STAT";
	public static final String KOAS_PERSCLIENT_ID = "KOAS_PERSCLIENT_ID";
	public static final String KOAS_PERSEMPF_ID = "KOAS_PERSEMPF_ID";
	public static final String KOAS_KOSTENTRAEGER = "KOAS_KOSTENTRAEGER";
	public static final String KOAS_GUELTIG_VON = "KOAS_GUELTIG_VON";
	public static final String KOAS_GUELTIG_BIS = "KOAS_GUELTIG_BIS";
	public static final String KOAS_TYP = "KOAS_TYP";
	public static final String KOAS_BUDG_ID = "KOAS_BUDG_ID";
	public static final String KOAS_ANTEIL = "KOAS_ANTEIL";
	public static final String KOAS_ANTEIL_BEZEICHNUNG = "KOAS_ANTEIL_BEZEICHNUNG";
	public static final String KOAS_SORTIER_NR = "KOAS_SORTIER_NR";

	public KostenaufteilungStationaer()
	{
		super();
	}

	public KostenaufteilungStationaer(Long pId)
	{
		super(pId);
	}

	protected KostenaufteilungStationaer(KostenaufteilungStationaer pZeile)
	{
		super(pZeile);
	}

	@Override
	public Object clone()
	{
		// Going through the protected copy constructor gives a clone whose runtime type stays
		// KostenaufteilungStationaer.
		return new KostenaufteilungStationaer(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(KOSTENAUFTEILUNGEN_STAT, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "bewohner", "onlyItem.kostenaufteilungStationaer");
		ColumnDescription lColumn = null;
		lTable.setAlias("KOAS");
		lTable.setCorrespondingClass(KostenaufteilungStationaer.class);
		// The index covers only the resident column, which supports reading all share rows of one
		// resident.
		IndexDescription lIndex = new IndexDescription("KOAS_CLIENT_IND");
		lIndex.addColumnName(KOAS_PERSCLIENT_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(KOAS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(KOAS_PERSEMPF_ID, lTable, false, 15, Person.class, "label.kostentraeger"));
		lTable.addColumn(new ColumnDescription(KOAS_KOSTENTRAEGER, lTable, false, 2, KostentraegerArt.class, "label.kostentraegerart"));
		lTable.addColumn(new ColumnDescription(KOAS_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(KOAS_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		lTable.addColumn(new ColumnDescription(KOAS_TYP, lTable, true, 2, BudgetKennzeichen.class, "label.typ"));
		lTable.addColumn(new ColumnDescription(KOAS_BUDG_ID, lTable, true, 15, Budget.class, "label.budget"));
		// The share column is held in lColumn so its two decimal places can be set before it is
		// added.
		lColumn = new ColumnDescription(KOAS_ANTEIL, lTable, true, 3, Prozentsatz.class, "label.anteil");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(KOAS_ANTEIL_BEZEICHNUNG, lTable, true, 254, String.class, "label.bezeichnung"));
		// Unlike the other columns, the sort number gets a boolean instead of a label key.
		lTable.addColumn(new ColumnDescription(KOAS_SORTIER_NR, lTable, true, 5, Long.class, false));
		return lTable;
	}

	public DanDate getBis()
	{
		// Returns null when no end date is stored, since the cast passes null through.
		return (DanDate) getValue(KOAS_GUELTIG_BIS);
	}

	public Long getSortierNr()
	{
		return (Long) getValue(KOAS_SORTIER_NR);
	}
}
