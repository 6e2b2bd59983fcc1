/*
 * Holds a tenant's register settings for the care documentation as two bit-set columns.
 * getTableDescription declares both columns as DanBit, and the two getters cast the stored values
 * back to DanBit. queryPflegedokuTabs loads the row for a given Mandant over a connection the
 * caller passes in.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanBit;

import java.util.ArrayList;

/**
 * Register der Pflegedokumentation eines Mandanten: die vorbelegten und die Pflicht-Register (als Bits).
 */
public class Pflegedoku_Tabs extends BusinessObject
{
	public static final String PFLEGEDOKU_TABS = "PFLEGEDOKU_TABS";
	public static final String PDTA_REGISTER_BIT = "PDTA_REGISTER_BIT";
	public static final String PDTA_PFLICHT_BIT = "PDTA_PFLICHT_BIT";

	public Pflegedoku_Tabs()
	{
		super();
	}

	public Pflegedoku_Tabs(Long pId)
	{
		super(pId);
	}

	protected Pflegedoku_Tabs(Pflegedoku_Tabs pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Pflegedoku_Tabs(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PFLEGEDOKU_TABS, (StatPflegeRechte) null, "pflegedok", "onlyItem.pflegedokuTabs");
		lTable.setAlias("PDTA");
		lTable.setCorrespondingClass(Pflegedoku_Tabs.class);
		// Both bit columns use DanBit as their value type. That is what lets the getters below
		// cast the getValue results to DanBit.
		lTable.addColumn(new ColumnDescription(PDTA_REGISTER_BIT, lTable, true, 15, DanBit.class, true));
		lTable.addColumn(new ColumnDescription(PDTA_PFLICHT_BIT, lTable, true, 15, DanBit.class, true));
		return lTable;
	}

	public DanBit getPflegeDokuRegisterBit()
	{
		return (DanBit) getValue(PDTA_REGISTER_BIT);
	}

	public DanBit getPflegeDokuRegisterPflichtBit()
	{
		return (DanBit) getValue(PDTA_PFLICHT_BIT);
	}
	/** Die Register-Einstellung des Mandanten; null, wenn er keine hat. */

	public static Pflegedoku_Tabs queryPflegedokuTabs(Mandant pMandant, DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Pflegedoku_Tabs.class);
		// The tenant filter is built by the formatter of the given connection, so it is phrased
		// for that connection's database rather than for the shared default format.
		lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereMandant(Pflegedoku_Tabs.class, pMandant, pDanConnection));
		ArrayList<Pflegedoku_Tabs> lListe = lQuery.executeQuery(pDanConnection);
		// No order is set, so if a tenant has several rows the database decides which one comes
		// first. An empty result gives null, and callers must handle that.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
