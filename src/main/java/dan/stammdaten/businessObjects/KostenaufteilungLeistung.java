/*
 * Describes how one service of a Bewohner is split onto a payer for a period. getTableDescription
 * declares KOSTENAUFTEILUNGEN_LEIS under TAB_BEWOHNER_LEISTUNGEN, with links to the Bewohner, the
 * Leistung and the invoice recipient as a Person, plus a KostentraegerArt code, a Prozentsatz
 * share and a from/to date pair. No accessors are defined, so values are read and written through
 * getValue and setValue with these column names.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Prozentsatz;

/**
 * Aufteilung einer Leistung eines Bewohners auf einen Kostentraeger mit Anteil in einem Zeitraum.
 */
public class KostenaufteilungLeistung extends BusinessObject
{
	public static final String KOSTENAUFTEILUNGEN_LEIS = "KOSTENAUFTEILUNGEN_LEIS";
	public static final String KOAL_PERSCLIENT_ID = "KOAL_PERSCLIENT_ID";
	public static final String KOAL_LEIS_ID = "KOAL_LEIS_ID";
	public static final String KOAL_PERSEMPF_ID = "KOAL_PERSEMPF_ID";
	public static final String KOAL_KOSTENTRAEGER = "KOAL_KOSTENTRAEGER";
	public static final String KOAL_ANTEIL = "KOAL_ANTEIL";
	public static final String KOAL_GUELTIG_VON = "KOAL_GUELTIG_VON";
	public static final String KOAL_GUELTIG_BIS = "KOAL_GUELTIG_BIS";

	public KostenaufteilungLeistung()
	{
		super();
	}

	public KostenaufteilungLeistung(Long pId)
	{
		super(pId);
	}

	protected KostenaufteilungLeistung(KostenaufteilungLeistung pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new KostenaufteilungLeistung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(KOSTENAUFTEILUNGEN_LEIS, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "bewohner", "onlyItem.kostenaufteilungLeistung");
		ColumnDescription lColumn = null;
		lTable.setAlias("KOAL");
		lTable.setCorrespondingClass(KostenaufteilungLeistung.class);
		lColumn = new ColumnDescription(KOAL_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(KOAL_LEIS_ID, lTable, false, 15, Leistung.class, "label.leistung");
		lTable.addColumn(lColumn);
		// The recipient is typed as Person, not Bewohner, so it can be any person rather than only
		// the resident linked above.
		lColumn = new ColumnDescription(KOAL_PERSEMPF_ID, lTable, false, 15, Person.class, "label.rechnungsempfaenger");
		lTable.addColumn(lColumn);
		// The payer kind is typed as KostentraegerArt with width 2 and carries its own label key.
		lColumn = new ColumnDescription(KOAL_KOSTENTRAEGER, lTable, false, 2, KostentraegerArt.class, "label.kostentraegerart");
		lTable.addColumn(lColumn);
		// Apart from the end date, the share is the only column here with true as third argument.
		// It is also the only column given a number of decimals.
		lColumn = new ColumnDescription(KOAL_ANTEIL, lTable, true, 3, Prozentsatz.class, "label.anteil");
		// The decimals setting is applied before addColumn, so the column is fully configured when
		// the table receives it.
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(KOAL_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(KOAL_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis");
		lTable.addColumn(lColumn);
		return lTable;
	}
}
