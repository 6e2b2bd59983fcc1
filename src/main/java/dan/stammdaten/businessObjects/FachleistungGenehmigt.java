/*
 * Describes an approved service for a Bewohner over a validity period. getTableDescription builds
 * FACHLEISTUNG_GENEHMIGT under the right TAB_BEWOHNER_LEISTUNGEN, with a Bewohner link, a Leistung
 * link and from/to dates. The class adds no accessors, so values are read and written through the
 * inherited getValue and setValue with the column constants.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Vom Kostentraeger genehmigte Fachleistung eines Bewohners in einem Zeitraum.
 */
public class FachleistungGenehmigt extends BusinessObject
{
	public static final String FACHLEISTUNG_GENEHMIGT = "FACHLEISTUNG_GENEHMIGT";
	public static final String FAGE_PERSCLIENT_ID = "FAGE_PERSCLIENT_ID";
	public static final String FAGE_LEIS_ID = "FAGE_LEIS_ID";
	public static final String FAGE_GUELTIG_VON = "FAGE_GUELTIG_VON";
	public static final String FAGE_GUELTIG_BIS = "FAGE_GUELTIG_BIS";

	public FachleistungGenehmigt()
	{
		super();
	}

	public FachleistungGenehmigt(Long pId)
	{
		super(pId);
	}

	protected FachleistungGenehmigt(FachleistungGenehmigt pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new FachleistungGenehmigt(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(FACHLEISTUNG_GENEHMIGT, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "bewohner", "onlyItem.fachleistungGenehmigt");
		// One ColumnDescription variable is reused for every column. Each instance is added to the
		// table before the variable is reassigned, so all four columns reach the table.
		ColumnDescription lColumn = null;
		lTable.setAlias("FAGE");
		lTable.setCorrespondingClass(FachleistungGenehmigt.class);
		lColumn = new ColumnDescription(FAGE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(FAGE_LEIS_ID, lTable, false, 15, Leistung.class, "label.leistung");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(FAGE_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon");
		lTable.addColumn(lColumn);
		// The end date is declared with true as third argument where the start date has false, and
		// both carry their own label keys.
		lColumn = new ColumnDescription(FAGE_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis");
		lTable.addColumn(lColumn);
		return lTable;
	}
}
