/*
 * Declares the DTA_UEBERGABEN table, alias DTAU, in the area "abrechnung". Each row holds one
 * handover: the Verfahren, the date, the file and the IK of the acceptance point. Unlike
 * DTA_Kostentraeger, no rights object is passed.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;

/**
 * Uebergabe von Rechnungen im Datentraegeraustausch an eine Datenannahmestelle (Datei, Datum, Verfahren).
 */
public class DTA_Uebergabe extends BusinessObject
{
	public static final String DTA_UEBERGABEN = "DTA_UEBERGABEN";
	public static final String DTAU_VERFAHREN = "DTAU_VERFAHREN";
	public static final String DTAU_DATUM = "DTAU_DATUM";
	public static final String DTAU_DATEI = "DTAU_DATEI";
	public static final String DTAU_ANNAHME_IK = "DTAU_ANNAHME_IK";

	public DTA_Uebergabe()
	{
		super();
	}

	public DTA_Uebergabe(Long pId)
	{
		super(pId);
	}

	protected DTA_Uebergabe(DTA_Uebergabe pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new DTA_Uebergabe(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(DTA_UEBERGABEN, (StatPflegeRechte) null, "abrechnung", "onlyItem.dTA_Uebergabe");
		ColumnDescription lColumn = null;
		lTable.setAlias("DTAU");
		lTable.setCorrespondingClass(DTA_Uebergabe.class);
		// Verfahren and Datum carry the flag false; Datei and Annahme-IK carry true. The file
		// column allows up to 254 characters. The IK column has width 9, like the IK columns of
		// DTA_Kostentraeger.
		lColumn = new ColumnDescription(DTAU_VERFAHREN, lTable, false, 2, DTA_Verfahren.class, "label.dtaVerfahren");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(DTAU_DATUM, lTable, false, DanDate.class, "label.datum");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(DTAU_DATEI, lTable, true, 254, String.class, "label.datei");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(DTAU_ANNAHME_IK, lTable, true, 9, String.class, "label.ikNr");
		lTable.addColumn(lColumn);
		return lTable;
	}
}
