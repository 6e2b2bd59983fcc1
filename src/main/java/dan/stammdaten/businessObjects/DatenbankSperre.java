/*
 * Keeps per-resident lock rows that mark a billing run over a period. All rows of one run share a
 * number drawn from a database sequence. insertAbrechnungsSperre obtains that number, writes one
 * row per resident and returns it. queryAbrechungsSperren takes the number back as pEigeneSperrNr
 * so that it skips the run's own rows while looking for overlapping ones. deleteAbrechnungsSperre
 * removes all rows with that number in the current Mandant. existsAnyAbrechungsSperren asks only
 * whether a resident has any row at all.
 */
package dan.stammdaten.businessObjects;

import dan.database.DeleteDefinition;
import dan.database.QueryDefinition;
import dan.database.batch.abrechnung.RechnungsPruefung;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.KostentraegerSammel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sperre eines Bewohners fuer einen Zeitraum, solange ein Rechnungslauf fuer ihn laeuft. Alle
 * Zeilen eines Laufs tragen dieselbe Sperr-Nummer.
 */
public class DatenbankSperre extends BusinessObject
{
	public static final String DATENBANKSPERRE = "DATENBANKSPERRE";
	public static final String DBSP_ID = "DBSP_ID";
	public static final String DBSP_PERSCLIENT_ID = "DBSP_PERSCLIENT_ID";
	public static final String DBSP_SPERR_NR = "DBSP_SPERR_NR";
	public static final String DBSP_VON = "DBSP_VON";
	public static final String DBSP_BIS = "DBSP_BIS";
	public static final String DBSP_TEXT = "DBSP_TEXT";

	/**
	 * Name of the sequence that supplies run numbers. Each insertAbrechnungsSperre call draws one
	 * number, and every row of that call shares it.
	 */
	private static final String SEQUENZ_SPERR_NR = "DATENBANKSPERRE_SPERR_NR";

	public DatenbankSperre()
	{
		super();
	}

	public DatenbankSperre(Long pId)
	{
		super(pId);
	}

	protected DatenbankSperre(DatenbankSperre pSperre)
	{
		super(pSperre);
	}

