/*
 * Describes the AMPUTATION table, in which each row is a dated stand for a resident, and finds the
 * stand that applies now. queryLastStandBisHeuteReal filters by resident and by AMPU_STAND up to
 * the current time from Uhr. It then sorts newest first on the given connection and keeps the
 * first row.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;

/**
 * Stand der Amputationen eines Bewohners (fuer die Korrektur des BMI).
 */
public class Amputation extends BusinessObject
{
	public static final String AMPUTATION = "AMPUTATION";
	public static final String AMPU_PERSCLIENT_ID = "AMPU_PERSCLIENT_ID";
	public static final String AMPU_STAND = "AMPU_STAND";
	public static final String AMPU_ID = "AMPU_ID";

	public Amputation()
	{
		super();
	}

	public Amputation(Long pId)
	{
		super(pId);
	}

	protected Amputation(Amputation pAmputation)
	{
		super(pAmputation);
	}

	@Override
	public Object clone()
	{
		return new Amputation(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(AMPUTATION, (StatPflegeRechte) null, "pflegedok", "onlyItem.amputation");
		lTable.setAlias("AMPU");
		lTable.setCorrespondingClass(Amputation.class);
		lTable.addColumn(new ColumnDescription(AMPU_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(AMPU_STAND, lTable, false, DanDate.class, true));
		return lTable;
	}

	/** Der juengste Stand des Bewohners, der nicht nach heute liegt; null, wenn es keinen gibt. */
	public static Amputation queryLastStandBisHeuteReal(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		QueryDefinition lQuery = new QueryDefinition(Amputation.class);
		// Stands dated after the current time from Uhr are left out, so a stand entered in advance
		// does not count yet. The date literal is built by the given connection's own formatter.
		lQuery.setWhereClause(lFormat.formatWhereLong(AMPU_PERSCLIENT_ID, pBewohner) + " AND " + AMPU_STAND + " <= " + lFormat.formatDate(Uhr.getTime()));
		// AMPU_ID breaks ties between stands on the same date. For example, with ids 4 and 9 both
		// dated the same day, the row with id 9 comes first and is returned.
		lQuery.setOrderByClause(" ORDER BY " + AMPU_STAND + " DESC, " + AMPU_ID + " DESC");
		ArrayList<Amputation> lListe = lQuery.executeQuery(pDanConnection);
		// An empty result gives null rather than an exception, so callers must check for a
		// resident with no recorded stand.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
