/*
 * Keeps, per source table name, the last id that a data transfer has already carried over.
 * queryOrCreate finds the row for a table name on a given connection, or returns an unsaved one
 * with only the name set. The getter and setter read and update the stored last id.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

import java.util.ArrayList;

/**
 * Stand einer Datenuebernahme (Portierung) je Tabelle: die zuletzt uebernommene Id.
 */
public class PortingProtokoll extends BusinessObject
{
	public static final String PORTING_PROTOKOLL = "PORTING_PROTOKOLL";
	public static final String PORT_TABELLE = "PORT_TABELLE";
	public static final String PORT_LAST_ID = "PORT_LAST_ID";

	public PortingProtokoll()
	{
		super();
	}

	public PortingProtokoll(Long pId)
	{
		super(pId);
	}

	protected PortingProtokoll(PortingProtokoll pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new PortingProtokoll(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PORTING_PROTOKOLL, (StatPflegeRechte) null, "stammdaten", "onlyItem.portingProtokoll");
		lTable.setAlias("PORT");
		lTable.setCorrespondingClass(PortingProtokoll.class);
		lTable.setInReportAnzeigen(false);
		lTable.setCopyWithMandant(false);
		lTable.addColumn(new ColumnDescription(PORT_TABELLE, lTable, false, 30, String.class, true));
		lTable.addColumn(new ColumnDescription(PORT_LAST_ID, lTable, true, 15, Long.class, true));
		return lTable;
	}

	public Long getLastIdPorted()
	{
		return (Long) getValue(PORT_LAST_ID);
	}

	public void setLastIdPorted(Long pWert)
	{
		setValue(PORT_LAST_ID, pWert);
	}
	/** Das Protokoll der Tabelle in der Zieldatenbank; ohne eines ein neues (noch nicht gespeichertes). */

	public static PortingProtokoll queryOrCreate(String pTabelle, DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(PortingProtokoll.class);
		// The name is matched through the PORT_TABELLE column description and the given
		// connection's formatter, so the lookup runs against that connection's database.
		lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereString(BusinessObject.getTableDescription(PortingProtokoll.class).getColumn(PORT_TABELLE), pTabelle));
		ArrayList<PortingProtokoll> lListe = lQuery.executeQuery(pDanConnection);
		if (!lListe.isEmpty())
		{
			// No order is set, so if several rows share a table name the database decides which
			// one is returned.
			return lListe.get(0);
		}
		// The new object is not saved here; the caller must store it. This method sets only the
		// table name, not the last id.
		PortingProtokoll lProtokoll = new PortingProtokoll();
		lProtokoll.setValue(PORT_TABELLE, pTabelle);
		return lProtokoll;
	}
}
