/*
 * Maps one collected value of a quality-indicator field to QI_VARIABLEN. Each row belongs to a
 * QIErhebung, optionally to a resident, and holds a field type and a text value of up to 4000
 * characters. QIErhebung reads the rows without a resident as its start register and groups them
 * by getFeldTyp.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.versions.qi.QIFeldTyp;

/**
 * Erhobener Wert eines Feldes der Qualitaetsindikatoren-Erhebung, je Bewohner oder (ohne Bewohner)
 * als Angabe der Einrichtung im Start-Register.
 */
public class QIVariable extends BusinessObject
{
	public static final String QI_VARIABLEN = "QI_VARIABLEN";
	public static final String QVAR_QERH_ID = "QVAR_QERH_ID";
	public static final String QVAR_PERSCLIENT_ID = "QVAR_PERSCLIENT_ID";
	public static final String QVAR_FELDTYP = "QVAR_FELDTYP";
	public static final String QVAR_WERT = "QVAR_WERT";

	public QIVariable()
	{
		super();
	}

	public QIVariable(Long pId)
	{
		super(pId);
	}

	protected QIVariable(QIVariable pVariable)
	{
		super(pVariable);
	}

	@Override
	public Object clone()
	{
		return new QIVariable(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(QI_VARIABLEN, (StatPflegeRechte) null, "qualitaetsindikatoren", "onlyItem.qiVariable");
		lTable.setAlias("QVAR");
		lTable.setCorrespondingClass(QIVariable.class);
		// Indexes the survey reference that the start-register query in QIErhebung filters on.
		IndexDescription lIndex = new IndexDescription("QVAR_QERH_IND");
		lIndex.addColumnName(QVAR_QERH_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(QVAR_QERH_ID, lTable, false, 15, QIErhebung.class, true));
		// Nullable: a missing resident marks a value that belongs to the facility rather than to a
		// person.
		lTable.addColumn(new ColumnDescription(QVAR_PERSCLIENT_ID, lTable, true, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(QVAR_FELDTYP, lTable, false, 6, QIFeldTyp.class, "label.feldtyp"));
		lTable.addColumn(new ColumnDescription(QVAR_WERT, lTable, true, 4000, String.class, "label.wert"));
		return lTable;
	}

	/**
	 * Used as the grouping key in QIErhebung.queryMetaDatenStartRegister.
	 */
	public QIFeldTyp getFeldTyp()
	{
		return (QIFeldTyp) getValue(QVAR_FELDTYP);
	}
}
