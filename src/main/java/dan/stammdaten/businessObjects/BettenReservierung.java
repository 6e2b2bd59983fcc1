/*
 * Maps the BETTENRESERVIERUNGEN table: a reservation of a bed for a resident, with from/until
 * dates and a cancelled flag. Besides the accessor for the bed, there is one static query. It
 * loads the resident's reservations that are not cancelled, joins each bed and that bed's housing
 * unit, and sorts by start date.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Reservierung eines Betts fuer einen Bewerber von/bis.
 */
public class BettenReservierung extends BusinessObject
{
	public static final String BETTENRESERVIERUNGEN = "BETTENRESERVIERUNGEN";
	public static final String BERE_PERSCLIENT_ID = "BERE_PERSCLIENT_ID";
	public static final String BERE_BETT_ID = "BERE_BETT_ID";
	public static final String BERE_VON = "BERE_VON";
	public static final String BERE_BIS = "BERE_BIS";
	public static final String BERE_STORNIERT_KZ = "BERE_STORNIERT_KZ";

	public BettenReservierung()
	{
		super();
	}

	public BettenReservierung(Long pId)
	{
		super(pId);
	}

	protected BettenReservierung(BettenReservierung pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new BettenReservierung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BETTENRESERVIERUNGEN, (StatPflegeRechte) null, "bewohner", "onlyItem.bettenReservierung");
		ColumnDescription lColumn;
		lTable.setAlias("BERE");
		lTable.setCorrespondingClass(BettenReservierung.class);
		lTable.addColumn(new ColumnDescription(BERE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(BERE_BETT_ID, lTable, false, 15, Bett.class, "label.bett"));
		lTable.addColumn(new ColumnDescription(BERE_VON, lTable, false, DanDate.class, "label.reserviertVon"));
		// The until date is declared with true as its third argument, unlike the from date.
		lTable.addColumn(new ColumnDescription(BERE_BIS, lTable, true, DanDate.class, "label.reserviertBis"));
		lColumn = new ColumnDescription(BERE_STORNIERT_KZ, lTable, false, Boolean.class, true);
		// A new reservation counts as not cancelled unless the flag is set.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public Bett getBett()
	{
		// Returns the bed, fully loaded when the object came from queryReservierungenKomplett.
		return (Bett) getValue(BERE_BETT_ID);
	}
	/** Nicht stornierte Reservierungen des Bewerbers mit Bett und Wohneinheit, die juengste zuerst. */

	public static ArrayList<BettenReservierung> queryReservierungenKomplett(Long pBewohnerId) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(BettenReservierung.class);
		QueryDefinition lBett = new QueryDefinition(Bett.class);
		// The nested join loads the housing unit inside the bed query, so a result row carries bed
		// and unit together.
		lBett.addJoinQuery(Bett.BETT_WOEI_ID, new QueryDefinition(Wohneinheit.class));
		lQuery.addJoinQuery(BERE_BETT_ID, lBett);
		// Cancelled rows are filtered in SQL through the formatter's boolean condition, not
		// afterwards in Java.
		lQuery.setWhereClause(lFormat.formatWhereLong(BERE_PERSCLIENT_ID, pBewohnerId) + " AND " + lFormat.formatWhereBoolean(BERE_STORNIERT_KZ, Boolean.FALSE));
		// Sorted by start date, newest first. Rows with the same start date have no defined order
		// among themselves, since there is no second sort key.
		lQuery.setOrderByClause(" ORDER BY " + BERE_VON + " DESC");
		return lQuery.executeQuery();
	}
}
