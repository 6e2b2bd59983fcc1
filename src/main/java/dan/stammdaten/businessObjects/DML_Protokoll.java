/*
 * Describes the DML_PROTOKOLL change log table and deletes its old rows.
 * deleteProtokolleAelterAls183Tage limits the delete to the current mandant of the passed
 * connection and returns the count from executeUpdate.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.DeleteDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Aenderungsprotokoll: welche Zeile welcher Tabelle wie geaendert wurde (Zeitpunkt und Benutzer in den Standardspalten).
 */
public class DML_Protokoll extends BusinessObject
{
	public static final String DML_PROTOKOLL = "DML_PROTOKOLL";
	public static final String DMLP_TABELLE = "DMLP_TABELLE";
	public static final String DMLP_ZEILEN_ID = "DMLP_ZEILEN_ID";
	public static final String DMLP_AKTION = "DMLP_AKTION";
	public static final String DMLP_INHALT = "DMLP_INHALT";

	public DML_Protokoll()
	{
		super();
	}

	public DML_Protokoll(Long pId)
	{
		super(pId);
	}

	protected DML_Protokoll(DML_Protokoll pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new DML_Protokoll(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(DML_PROTOKOLL, (StatPflegeRechte) null, "stammdaten", "onlyItem.dmlProtokoll");
		lTable.setAlias("DMLP");
		lTable.setCorrespondingClass(DML_Protokoll.class);
		lTable.setInReportAnzeigen(false);
		lTable.addColumn(new ColumnDescription(DMLP_TABELLE, lTable, false, 30, String.class, true));
		// The changed row's id is kept as a plain Long; the table it belongs to is stored in
		// DMLP_TABELLE.
		lTable.addColumn(new ColumnDescription(DMLP_ZEILEN_ID, lTable, true, 15, Long.class, true));
		lTable.addColumn(new ColumnDescription(DMLP_AKTION, lTable, false, 10, String.class, true));
		lTable.addColumn(new ColumnDescription(DMLP_INHALT, lTable, true, 4000, String.class, true));
		return lTable;
	}
	/** Loescht die Protokolle des aktuellen Mandanten, die aelter als 183 Tage sind. */

	public static int deleteProtokolleAelterAls183Tage(DanConnection pDanConnection) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		// The 183L forces long arithmetic. 183 * 86,400,000 ms = 15,811,200,000, which is above
		// the int maximum of 2,147,483,647 and would overflow without the L. The limit counts back
		// from the current system time.
		DanDate lGrenze = new DanDate(System.currentTimeMillis() - 183L * 24 * 60 * 60 * 1000);
		DeleteDefinition lDelete = new DeleteDefinition(DML_Protokoll.class);
		// "DMLP_TIMESTAMP" is written as a literal and equals the alias plus "_TIMESTAMP", the
		// name BusinessObject uses for the timestamp. Changing the alias therefore means changing
		// it here too. Because of the strict less-than, a row exactly at the limit is kept.
		lDelete.setWhereClause(lFormat.formatWhereCurrentMandant(DML_Protokoll.class, pDanConnection) + " AND " + "DMLP_TIMESTAMP" + " < " + lFormat.formatTimestamp(lGrenze));
		return lDelete.executeUpdate(pDanConnection);
	}
}
