/*
 * Maps the SGBXI_45A_HIST table, in which each row ties a resident (Bewohner) to a validity period
 * running from XI45_GUELTIG_VON to XI45_GUELTIG_BIS. getTableDescription builds the column
 * metadata under the alias XI45. The two getters read the dates from the inherited value store.
 * queryAktuelle45bHistorie uses the same columns to find the period that covers the present moment
 * for one resident.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import java.util.ArrayList;

/**
 * Zeitraum mit erheblich eingeschraenkter Alltagskompetenz eines Bewohners (§45a SGB XI).
 */
public class SGBXI_45A_Historie extends BusinessObject
{
	public static final String SGBXI_45A_HIST = "SGBXI_45A_HIST";
	public static final String XI45_PERSCLIENT_ID = "XI45_PERSCLIENT_ID";
	public static final String XI45_GUELTIG_VON = "XI45_GUELTIG_VON";
	public static final String XI45_GUELTIG_BIS = "XI45_GUELTIG_BIS";

	public SGBXI_45A_Historie()
	{
		super();
	}

	public SGBXI_45A_Historie(Long pId)
	{
		super(pId);
	}

	protected SGBXI_45A_Historie(SGBXI_45A_Historie pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new SGBXI_45A_Historie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The table is guarded by the TAB_BEWOHNER_PERS_DATEN right and filed under the "bewohner"
		// group.
		TableDescription lTable = new TableDescription(SGBXI_45A_HIST, StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN, "bewohner", "onlyItem.sGBXI_45A_Historie");
		ColumnDescription lColumn = null;
		lTable.setAlias("XI45");
		lTable.setCorrespondingClass(SGBXI_45A_Historie.class);
		// The resident reference is declared with width 15 and typed as Bewohner.
		lColumn = new ColumnDescription(XI45_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(XI45_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon");
		lTable.addColumn(lColumn);
		// Unlike the start date, the end date column is created with true as its third constructor
		// argument.
		lColumn = new ColumnDescription(XI45_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis");
		lTable.addColumn(lColumn);
		return lTable;
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(XI45_GUELTIG_VON);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(XI45_GUELTIG_BIS);
	}

	/** Die heute gueltige Historie des Bewohners oder null. */
	public static SGBXI_45A_Historie queryAktuelle45bHistorie(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
	{
		// The current time from Uhr serves as both ends of the range, so the between-clause
		// matches only periods that contain this single instant.
		DanDate lHeute = dan.util.Uhr.getTime();
		QueryDefinition lQuery = new QueryDefinition(SGBXI_45A_Historie.class);
		lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(XI45_PERSCLIENT_ID, pBewohner) + " AND "
						+ pDanConnection.getDatabaseFormatter().formatWhereDateTimeBetween(SGBXI_45A_Historie.class, XI45_GUELTIG_VON, XI45_GUELTIG_BIS, lHeute, lHeute, false, true));
		// Sorting by start date in descending order puts the latest-starting period first when
		// several periods cover today, and that is the one returned.
		lQuery.setOrderByClause(" ORDER BY " + XI45_GUELTIG_VON + " DESC");
		ArrayList<SGBXI_45A_Historie> lListe = lQuery.executeQuery(pDanConnection);
		// No matching row yields null rather than an exception.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
