/*
 * Maps the VITALWERTE table: each row holds one set of measurements for a resident, referenced
 * through VITA_PERSCLIENT_ID. Every measurement column can be left empty. Counts such as pressure,
 * pulse and height are Long; temperature, weight, BMI and blood sugar in mmol are Double with one
 * decimal; consciousness and weight loss are text. The class reads and writes no values itself; it
 * only declares the columns. getRechteBMI supplies the rights that decide whether the BMI column
 * is visible.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;

import java.util.ArrayList;

/**
 * Gemessene Vitalwerte eines Bewohners; die Spalten nennen die Vitalwert-Filter in Person.
 */
public class Vitalwert extends BusinessObject
{
	/**
	 * Table and column names; other code refers to the measurements through these constants.
	 */
	public static final String VITALWERTE = "VITALWERTE";
	public static final String VITA_PERSCLIENT_ID = "VITA_PERSCLIENT_ID";
	public static final String VITA_BLUTD_HIGH = "VITA_BLUTD_HIGH";
	public static final String VITA_BLUTD_LOW = "VITA_BLUTD_LOW";
	public static final String VITA_PULS = "VITA_PULS";
	public static final String VITA_TEMPERATUR = "VITA_TEMPERATUR";
	public static final String VITA_GEWICHT = "VITA_GEWICHT";
	public static final String VITA_GROESSE = "VITA_GROESSE";
	public static final String VITA_BMI = "VITA_BMI";
	/**
	 * Blood sugar has two separate columns, mg as a whole number and mmol with one decimal, and
	 * neither is derived from the other here.
	 */
	public static final String VITA_BLUTZ_MG = "VITA_BLUTZ_MG";
	public static final String VITA_BLUTZ_MMOL = "VITA_BLUTZ_MMOL";
	public static final String VITA_URIN = "VITA_URIN";
	public static final String VITA_QUICKWERT = "VITA_QUICKWERT";
	public static final String VITA_SAUERS_SAETTIG = "VITA_SAUERS_SAETTIG";
	public static final String VITA_ATEMFREQUENZ = "VITA_ATEMFREQUENZ";
	public static final String VITA_BEWUSSTSEIN = "VITA_BEWUSSTSEIN";
	public static final String VITA_GEW_VERLUST = "VITA_GEW_VERLUST";

	public Vitalwert()
	{
		super();
	}

	public Vitalwert(Long pId)
	{
		super(pId);
	}

	protected Vitalwert(Vitalwert pVitalwert)
	{
		super(pVitalwert);
	}

	@Override
	public Object clone()
	{
		return new Vitalwert(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(VITALWERTE, (StatPflegeRechte) null, "pflegedok", "onlyItem.vitalwert");
		ColumnDescription lColumn = null;
		lTable.setAlias("VITA");
		lTable.setCorrespondingClass(Vitalwert.class);
		// The resident reference is the only column here that passes false as the third
		// constructor argument; all the measurement columns pass true.
		lTable.addColumn(new ColumnDescription(VITA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(VITA_BLUTD_HIGH, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(VITA_BLUTD_LOW, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(VITA_PULS, lTable, true, 3, Long.class, true));
		// From here on, each Double column gets one decimal place through setNumberOfDecimals
		// before it is added.
		lColumn = new ColumnDescription(VITA_TEMPERATUR, lTable, true, 2, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(VITA_GEWICHT, lTable, true, 3, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(VITA_GROESSE, lTable, true, 3, Long.class, true));
		lColumn = new ColumnDescription(VITA_BMI, lTable, true, 2, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(VITA_BLUTZ_MG, lTable, true, 3, Long.class, true));
		lColumn = new ColumnDescription(VITA_BLUTZ_MMOL, lTable, true, 2, Double.class, true);
		lColumn.setNumberOfDecimals(1);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(VITA_URIN, lTable, true, 4, Long.class, true));
		lTable.addColumn(new ColumnDescription(VITA_QUICKWERT, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(VITA_SAUERS_SAETTIG, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(VITA_ATEMFREQUENZ, lTable, true, 3, Long.class, true));
		// The last two columns are free text, of up to 50 and 254 characters.
		lTable.addColumn(new ColumnDescription(VITA_BEWUSSTSEIN, lTable, true, 50, String.class, true));
		lTable.addColumn(new ColumnDescription(VITA_GEW_VERLUST, lTable, true, 254, String.class, true));
		return lTable;
	}

	/** Der BMI wird aus Gewicht und Groesse berechnet: er ist sichtbar, wenn einer dieser Werte sichtbar ist. */
	public static ArrayList<DanUserAuthorization> getRechteBMI()
	{
		// A new list is built on every call, so a caller can change it without affecting later
		// calls.
		ArrayList<DanUserAuthorization> lRechte = new ArrayList<>();
		// Weight comes first and height second; both rights are returned, and either one makes the
		// BMI visible.
		lRechte.add(StatPflegeRechte.TAB_VITALWERTE_GEWICHT);
		lRechte.add(StatPflegeRechte.TAB_VITALWERTE_GROESSE);
		return lRechte;
	}
}
