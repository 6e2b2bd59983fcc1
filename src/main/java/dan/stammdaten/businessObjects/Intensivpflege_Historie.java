/*
 * Records a period of intensive care for a Bewohner. getTableDescription declares
 * INTENSIVPFLEGE_HIST under TAB_BEWOHNER_LEISTUNGEN_PLANUNG_INTENSIVPFLEGE, with the resident link
 * and a from/to date pair, and two getters return those dates as DanDate. The column layout
 * repeats the pattern of FachleistungGenehmigt: false as third argument for the start date, true
 * for the end date.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Zeitraum, in dem ein Bewohner Intensivpflege erhaelt.
 */
public class Intensivpflege_Historie extends BusinessObject
{
	public static final String INTENSIVPFLEGE_HIST = "INTENSIVPFLEGE_HIST";
	public static final String IPHI_PERSCLIENT_ID = "IPHI_PERSCLIENT_ID";
	public static final String IPHI_GUELTIG_VON = "IPHI_GUELTIG_VON";
	public static final String IPHI_GUELTIG_BIS = "IPHI_GUELTIG_BIS";

	public Intensivpflege_Historie()
	{
		super();
	}

	public Intensivpflege_Historie(Long pId)
	{
		super(pId);
	}

	protected Intensivpflege_Historie(Intensivpflege_Historie pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Intensivpflege_Historie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(INTENSIVPFLEGE_HIST, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN_PLANUNG_INTENSIVPFLEGE, "bewohner", "onlyItem.intensivpflege_Historie");
		ColumnDescription lColumn = null;
		lTable.setAlias("IPHI");
		lTable.setCorrespondingClass(Intensivpflege_Historie.class);
		lColumn = new ColumnDescription(IPHI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(IPHI_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(IPHI_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis");
		lTable.addColumn(lColumn);
		return lTable;
	}

	public DanDate getGueltigVon()
	{
		// Casts straight to DanDate, so it returns null when the column holds no value; callers
		// comparing periods must handle that case.
		return (DanDate) getValue(IPHI_GUELTIG_VON);
	}

	public DanDate getGueltigBis()
	{
		// Like getGueltigVon, this returns null when no end date is held, and a null end must be
		// handled before any date comparison.
		return (DanDate) getValue(IPHI_GUELTIG_BIS);
	}
}