	@Override
	public Object clone()
	{
		return new DatenbankSperre(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(DATENBANKSPERRE, (StatPflegeRechte) null, "abrechnung", "onlyItem.datenbanksperre");
		lTable.setAlias("DBSP");
		lTable.setCorrespondingClass(DatenbankSperre.class);
		lTable.setInReportAnzeigen(false);

		// Both queries and the existence check filter on the resident column, which this index
		// covers.
		IndexDescription lIndex = new IndexDescription("DBSP_PERS_IND");
		lIndex.addColumnName(DBSP_PERSCLIENT_ID);
		lTable.addIndex(lIndex);

		lTable.addColumn(new ColumnDescription(DBSP_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(DBSP_SPERR_NR, lTable, false, 15, Long.class, true));
		lTable.addColumn(new ColumnDescription(DBSP_VON, lTable, true, DanDate.class, true));
		lTable.addColumn(new ColumnDescription(DBSP_BIS, lTable, true, DanDate.class, true));
		lTable.addColumn(new ColumnDescription(DBSP_TEXT, lTable, true, 254, String.class, true));
		return lTable;
	}

	/**
	 * Returns the text written by insertAbrechnungsSperre, which is at most 254 characters long.
	 */
	public String getDisplayText()
	{
		return (String) getValue(DBSP_TEXT);
	}

	/**
	 * Sperrt jeden Bewohner der Liste fuer den Zeitraum seiner Rechnungspruefung.
	 * @return die Sperr-Nummer des Laufs
	 */
	public static Long insertAbrechnungsSperre(ArrayList pBewohnerListe, HashMap pPruefungen, KostentraegerSammel pKostentraegerSammel) throws Exception
	{
		// The number is drawn before the loop, so a number is used up even when pBewohnerListe is
		// empty and no row gets written.
		Long lSperrNr = (Long) TransactionHandler.save(new NextSequenceNr(SEQUENZ_SPERR_NR));
		ArrayList<DatenbankSperre> lSperren = new ArrayList<>();
		for (Object lObject : pBewohnerListe)
		{
			Bewohner lBewohner = (Bewohner) lObject;
			// pPruefungen maps a resident's id to a RechnungsPruefung. Without the map or an
			// entry, the row keeps DBSP_VON and DBSP_BIS unset. queryAbrechungsSperren then treats
			// such a row as open on both ends, so it overlaps any period.
			RechnungsPruefung lPruefung = pPruefungen == null ? null : (RechnungsPruefung) pPruefungen.get(lBewohner.getId());
			DatenbankSperre lSperre = new DatenbankSperre();
			lSperre.setValue(DBSP_PERSCLIENT_ID, lBewohner);
			lSperre.setValue(DBSP_SPERR_NR, lSperrNr);
			// The text is "Abrechnung " plus the name. When a Pruefung exists, " von - bis"
			// follows, and a missing date leaves its side blank. When pKostentraegerSammel is
			// given, " (" + its text + ")" comes last.
			StringBuilder lText = new StringBuilder("Abrechnung ").append(lBewohner.getNachnameVorname());
			if (lPruefung != null)
			{
				lSperre.setValue(DBSP_VON, lPruefung.getVon());
				lSperre.setValue(DBSP_BIS, lPruefung.getBis());
				lText.append(" ").append(lPruefung.getVon() == null ? "" : lPruefung.getVon().toDateString());
				lText.append(" - ").append(lPruefung.getBis() == null ? "" : lPruefung.getBis().toDateString());
			}
			if (pKostentraegerSammel != null)
			{
				lText.append(" (").append(pKostentraegerSammel).append(")");
			}
			String lDisplay = lText.toString();
			// Cut to the 254 characters declared for DBSP_TEXT; a text of 300 characters keeps its
			// first 254.
			lSperre.setValue(DBSP_TEXT, lDisplay.length() > 254 ? lDisplay.substring(0, 254) : lDisplay);
			lSperren.add(lSperre);
		}
		// All rows are saved in one call after the loop, not one save per resident.
		TransactionHandler.save(lSperren);
		return lSperrNr;
	}

	/**
	 * Sperren anderer Laeufe (nicht pEigeneSperrNr) fuer die Bewohner, die sich mit deren
	 * Pruefzeitraum (ohne Pruefung: pVon bis pBis) ueberschneiden.
	 */
	public static ArrayList queryAbrechungsSperren(ArrayList pBewohnerListe, DanDate pVon, DanDate pBis, KostentraegerSammel pKostentraegerSammel, Long pEigeneSperrNr, boolean pAutomatik, HashMap pPruefungen) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		ArrayList<DatenbankSperre> lReturn = new ArrayList<>();
		for (Object lObject : pBewohnerListe)
		{
			Bewohner lBewohner = (Bewohner) lObject;
			RechnungsPruefung lPruefung = pPruefungen == null ? null : (RechnungsPruefung) pPruefungen.get(lBewohner.getId());
			// A resident's own Pruefung replaces pVon and pBis completely, even when its dates are
			// null.
			DanDate lVon = lPruefung != null ? lPruefung.getVon() : pVon;
			DanDate lBis = lPruefung != null ? lPruefung.getBis() : pBis;
			// Leaves out only rows that are both in the current Mandant and carry pEigeneSperrNr.
			// Rows with the same number in another Mandant are still found.
			String lWhere = lFormat.formatWhereLong(DBSP_PERSCLIENT_ID, lBewohner)
					+ " AND NOT ( " + lFormat.formatWhereCurrentMandant(DatenbankSperre.class) + " AND " + lFormat.formatWhereLong(DBSP_SPERR_NR, pEigeneSperrNr) + " )";
			// Overlap test: a lock counts unless it ends before lVon or starts after lBis, and a
			// null end on either side always counts. Example: checking 01.02.–28.02. finds a lock
			// from 15.01. to 05.02. (BIS >= 01.02., VON <= 28.02.) but not one from 01.01. to
			// 31.01.
			if (lVon != null)
			{
				lWhere += " AND ( " + DBSP_BIS + " IS NULL OR " + DBSP_BIS + " >= " + lFormat.formatDate(lVon) + " )";
			}
			if (lBis != null)
			{
				lWhere += " AND ( " + DBSP_VON + " IS NULL OR " + DBSP_VON + " <= " + lFormat.formatDate(lBis) + " )";
			}
			// Runs one query per resident and appends the results, so a resident listed twice
			// yields their locks twice.
			QueryDefinition lQuery = new QueryDefinition(DatenbankSperre.class);
			lQuery.setWhereClause(lWhere);
			lReturn.addAll(lQuery.executeQuery());
		}
		return lReturn;
	}

	public static void deleteAbrechnungsSperre(Long pSperrNr) throws Exception
	{
		// A null number deletes nothing and sends no statement.
		if (pSperrNr == null)
		{
			return;
		}
		DeleteDefinition lDelete = new DeleteDefinition(DatenbankSperre.class);
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// Deletes only the current Mandant's rows with this number.
		lDelete.setWhereClause(lFormat.formatWhereCurrentMandant(DatenbankSperre.class) + " AND " + lFormat.formatWhereLong(DBSP_SPERR_NR, pSperrNr));
		lDelete.executeUpdate();
	}

	public static boolean existsAnyAbrechungsSperren(Bewohner pBewohner) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(DatenbankSperre.class);
		// Any row for the resident counts, whatever its run number or period.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(DBSP_PERSCLIENT_ID, pBewohner));
		return !lQuery.executeQuery().isEmpty();
	}
}
