/*
 * Describes the SCHWELLEN_PARAMETER table, which stores per resident a pair of columns for each
 * vital sign. Each pair has an _N and an _H column, which the class comment calls the lower and
 * upper bound. getTableDescription declares the resident reference plus twelve pairs, twenty-four
 * threshold columns in all. Measures kept as whole numbers use Long columns. Measures needing a
 * fraction use Double columns limited to one decimal place.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Schwellenwerte (N = unten, H = oben) der Vitalwerte eines Bewohners; die Spalten nennen
 * die Vitalwert-Filter in Person (getSchwellenwertColumns).
 */
public class SchwellenParameter extends BusinessObject
{
	public static final String SCHWELLEN_PARAMETER = "SCHWELLEN_PARAMETER";
	public static final String SCHW_PERSCLIENT_ID = "SCHW_PERSCLIENT_ID";
	/**
	 * Blood pressure has two pairs of thresholds, one for its HIGH value and one for its LOW
	 * value.
	 */
	public static final String SCHW_BLUTD_HIGH_N = "SCHW_BLUTD_HIGH_N";
	public static final String SCHW_BLUTD_HIGH_H = "SCHW_BLUTD_HIGH_H";
	public static final String SCHW_BLUTD_LOW_N = "SCHW_BLUTD_LOW_N";
	public static final String SCHW_BLUTD_LOW_H = "SCHW_BLUTD_LOW_H";
	public static final String SCHW_PULS_N = "SCHW_PULS_N";
	public static final String SCHW_PULS_H = "SCHW_PULS_H";
	public static final String SCHW_TEMPERATUR_N = "SCHW_TEMPERATUR_N";
	public static final String SCHW_TEMPERATUR_H = "SCHW_TEMPERATUR_H";
	public static final String SCHW_GEWICHT_N = "SCHW_GEWICHT_N";
	public static final String SCHW_GEWICHT_H = "SCHW_GEWICHT_H";
	public static final String SCHW_BMI_N = "SCHW_BMI_N";
	public static final String SCHW_BMI_H = "SCHW_BMI_H";
	/**
	 * Blood sugar appears twice, as a MG pair and a MMOL pair, so each unit keeps its own bounds.
	 */
	public static final String SCHW_BLUTZ_MG_N = "SCHW_BLUTZ_MG_N";
	public static final String SCHW_BLUTZ_MG_H = "SCHW_BLUTZ_MG_H";
	public static final String SCHW_BLUTZ_MMOL_N = "SCHW_BLUTZ_MMOL_N";
	public static final String SCHW_BLUTZ_MMOL_H = "SCHW_BLUTZ_MMOL_H";
	public static final String SCHW_URIN_N = "SCHW_URIN_N";
	public static final String SCHW_URIN_H = "SCHW_URIN_H";
	public static final String SCHW_QUICKWERT_N = "SCHW_QUICKWERT_N";
	public static final String SCHW_QUICKWERT_H = "SCHW_QUICKWERT_H";
	public static final String SCHW_SAUERS_SAETTIG_N = "SCHW_SAUERS_SAETTIG_N";
	public static final String SCHW_SAUERS_SAETTIG_H = "SCHW_SAUERS_SAETTIG_H";
	public static final String SCHW_ATEMFREQUENZ_N = "SCHW_ATEMFREQUENZ_N";
	public static final String SCHW_ATEMFREQUENZ_H = "SCHW_ATEMFREQUENZ_H";

	public SchwellenParameter()
	{
		super();
	}

	public SchwellenParameter(Long pId)
	{
		super(pId);
	}

	protected SchwellenParameter(SchwellenParameter pSchwellenParameter)
	{
		super(pSchwellenParameter);
	}

	@Override
	public Object clone()
	{
		return new SchwellenParameter(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(SCHWELLEN_PARAMETER, (StatPflegeRechte) null, "pflegedok", "onlyItem.schwellenParameter");
		// lColumn is reused for every Double column so that each one can receive
		// setNumberOfDecimals(1) before it is added to the table.
		ColumnDescription lColumn = null;
		lTable.setAlias("SCHW");
		lTable.setCorrespondingClass(SchwellenParameter.class);
		lTable.addColumn(new ColumnDescription(SCHW_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// The pressure and pulse thresholds are Long columns of width 3, all created with true as
		// the third argument, unlike the resident column.
		lTable.addColumn(new ColumnDescription(SCHW_BLUTD_HIGH_N, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_BLUTD_HIGH_H, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_BLUTD_LOW_N, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_BLUTD_LOW_H, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_PULS_N, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_PULS_H, lTable, true, 3, Long.class, true));
		// Temperature, BMI and the MMOL blood-sugar values use width 2, and weight uses width 3;
		// all of these keep one decimal place.
		lColumn = new ColumnDescription(SCHW_TEMPERATUR_N, lTable, true, 2, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(SCHW_TEMPERATUR_H, lTable, true, 2, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(SCHW_GEWICHT_N, lTable, true, 3, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(SCHW_GEWICHT_H, lTable, true, 3, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(SCHW_BMI_N, lTable, true, 2, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(SCHW_BMI_H, lTable, true, 2, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		// The MG blood-sugar pair is Long, while the MMOL pair below is Double with one decimal.
		lTable.addColumn(new ColumnDescription(SCHW_BLUTZ_MG_N, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_BLUTZ_MG_H, lTable, true, 3, Long.class, true));
		lColumn = new ColumnDescription(SCHW_BLUTZ_MMOL_N, lTable, true, 2, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(SCHW_BLUTZ_MMOL_H, lTable, true, 2, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		// The urine pair is the only one declared with width 4.
		lTable.addColumn(new ColumnDescription(SCHW_URIN_N, lTable, true, 4, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_URIN_H, lTable, true, 4, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_QUICKWERT_N, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_QUICKWERT_H, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_SAUERS_SAETTIG_N, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_SAUERS_SAETTIG_H, lTable, true, 3, Long.class, true));
		// The breathing-rate pair closes the list, giving twelve _N/_H pairs in total.
		lTable.addColumn(new ColumnDescription(SCHW_ATEMFREQUENZ_N, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(SCHW_ATEMFREQUENZ_H, lTable, true, 3, Long.class, true));
		return lTable;
	}
}
